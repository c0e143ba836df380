// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// No Weibo app or sign-in page exists here, so a sign-in waits until a test or the host ends it
// (completeAuthorize, cancelAuthorize, failAuthorize). A share result comes back as an intent
// whose "_weibo_resp_errcode" is 0 (done), 1 (cancelled) or 2 (failed), as Weibo answers.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class StandInWBAPI implements IWBAPI {
    private static WbAuthListener pending;
    private static WeiboMultiMessage lastShared;

    @Override
    public void registerApp(Context context, AuthInfo authInfo) {
    }

    @Override
    public void authorize(Activity activity, WbAuthListener listener) {
        pending = listener;
    }

    @Override
    public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        lastShared = message;
    }

    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        switch (data.getIntExtra("_weibo_resp_errcode", -1)) {
            case 0:
                callback.onComplete();
                break;
            case 1:
                callback.onCancel();
                break;
            default:
                callback.onError(new UiError(2, data.getStringExtra("_weibo_resp_errstr"), null));
                break;
        }
    }

    /** Ends the waiting sign-in with this token; false when none is waiting. */
    public static boolean completeAuthorize(Oauth2AccessToken token) {
        WbAuthListener listener = takePending();
        if (listener == null) {
            return false;
        }
        listener.onComplete(token);
        return true;
    }

    public static boolean cancelAuthorize() {
        WbAuthListener listener = takePending();
        if (listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    public static boolean failAuthorize(UiError error) {
        WbAuthListener listener = takePending();
        if (listener == null) {
            return false;
        }
        listener.onError(error);
        return true;
    }

    /** The message of the last share, or null. */
    public static WeiboMultiMessage lastSharedMessage() {
        return lastShared;
    }

    private static WbAuthListener takePending() {
        WbAuthListener listener = pending;
        pending = null;
        return listener;
    }
}
