// Stand-in for the Facebook SDK's access token: there is no Facebook service here. LoginManager's
// stand-in sets it from the login activity's result; it lasts 60 days.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final long expires = System.currentTimeMillis() + 60 * 24 * 3600 * 1000L;
    public AccessToken(String userId) {
        this.userId = userId;
    }
    public static AccessToken getCurrentAccessToken() {
        return current;
    }
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
    public String getUserId() {
        return userId;
    }
}
