/*
 * Detects whether a video newer than the last one seen has been added to external storage, and
 * reads that video's details. getId asks the media store for the highest video _ID and compares it
 * with the maximum kept by the BackupService. It stores the new value there and returns it only
 * when it is larger; otherwise it returns -1. getLatestItem then looks up the row with the ID that
 * getId last saved in latestId, so getId must run first.
 */
package com.sina.weipan.domain;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sina.weipan.backup.BackupService;

public class VideoLatest {
    /**
     * Set by getId and read by getLatestItem; stays 0 until getId finds a row.
     */
    private int latestId;
    private BackupService application;

    public VideoLatest(BackupService application) {
        this.application = application;
    }

    public int getId() {
        String[] projection = { MediaStore.Video.Media._ID };
        // Sorting by _id descending puts the newest video first, so moveToFirst yields the largest
        // ID.
        Cursor cursor = application.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, "_id DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                latestId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));
                int maxId = application.getVideoMaxId();
                // The stored maximum is overwritten even when the newest ID is lower, for example
                // after deletions, so a later addition is compared against the current top.
                // Example: stored 40 and newest 42 returns 42 and stores 42; a second call with no
                // new video then returns -1.
                if (latestId <= maxId) {
                    application.setVideoMaxId(latestId);
                    cursor.close();
                    return -1;
                } else {
                    application.setVideoMaxId(latestId);
                    if (cursor != null)
                        cursor.close();
                    return latestId;
                }

            } else {
                cursor.close();
                return -1;
            }
        }
        // Reached only when the query returns null; no newer video can be reported, so gives
        // back -1.
        return -1;
    }

    public VideoItem getLatestItem() {
        VideoItem item = null;
        String[] projection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE };
        // Appending latestId targets a single row; if that video no longer exists, moveToFirst
        // fails and null is returned.
        Uri contentUri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, latestId);
        Cursor cursor = application.getContentResolver().query(contentUri,
                projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new VideoItem();
                item.videoId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));
                item.videoPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                item.videoName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                item.videoType = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                item.videoSize = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Video.Media.SIZE));
                if (cursor != null)
                    cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
            }

        }
        return item;
    }
}
