// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
// show() starts the game request activity for a result (action ACTION_GAME_REQUEST, the message
// and the proposed recipients as extras). The host hands the result to
// ObterexSdk.onActivityResult: RESULT_OK with EXTRA_REQUEST_ID and the recipients in EXTRA_TO
// (comma-separated) is a sent request; any other result a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {

    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final int REQUEST_CODE = 64208;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                String to = data.getStringExtra(EXTRA_TO);
                List<String> recipients = to == null || to.isEmpty()
                        ? new ArrayList<String>() : Arrays.asList(to.split(","));
                callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID), recipients));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_MESSAGE, content.getMessage());
        intent.putExtra(EXTRA_TO, content.getTo());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
