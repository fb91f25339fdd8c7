package crashreport;

import reportmodel.DeviceInfo;

/**
 * The native crash component: opens native sessions and answers for the files they leave.
 */
public interface NativeComponent {
  boolean hasSession(String sessionId);

  boolean isAvailable();

  NativeSessionFiles getSessionFiles(String sessionId);

  void openSession(String sessionId, String generator, long startedAtSeconds, DeviceInfo deviceInfo);
}
