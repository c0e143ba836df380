/*
 * Schedules a single delayed message to a Handler: five minutes after startTick, the Handler
 * receives a message with what = 1. startTick does nothing while a timer is pending. cancelTick
 * stops the timer and clears both fields, so a later startTick can schedule again.
 */
package com.sina.weipan.sinaeye;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the Dot
 */
public class SinaFeedDotManager {

    private static int tickDelay = 5 * 60 * 1000;

    private Handler mHandler;

    private Timer timer;
    private TimerTask tickTask;

    public SinaFeedDotManager(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void startTick() {
        if (timer == null && tickTask == null) {
            timer = new Timer();
            tickTask = new TickTask();
            // This schedule fires once, after 300000 ms, and does not repeat.
            timer.schedule(tickTask, tickDelay);
        }
    }

    public void cancelTick() {
        if (timer != null && tickTask != null) {
            timer.cancel();
            tickTask.cancel();
            timer = null;
            tickTask = null;
        }
    }

    class TickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }
}
