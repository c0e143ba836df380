/*
 * Starts a WeChat Pay purchase of a VIP membership. pay checks the network and whether WeChat is
 * installed, then asks VDiskEngine for signed order data and names this object as the callback.
 * handleServiceResult copies that order into a PayReq and hands it to the WeChat SDK, or shows the
 * server error as a toast.
 */
package com.sina.VDisk.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.pay.PayBase;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

public class Wepay extends PayBase implements VDFetchDataEventHandler {
    /**
     * Request code matched in handleServiceResult to recognise the order-info reply.
     */
    private static final int REQUEST_GET_WEPAY_ORDER_INFO = 1;
    
    IWXAPI api;

    public Wepay(Context ctx, PayBase.PayResultEventHandler resultEventHandler) {
        super(ctx, resultEventHandler);
        // The handle is tied to the fixed app ID and built once per instance, so pay and the
        // callback share it.
        api = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID", false);
    }

    @Override
    public void pay(String param) {
        
        if(!NetworkUtil.isNetworkAvailable(mContext)){
            Utils.showToastString(mContext, mContext.getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
        } else {
            
            if(!api.isWXAppInstalled()){
                Toast.makeText(mContext, mContext.getString(R.string.wx_errcode_not_install), Toast.LENGTH_SHORT).show();
            } else {
                // The product type is fixed to vip_member, and param is passed through unchanged.
                VDiskEngine.getInstance(mContext).getWepayOrderInfo(this, REQUEST_GET_WEPAY_ORDER_INFO, "vip_member", param, null);
            }
        }
    }

    @Override
    public void handleServiceResult(final int requestCode, final int err, final Object data, final Bundle session) {
        switch(requestCode){
        case REQUEST_GET_WEPAY_ORDER_INFO:
            // A non-zero err means there is no order data, so nothing is sent to WeChat.
            if(err == 0){
                VDiskAPI.WepayOrderInfoEntry wepayOrderInfoEntry = (VDiskAPI.WepayOrderInfoEntry)data;
                PayReq pr = new PayReq();
                pr.appId = wepayOrderInfoEntry.appid;
                pr.partnerId = wepayOrderInfoEntry.partnerid;
                pr.prepayId = wepayOrderInfoEntry.prepayid;
                pr.packageValue = wepayOrderInfoEntry.packageValue;
                pr.nonceStr = wepayOrderInfoEntry.noncestr;
                pr.timeStamp = wepayOrderInfoEntry.timestamp;
                pr.sign = wepayOrderInfoEntry.sign;
                // Each field is copied straight from the server reply before the request is handed
                // to WeChat.
                api.sendReq(pr);
            } else {
                VDiskException.toastErrMessage(mContext, err);
            }
            break;
        default:
            break;
        }
    }

}
