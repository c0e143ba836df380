/*
 * Links the ad browser's appear and disappear broadcasts to the red dot of a HotFileTabFragment.
 * sendAdBrowseMessage sends through LocalBroadcastManager, and register must be called with a
 * context before any broadcast arrives. ACTION_APPEAR makes the fragment hide its dot.
 * ACTION_DISAPPEAR makes it show the dot and then unregisters this receiver.
 */
package com.sina.weipan.sinaeye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.weipan.activity.hotfiles.HotFileTabFragment;

/**
 * Manages the red dot tips.
 */
public class SinaFeedEventBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    public static interface RedDotListener {
        public void disappearRedDot();

        public void showRedDot();
    }

    private final HotFileTabFragment hotFileFragment;

    static final String ACTION_DISAPPEAR = "cn.com.galvevio.action.sinafeed.disappear";
    static final String ACTION_APPEAR = "cn.com.galvevio.action.sinafeed.appear";

    /**
     * The filter is static, so all instances share it. It is built once, lazily, by
     * createIntentFilter and then reused.
     */
    private static IntentFilter intentFilter;

    public SinaFeedEventBroadcastReceiver(HotFileTabFragment fragment) {
        this.hotFileFragment = fragment;
        // register passes this static filter, so building it here ensures it exists before any
        // registration.
        intentFilter = createIntentFilter();
    }

    static void sendAdBrowseMessage(Context context, String actionType) {
        Intent intent = new Intent(actionType);
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    static IntentFilter createIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DISAPPEAR);
            intentFilter.addAction(ACTION_APPEAR);
        }

        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a fragment there is nothing to update, so broadcasts are ignored.
        if (hotFileFragment == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_DISAPPEAR.equals(action)) {
            hotFileFragment.showRedDot();
            unregister();
        } else if (ACTION_APPEAR.equals(action)) {
            hotFileFragment.disappearRedDot();
        }
    }


    public void register(Context context) {
        mContext = context;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this,
                intentFilter);
    }

    public void unregister() {
        // Clearing mContext makes a repeated unregister a no-op. After that, register has to be
        // called again for broadcasts to be received.
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            mContext = null;
        }
    }
}
