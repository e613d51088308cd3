// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
// show() starts the share activity for a result (action ACTION_SHARE, the content's kind in
// EXTRA_CONTENT_TYPE, what it shows as the content's extras). The host hands the result to ObterexSdk.onActivityResult: RESULT_OK with
// EXTRA_POST_ID is a post, RESULT_OK without it an error, any other result a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(EXTRA_POST_ID) == null) {
                    callback.onError(new FacebookException("The share was not posted"));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT_TYPE, content.getClass().getSimpleName());
        content.putExtras(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
