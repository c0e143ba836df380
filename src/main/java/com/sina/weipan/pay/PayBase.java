/*
 * Base for payment methods. A subclass gets a context and, through the two-argument constructor,
 * the handler it reports a PayResult to; the one-argument constructor leaves resH null.
 */
package com.sina.weipan.pay;

import android.content.Context;

public abstract class PayBase {
	protected Context mContext;
	protected PayResultEventHandler resH;

	public interface PayResultEventHandler {
		void onResult(PayResult result);
	}

	public PayBase(Context ctx) {
		mContext = ctx;
	}

	public PayBase(Context ctx, PayResultEventHandler handler) {
		mContext = ctx;
		resH = handler;
	}

	/**
	 * 支付方式
	 * 
	 * @param subType
	 */
	public abstract void pay(String subType);
}
