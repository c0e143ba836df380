package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * 支付宝支付接口数据模型
 */
data class AliPayPojo(
        @SerializedName("out_trade_no") val outTradeNo: String = "",
        @SerializedName("order_info") val orderInfo: String = ""
)
