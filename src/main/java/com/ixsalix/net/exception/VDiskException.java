/*
 * Base exception of the SDK, plus static helpers that turn a numeric error code into a localized
 * message string. getErrEvent copies a server exception's code, and the message getErrMsgByErrCode
 * picks for it, onto an Event; toastErrMessage shows that same message in a short toast. Any code
 * not listed in the switch gets the unknown-error text.
 */
package com.ixsalix.net.exception;

import android.content.Context;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.domain.Event;

/**
 * Base of the SDK's errors, with the messages shown for the error codes.
 */
public class VDiskException extends Exception {

    public VDiskException(String message) {
        super(message);
    }

    public VDiskException(Throwable cause) {
        super(cause);
    }

    /** Puts the server's error code and its message on the event. */
    public static Event getErrEvent(Context ctx, VDiskServerException e, Event event) {
        // A null event is replaced so callers may pass null and still use the returned object; a
        // given event is changed in place and returned.
        if (event == null) {
            event = new Event();
        }
        event.errCode = e.error;
        event.errMsg = getErrMsgByErrCode(e.error, ctx);
        return event;
    }

    public static String getErrMsgByErrCode(int errCode, Context ctx) {
        int res;
        // Several codes share one message by falling through: for example 40403 lands on the
        // not-found string together with 404, 40401 and 1103, while 40402 alone maps to
        // parent-not-exist.
        switch (errCode) {
            case 1:
                res = R.string.vdisk_err_network;
                break;
            case 401:
            case 1005:
                res = R.string.vdisk_err_unlinked;
                break;
            case 40402:
                res = R.string.vdisk_err_parent_not_exist;
                break;
            case 404:
            case 40401:
            case 40403:
            case 1103:
                res = R.string.vdisk_err_not_found;
                break;
            // 40301 is access forbidden (a private share's wrong access code), 40302 file exists,
            // 40315 folder exists, as the current version reads them
            case 40301:
                res = R.string.vdisk_err_access_code;
                break;
            case 40302:
            case 40002:
                res = R.string.vdisk_err_exists;
                break;
            case 40315:
                res = R.string.vdisk_err_dir_exists;
                break;
            case 50701:
                res = R.string.vdisk_err_storage_full;
                break;
            case 1002:
                res = R.string.vdisk_err_local_full;
                break;
            case 1100:
                res = R.string.vdisk_err_file_size;
                break;
            case 1101:
                res = R.string.vdisk_err_canceled;
                break;
            default:
                res = R.string.vdisk_err_unknown;
                break;
        }
        // ctx must not be null, because getString needs it to resolve the app's string resources.
        return ctx.getString(res);
    }

    public static void toastErrMessage(Context ctx, int errCode) {
        // Creates a Toast, so this must run on a thread with a Looper, normally the main thread.
        Toast.makeText(ctx, getErrMsgByErrCode(errCode, ctx), Toast.LENGTH_SHORT).show();
    }
}
