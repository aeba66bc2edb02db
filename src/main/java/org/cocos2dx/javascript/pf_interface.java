package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

/**
 * A platform SDK that SDKWrapper starts with the activity, and hands its activity results and exit.
 */
public interface pf_interface {
    void vinit(Context _c_);
    void onDestroy();
    void onActivityResult(Context _c_, int _ra_, int _rc_, Intent _i_);
}
