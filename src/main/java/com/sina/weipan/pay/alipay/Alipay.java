/*
 * Runs a payment in two steps. pay checks the network and asks VDiskEngine for the signed order
 * string, naming this object as the receiver of REQUEST_GET_ALIPAY_ORDER_INFO. handleServiceResult
 * then runs Alipay's PayTask on a new thread and posts the returned resultStatus, wrapped in a
 * PayResult, to resH on the main thread. A missing network or a server error ends in a toast, and
 * resH is not called for either.
 */
package com.sina.weipan.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sina.VDisk.R;
import com.sina.weipan.pay.PayBase;
import com.sina.weipan.pay.PayResult;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.net.exception.VDiskException;

import java.util.Map;

/**
 * Pays through Alipay: gets the signed order from the server, hands it to Alipay's PayTask and
 * passes Alipay's result status on to the handler.
 */
public class Alipay extends PayBase implements VDFetchDataEventHandler {
    private static final int REQUEST_GET_ALIPAY_ORDER_INFO = 1;

    public Alipay(Context ctx, PayBase.PayResultEventHandler resultEventHandler) {
        super(ctx, resultEventHandler);
    }

    @Override
    public void pay(String param) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Utils.showToastString(mContext, mContext.getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
        } else {
            // The "vip_member" product and the caller's param go into the order request, and the
            // answer arrives in handleServiceResult.
            VDiskEngine.getInstance(mContext).GetAlipayOrderInfo(this, REQUEST_GET_ALIPAY_ORDER_INFO, "vip_member", param, null);
        }
    }

    @Override
    public void handleServiceResult(final int requestCode, final int err, final Object data, final Bundle session) {
        if (requestCode != REQUEST_GET_ALIPAY_ORDER_INFO) {
            return;
        }
        if (err != 0) {
            VDiskException.toastErrMessage(mContext, err);
            return;
        }
        final String orderInfo = (String) data;
        // payV2 blocks until Alipay answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast requires that the context given to the constructor is an Activity,
                // since PayTask is built from one.
                Map<String, String> answer = new PayTask((Activity) mContext).payV2(orderInfo, true);
                final PayResult result = new PayResult();
                result.setPayResult(answer.get("resultStatus"));
                // Posting to the main looper lets the result handler touch views; resH is checked
                // there, when the result is delivered.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resH != null) {
                            resH.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
