// Stand-in for the Facebook SDK's app links: there is no Facebook service here, so there is no
// deferred app link and the fetch completes with null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
