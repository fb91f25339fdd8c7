/*
 * Lists the accepted server environments and app-links prefixes that the login client checks its
 * settings against.
 */
package app.login;

import java.util.Arrays;
import java.util.List;

public abstract class EnvConfig {

  public static final List serverEnvs = Arrays.asList("release", "test_k1",
      "test_k3");
  public static final List appLinksPrefixes = Arrays.asList("",
      "test.");
}
