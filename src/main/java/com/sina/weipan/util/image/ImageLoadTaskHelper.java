/*
 * Manages the thumbnail download task stored in a TouchImageView's tag. Both cancel methods find
 * the task through getThumbnailDownloaderTask, which reads that tag. cancelThumbnailDownloadTask
 * keeps a task that is already loading the same data and cancels any other.
 * cancelBackgroundTaskWork cancels whatever task is attached. AsyncDrawable holds its task only
 * through a WeakReference, so the drawable does not keep the task reachable.
 */
package com.sina.weipan.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sina.weipan.view.TouchImageView;
import com.sina.weipan.gallery.exploer.ThumbnailDownloaderTask;
import com.ixsalix.log.Logger;

import java.lang.ref.WeakReference;

public class ImageLoadTaskHelper {
	
	private static final String TAG = ImageLoadTaskHelper.class.getSimpleName();
	
	/**
	 * 取消某个异步任务加载 [url对应资源的ImageViewTouch]
	 * 
	 * @param data 图片地址
	 * @param imageView   ImageViewTouch
	 * @return 相同的任务正在进行时返回false，否则返回true
	 */
	public static boolean cancelThumbnailDownloadTask(Object data,
			TouchImageView imageView) {
		ThumbnailDownloaderTask thumbnailDownloaderTask = getThumbnailDownloaderTask(imageView);
		Logger.d(TAG,  "cancelThumbnailDownloadTask thumbnailDownloaderTask is initing");
		if (thumbnailDownloaderTask != null) {
			Logger.d(TAG,  "cancelThumbnailDownloadTask thumbnailDownloaderTask is not null");
			Object bitmapData = thumbnailDownloaderTask.data;
			Logger.d(TAG,  "cancelThumbnailDownloadTask init");
			// A task whose data is null or differs from the requested data is cancelled. Equal
			// data returns false, so the caller does not start a duplicate load.
			if (bitmapData == null || !bitmapData.equals(data)) {
				thumbnailDownloaderTask.cancel(true);
			} else {
				// The same work is already in progress
				Logger.d(TAG,  "cancelThumbnailDownloadTask -- The same work is already in progress");
				return false;
			}
		}

		// Reached when no task is attached or a stale one was just cancelled; the caller may start
		// a new load.
		return true;
	}
	
	public static ThumbnailDownloaderTask getThumbnailDownloaderTask(
			TouchImageView imageView) {
		if (imageView != null) {
			Object obj = imageView.getTag();
			if (null != obj) {
				// The cast throws ClassCastException if the tag holds an object of another type.
				return (ThumbnailDownloaderTask) obj;
			}
		}

		return null;
	}
	
	
	
	 /**
	 * 持有ThumbnailDownloaderTask弱引用的Drawable
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ThumbnailDownloaderTask> thumbnailDownloaderTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				ThumbnailDownloaderTask thumbnailDownloaderTask) {
			super(res, bitmap);
			thumbnailDownloaderTaskReference = new WeakReference<ThumbnailDownloaderTask>(
					thumbnailDownloaderTask);
		}

		public ThumbnailDownloaderTask getThumbnailDownloaderTask() {
			// Returns null once the task has been garbage collected.
			return thumbnailDownloaderTaskReference.get();
		}
	}
	
	
	public static void cancelBackgroundTaskWork(TouchImageView imageView) {
		ThumbnailDownloaderTask thumbnailWorkerTask = getThumbnailDownloaderTask(imageView);
		if (thumbnailWorkerTask != null) {
			thumbnailWorkerTask.cancel();
			thumbnailWorkerTask.cancel(true);
		}
	}

}
