package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

/**
 * A platform SDK that SDKWrapper starts with the activity, and hands its activity results and exit.
 */
public interface pf_interface {
    void vinit(Context activity);
    void onDestroy();
    void onActivityResult(Context activity, int requestCode, int resultCode, Intent data);
}
