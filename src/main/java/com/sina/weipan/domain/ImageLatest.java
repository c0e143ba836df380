/*
 * Checks whether external storage holds an image newer than the highest id the BackupService has
 * recorded, then loads that image's details. getId must run first: it finds the newest _ID and
 * stores it in latestId and as the service's new maximum. getLatestItem then reads the row for
 * latestId.
 */
package com.sina.weipan.domain;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sina.weipan.backup.BackupService;
import com.ixsalix.log.Logger;

public class ImageLatest {
	
	private BackupService application;
	
	private int latestId;
	
	
	public ImageLatest(BackupService application) {
		this.application = application;
	}
	
	public int getId() {
		String[] columns = {MediaStore.Images.Media._ID};
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Sorting by _ID descending makes the first row the highest, that is newest, id.
		Cursor cursor = application.getContentResolver().query(uri, columns, null, null, MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			
			// With no images, latestId and the stored maximum keep their old values.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return -1;
			}
			latestId = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			/**
			 * check if add new item to imagelatest
			 */
			int maxID = application.getImageMaxId();
			Logger.d("Test", "latestId==" + latestId + "; maxID==" + maxID);
			// Example: the stored max is 40 and the newest id is 42, so 42 is stored and returned.
			// Called again with no new image, it returns -1. If the newest drops to 38 after
			// deletions, 38 is stored and -1 is returned.
			if (latestId <= maxID) {
				application.setImageMaxId(latestId);
				cursor.close();
				return -1;
			} else {
				/** for next time check */
				application.setImageMaxId(latestId);
			}
			
			if (cursor != null) {
				cursor.close();
			}
			return latestId;
		}
		
		return -1;
	}

	public ImageItem getLatestItem() {
		ImageItem item = null;
		String[] projection = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, 
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE};
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri videoPathUri = null;
		videoPathUri = ContentUris.withAppendedId(uri,
				Long.valueOf(latestId));
		// Null is returned when the query fails or no row has latestId.
		Cursor cursor = application.getContentResolver().query(videoPathUri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = new ImageItem();
				item.imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				item.imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				item.imageType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
				item.imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				
				if (cursor != null) {
					cursor.close();
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return item;
	}
}
