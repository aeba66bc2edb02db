// Stand-in for the Facebook SDK's login behavior: there is no Facebook service here.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
