/*
 * Pairs a trade number with its order details, both read from JSON.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class WXPapPojo(
    @SerializedName("out_trade_no")val outTradeNo: String? = "",
    @SerializedName("order_info")val orderInfo: OrderInfo?
)
