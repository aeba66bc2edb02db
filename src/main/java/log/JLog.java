package log;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends analytics events to Firebase Analytics. The context is given once at start.
 */
public class JLog {
    private static Context context;
    public static void init(Context activity) {
        context = activity;
    }
    /**
     * The params are key, value pairs.
     */
    public static void onGAEvent(String event, String[] params) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
