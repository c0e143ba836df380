/*
 * Supplies the shared "forget passcode" menu item and the logout path that the passcode screens
 * fall back on. logoutAndResetPasscode asks for confirmation and, on the positive button, runs
 * logoutData. logoutData shows a non-cancelable progress dialog and logs out of push. In the push
 * callback it cancels the first upload task and empties the upload queue. A background thread then
 * logs out, clears the stored passcode and the Weibo permission flag, and posts LOGOUT_FINISHED to
 * mHandler, which dismisses the dialog and finishes with RESULT_OK on the main thread.
 */
package com.sina.weipan.passcodelock;

import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.push.PushAccountTask;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.prefs.Prefs;

public abstract class PasscodeLockBaseActivity extends BaseActivity {

    private static final int LOGOUT_FINISHED = 0;
    /**
     * Package-private so subclasses can reach the item once onCreateOptionsMenu has created it; it
     * is null before then.
     */
    MenuItem mForgetPasscodeMenuItem;

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the activity, which is the main thread. The worker thread in logoutData uses it to
     * get the dialog dismissal and finish back onto that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOGOUT_FINISHED:
                DialogUtils.dismissProgressDialog();
                setResult(RESULT_OK);
                finish();
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mForgetPasscodeMenuItem = menu.add(0, R.id.menu_forget_passscode, 1,
                "\u5fd8\u8bb0\u5bc6\u7801");
        mForgetPasscodeMenuItem.setTitle("\u5fd8\u8bb0\u5bc6\u7801?")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    protected void logoutAndResetPasscode() {
        DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {

            @Override
            public void onClick() {
                // 清空所有信息
                logoutData();
            }

        };
        DialogUtils
                .showNormalDialog(
                        this,
                        R.string.label_passcode_lock_forget,
                        getString(R.string.label_passcode_lock_forget_reset),
                        getString(R.string.menu_exit),
                        getString(R.string.cancel), listener);
    }

    protected void logoutData() {
        DialogUtils.showProgressDialog(this,
                getString(R.string.logout_progress), false);
        ComponentHelper.logoutPush(this, new PushAccountTask.LogoutHandler() {
            @Override
            public void complete() {
                UploadManager manager = UploadManager
                        .getInstance(PasscodeLockBaseActivity.this);
                // Only the task at index 0 gets an explicit cancel before the whole queue is
                // cleared.
                if (!manager.isEmpty()) {
                    UploadTask uploader = manager.getUploadTask(0);
                    uploader.cancel();
                    manager.clearUploadQueue();
                }
                new Thread() {
                    public void run() {
                        ComponentHelper
                                .logout(PasscodeLockBaseActivity.this);
                        Prefs.clearPasscodeLockPrefs(PasscodeLockBaseActivity.this);
                        Prefs.setWeiBoAccountPermissionPrefs(PasscodeLockBaseActivity.this, false);
                        mHandler.sendEmptyMessage(LOGOUT_FINISHED);
                    };
                }.start();
            }
        });
    }

}
