/*
 * Holds a payment outcome as one status string, set and read through the field or its accessors.
 */
package com.sina.weipan.pay;

/**
 * @ClassName: PayResult
 * @Description: 支付结果
 */
public class PayResult {
	public String resultStatus;

	public String getPayResult() {
		return resultStatus;
	}

	public void setPayResult(String resultStatus) {
		this.resultStatus = resultStatus;
	}
}
