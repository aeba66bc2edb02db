// Stand-in for the Facebook SDK's share dialog: there is no Facebook service here. show() starts
// the activity for SHARE_ACTION for result, with the link as data and the "hashtag" and "quote"
// extras; a result's "post_id" extra is the post that was made.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String SHARE_ACTION = "com.facebook.share.SHARE";
    private static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;
    public ShareDialog(Activity activity) {
        this.activity = activity;
    }
    public static boolean canShow(Class<?> contentType) {
        return true;
    }
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.Reader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra("post_id"));
            }
        });
    }
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(SHARE_ACTION, content.getContentUrl()).putExtra("quote", content.getQuote());
        if (content.getShareHashtag() != null) intent.putExtra("hashtag", content.getShareHashtag().getHashtag());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
