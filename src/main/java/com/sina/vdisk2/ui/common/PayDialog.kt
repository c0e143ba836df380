/*
 * A bottom-sheet dialog that buys a "vip_member" subscription of the subType given to newInstance,
 * through either Alipay or WeChat Pay. Each button requests an order from userApi on an io thread.
 * The Alipay order goes to PayTask, and a "9000" result refreshes the account info and closes the
 * dialog. The WeChat order is copied into a PayReq and sent to the WeChat app. Errors in either
 * chain end in a toast from the matching fallback, and both subscriptions are disposed with the
 * activity's lifecycle.
 */
package com.sina.vdisk2.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.utils.toast.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_pay.*

class PayDialog : BottomSheetDialogFragment() {
    // Read from the arguments in onCreate and sent with both order requests; it stays null if the
    // dialog was built without newInstance.
    private var subType: String? = null
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("memberStatus")
        subType = arguments?.getString("subType")
        wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID", false)
    }

    private lateinit var mView: View

    @SuppressLint("InflateParams")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so no layout params come from a container; the lint warning
        // for this is suppressed above.
        mView = inflater.inflate(R.layout.dialog_pay, null)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_cancel
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        btn_alipay
            .setOnClickListener {
                // payV2 blocks until the user finishes in Alipay, so doOnSuccess runs on
                // Schedulers.io() and not on the main thread. A request or callback error goes to
                // AliPayErrorFallback.
                ApiManager
                    .userApi
                    .getAlipay("vip_member", subType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(createGlobalRetryHandler())
                    .doOnSuccess {
                        // Returns the Alipay result as a map; only its resultStatus entry decides
                        // what happens next, and the whole map is logged afterwards.
                        val map = PayTask(activity).payV2(it.orderInfo, true)
                        try {
                            val status = map["resultStatus"]
                            Log.e(tag, status)
                            // Only "9000" counts as success here; any other status is just logged,
                            // and the dialog stays open so the user can retry or cancel.
                            if (status == "9000") {
                                //支付成功
                                AuthManager
                                    .fetchAccountInfo()
                                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                                    .subscribe()
                                Toaster.makeText(BaseApp.app, "支付成功", Toast.LENGTH_SHORT)
                                    .show()
                                dismissAllowingStateLoss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.e(tag, map.toString())
                    }
                    .toMaybe()
                    .onErrorResumeNext(AliPayErrorFallback)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe()
            }

        btn_weixin
            .setOnClickListener {
                ApiManager
                    .userApi
                    .getWXPay("vip_member", subType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createGlobalRetryHandler())
                    .doOnSuccess {
                        Log.e(tag, it.toString())
                        // If the WeChat app is missing, no request is sent and only a toast is
                        // shown.
                        if (wxApi!!.isWXAppInstalled) {
                            val req = PayReq()
                            // A null orderInfo throws here; RxJava turns that into an error, which
                            // WXPayErrorFallback shows as a toast.
                            req.appId = it.orderInfo!!.appid
                            req.partnerId = it.orderInfo.partnerid
                            req.prepayId = it.orderInfo.prepayid
                            req.packageValue = it.orderInfo.packages
                            req.nonceStr = it.orderInfo.noncestr
                            req.timeStamp = it.orderInfo.timestamp
                            req.sign = it.orderInfo.sign
                            // This only hands the request to the WeChat app; the payment outcome
                            // does not come back through this chain.
                            wxApi!!.sendReq(req)
                        } else {
                            ToastUtils.showToastResApp(R.string.wx_not_found)
                        }
                    }
                    .toMaybe()
                    .onErrorResumeNext(WXPayErrorFallback)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    companion object {
        @JvmStatic
        fun newInstance(memberStatus: String, subType: String): PayDialog {
            val dialog = PayDialog()

            val bundle = Bundle()
            bundle.putString("memberStatus", memberStatus)
            bundle.putString("subType", subType)
            dialog.arguments = bundle

            return dialog
        }
    }
}
