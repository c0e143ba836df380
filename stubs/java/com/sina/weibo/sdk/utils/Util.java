// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sina.weibo.sdk.api.IWeiboDownloadListener;

public class Util {
    /** The first signing certificate of a package, or no bytes when it can't be read. */
    public static byte[] getSign(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through
        }
        return new byte[0];
    }

    /** Tells the user that the Weibo app is needed; the listener hears when they dismiss it. */
    public static void createConfirmDialog(Activity activity, final IWeiboDownloadListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Weibo is not installed")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
