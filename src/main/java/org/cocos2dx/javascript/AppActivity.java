/*
 * Starts the Cocos game activity and passes its creation, activity results and destruction on to
 * the SDKWrapper singleton, each after the engine's own handling.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start: hands itself, its activity results and its exit to SDKWrapper.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and hands over this activity, which SDKWrapper later casts to
        // Cocos2dxActivity to reach the GL thread.
        SDKWrapper.getInstance().init(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }
}
