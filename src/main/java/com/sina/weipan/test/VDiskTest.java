/*
 * Android tests for building a push notification, refreshing the auth token, sending a push log
 * report through UserReport, and deleting a backup-task record. Several test methods have empty
 * bodies.
 */
package com.sina.weipan.test;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.test.AndroidTestCase;

import com.sina.VDisk.R;
import com.sina.weipan.database.SQLBackupTaskTable;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VDiskTest extends AndroidTestCase {

    /**
     * Seeded with the current time; it supplies the values that keep each notification's
     * PendingIntent distinct.
     */
    private Random mRandom = new Random(System.currentTimeMillis());
    
    public void testPush() {
    }
    
    private Notification getNotification(Context context, Intent intent, String tickerText,
            String titleText, String contentText, boolean isDefults) {
        
        // Intent matching compares the data URI but not the extras, so a random URI makes this
        // Intent differ from earlier ones. FLAG_UPDATE_CURRENT then cannot overwrite another
        // notification's extras.
        intent.setData(Uri.parse("file:///" + mRandom.nextInt()));
        intent.putExtra("random", String.valueOf(mRandom.nextInt()));
        // A random request code further separates the PendingIntents. FLAG_ONE_SHOT lets each one
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, mRandom.nextInt(),
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.push);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.push));
        // When set, DEFAULT_ALL turns on the default sound, vibration and lights.
        if(isDefults){
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setAutoCancel(true);
        builder.setTicker(tickerText);
        builder.setContentText(contentText);
        builder.setContentTitle(titleText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        notification = builder.build();
       
        return notification;
    }
    
    public void testRegisterPush() throws Throwable {
    }

    public void testLogIn() throws Throwable {
    }
    
    public void testLogOut() throws Throwable {
    }

    public void testPushSetting() throws Throwable {
    }
    
    /**
     * Exceptions are printed and rethrown, so this test fails when the refresh throws.
     */
    public void testRefreshToken() throws Throwable {
        try {
            // The session from the engine's API is cast to VDiskAuthSession to reach refreshToken.
            VDiskAuthSession session = (VDiskAuthSession) VDiskEngine.getInstance(getContext()).getApi(getContext()).getSession();
            session.refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    public void test() {
        // log
        ArrayList<NameValuePair>  params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "2"));
        params.add(new BasicNameValuePair("fid", "fdasf"));
        params.add(new BasicNameValuePair("sender", "123"));
        // The time is sent in whole seconds since the epoch.
        params.add(new BasicNameValuePair("time", (System.currentTimeMillis()/1000) + ""));
        params.add(new BasicNameValuePair("device", "android"));
        params.add(new BasicNameValuePair("source", "link"));
        
        Logger.d("Test", "test url -->" + generateLogUrl(params));
        UserReport.onEvent(getContext(), "push_info", generateLogUrl(params));
        
        // Keeps the test running for three seconds after the report call returns.
        SystemClock.sleep(3 * 1000);
    }
    
    /**
     * Joins each pair with a non-null value as name=value followed by "&", then drops the last
     * character. For example, two pairs give "action=2&fid=fdasf", which is prefixed with a fixed
     * push address. If no pair has a value, the builder is empty and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private String generateLogUrl(ArrayList<NameValuePair> params) {
        StringBuffer param = new StringBuffer();
            for (NameValuePair nameValuePair : params) {
                if (nameValuePair.getValue() != null) {
                    param.append(nameValuePair.getName());
                    param.append("=");
                    param.append(nameValuePair.getValue());
                    param.append("&");
                }
            }
        String content = param.toString().substring(0, param.toString().length() - 1);
        return "push://com.sina.vdisk/?" + content;
    }

    
    public void testBackupSql() {
    }
    
    public void testDeleteBackupData() {
        // Only srcPath is set on the task before it is passed to deleteBackupData.
        UploadTask task = new SimpleUploadTask();
        task.srcPath = "/storage/sdcard0/DCIM/Camera/20130804_210841_1.jpg";
        SQLBackupTaskTable.getInstance(mContext).deleteBackupData(task);
    }
}
