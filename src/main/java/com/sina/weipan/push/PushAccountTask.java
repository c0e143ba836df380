package com.sina.weipan.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.push.PushManager;

/**
 * Binds the signed-in Weibo account to this device's push id (gdid), so that the account's
 * messages reach it; at logout it binds no account and then tells the LogoutHandler.
 */
public class PushAccountTask extends AsyncTask<Void, Void, Void> {

    public interface LogoutHandler {
        void complete();
    }

    private final Context mContext;
    private final String mUid;
    private final String mGdid;
    private final LogoutHandler mLogoutHandler;

    /** Binds uid to gdid (the service's area is not used). */
    public PushAccountTask(Context context, String uid, String area, String gdid) {
        this(context, (LogoutHandler) null, uid, gdid);
    }

    /** Binds uid to the stored device id, or to gdid when one is given. */
    public PushAccountTask(Context context, String uid, String gdid) {
        this(context, (LogoutHandler) null, uid, TextUtils.isEmpty(gdid) ? PushHelper.getGdid(context) : gdid);
    }

    /** Logout: binds pushUid (empty) in place of sinaUid to the device id imei. */
    public PushAccountTask(Context context, String pushUid, String sinaUid, String imei, LogoutHandler handler) {
        this(context, handler, pushUid, imei);
    }

    private PushAccountTask(Context context, LogoutHandler handler, String uid, String gdid) {
        mContext = context.getApplicationContext();
        mUid = uid == null ? "" : uid;
        mGdid = gdid == null ? "" : gdid;
        mLogoutHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PushManager.getInstance(mContext).switchUser(mUid, mGdid);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mLogoutHandler != null) {
            PushHelper.clearSettingPrefs(mContext);
            mLogoutHandler.complete();
        } else if (!TextUtils.isEmpty(mUid)) {
            PushHelper.setBoundUser(mContext, mUid, mGdid);
        }
    }
}
