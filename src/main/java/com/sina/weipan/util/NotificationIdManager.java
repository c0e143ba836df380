/*
 * Hands out random notification ids that differ from those already issued, through a process-wide
 * singleton that keeps issued ids in a FIFO queue. genenateNotifyId draws from Random until it
 * finds an id not in the queue, then appends it. If the queue has reached MAX_NOTIFICATION_COUNTS,
 * the oldest id is polled first and its notification is cancelled through NotificationManager.
 * This is the only place ids leave the queue, so it grows by one with each call.
 */
package com.sina.weipan.util;

import android.app.NotificationManager;
import android.content.Context;

import com.ixsalix.log.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * notifyId的处理队列
 *
 */
public class NotificationIdManager {
	/**
	 * This is the queue size at which the oldest id is evicted and its notification cancelled.
	 */
	private static final int MAX_NOTIFICATION_COUNTS = Integer.MAX_VALUE;
	private static NotificationIdManager instance = null;
	private Queue<Integer> notifyIdQueue = null;
	private NotificationManager mNotificationManager = null;
	private Context mContext = null;
	private NotificationIdManager(Context context){
		mContext = context;
		notifyIdQueue = new LinkedList<Integer>();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only creation is synchronized, and the first caller's context is the one kept.
	 * genenateNotifyId itself is not synchronized.
	 */
	public static synchronized NotificationIdManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationIdManager(context);
		}
		return instance;
	}


	public int genenateNotifyId() {
		// nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so ids are never negative.
		int notifyId = new Random().nextInt(Integer.MAX_VALUE);
		// contains scans the queue, so each check takes longer as more ids are issued.
		while (checkNotifyIdExist(notifyId)) {
			Logger.d("DEBUG", "Queue: notifyId exist.");
			notifyId = new Random().nextInt(Integer.MAX_VALUE);
		}
		insertNotifyIdToQueue(notifyId);
		return notifyId;
	}



	private void insertNotifyIdToQueue(int notifyId) {
		if (notifyIdQueue == null) {
			notifyIdQueue = new LinkedList<Integer>();
		}
		try {
			if (notifyIdQueue.size() >= MAX_NOTIFICATION_COUNTS) {
				//取消第一个通知
				int cancelId = notifyIdQueue.poll();
				cancelNotificationById(cancelId);
			}
			notifyIdQueue.offer(new Integer(notifyId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		printQueue();
	}



	private void cancelNotificationById(int notifyId) {
		try {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			mNotificationManager.cancel(notifyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the queue is null, it is recreated empty and the method reports false.
	 */
	private boolean checkNotifyIdExist(int notifyId) {
		boolean exist = false;
		if (notifyIdQueue == null) {
			notifyIdQueue = new LinkedList<Integer>();
		} else {
			try {
				exist = notifyIdQueue.contains(new Integer(notifyId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return exist;
	}

	private void printQueue(){
		StringBuffer sb = new StringBuffer("Queue:");
		Object[] array = notifyIdQueue.toArray();
		for (int i = 0; i < array.length; i++) {
			int value = (Integer)array[i];
			sb.append("->"+value);
		}
		Logger.d("DEBUG", sb.toString());
	}
}
