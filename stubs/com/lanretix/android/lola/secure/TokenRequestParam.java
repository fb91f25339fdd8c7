// Stand-in for a request parameter of the login SDK's secure core (LOLa), which no registry
// serves; the native code that would read it is not here either.
package com.lanretix.android.lola.secure;

public class TokenRequestParam {
}
