// Stand-in for the Facebook SDK's login: there is no Facebook service here. A login starts the
// activity for LOGIN_ACTION for result, with the permissions and behavior; a result with the
// "user_id" and "name" extras sets the current AccessToken and Profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.Reader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("user_id")));
                Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
                return new LoginResult();
            }
        });
    }
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("login_behavior", loginBehavior.name()), REQUEST_CODE);
    }
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
