/*
 * Starts ScannService whenever this receiver gets a broadcast, without looking at the intent's
 * action or data.
 */
package com.sina.weipan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent scann = new Intent(context, ScannService.class);
		context.startService(scann);
	}

}
