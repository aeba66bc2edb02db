// Stand-in for the Facebook SDK's profile: there is no Facebook service here. LoginManager's
// stand-in sets it from the login activity's result.
package com.facebook;

public class Profile {
    private static Profile current;
    private final String name;
    public Profile(String name) {
        this.name = name;
    }
    public static Profile getCurrentProfile() {
        return current;
    }
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
    public String getName() {
        return name;
    }
}
