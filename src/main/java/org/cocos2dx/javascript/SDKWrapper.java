/*
 * Singleton that keeps the main activity and relays its start, activity results and destruction to
 * every SDK in sdkClasses, here JGooglePlay alone. It also gives SDKs a way to call back into the
 * game script. init must come before n7calltojs: until then the kept activity is null and
 * n7calltojs throws a NullPointerException.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import log.JLog;

/**
 * Holds the platform SDKs and hands them the activity's life. Replies reach the game script as
 * fn("payload"), evaluated on the engine's GL thread.
 */
public class SDKWrapper {
    private static SDKWrapper mInstace;
    private Context mainActivity = null;
    private final pf_interface[] sdkClasses = {JGooglePlay.getInstance()};
    public static SDKWrapper getInstance() {
        if(mInstace==null) mInstace = new SDKWrapper();
        return mInstace;
    }
    public void init(Context activity) {
        mainActivity = activity;
        JLog.init(activity);
        for (pf_interface sdk : sdkClasses) {
            sdk.vinit(activity);
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (pf_interface sdk : sdkClasses) {
            sdk.onActivityResult(mainActivity, requestCode, resultCode, data);
        }
    }
    public void onDestroy() {
        for (pf_interface sdk : sdkClasses) {
            sdk.onDestroy();
        }
    }
    public static void n7calltojs(final String fn, final String payload) {
        ((Cocos2dxActivity) getInstance().mainActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Only the payload is escaped: JSONObject.quote makes it a JS string literal, so
                // 11,Network "down" becomes fn("11,Network \"down\""), while fn goes into the
                // script as it is.
                Cocos2dxJavascriptJavaBridge.evalString(fn + "(" + JSONObject.quote(payload) + ")");
            }
        });
    }
    public static void n7jlog(String msg) {
        Log.d("SDKWrapper", msg);
    }
}
