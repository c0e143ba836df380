/*
 * Receives push SDK events and turns them into notifications or account registration. onPush
 * routes data packets to showNotify and device-id events to a background PushAccountTask paired
 * with the stored Sina uid. showNotify parses the packet JSON into a title, content and an act
 * code, then picks either a file-share notification carrying a serialized message bean or a
 * generic one that opens MainActivity. getNotification builds both kinds. One Random, seeded at
 * creation, is shared for notification ids, PendingIntent request codes and intent data.
 */
package com.sina.weipan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sina.VDisk.R;
import com.sina.push.IEvent;
import com.sina.push.PushMsgRecvService;
import com.sina.push.response.GdidEvent;
import com.sina.push.response.MPS;
import com.sina.push.response.PacketEvent;
import com.sina.push.response.PushDataPacket;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.util.AccessTokenKeeper;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaMsgService extends PushMsgRecvService {

    public static final String TAG = SinaMsgService.class.getSimpleName();
    
    /**
     * Shared by showNotify and getNotification, so every value drawn for ids, request codes and
     * URI data comes from one sequence.
     */
    private Random mRandom = new Random(System.currentTimeMillis());

    @Override
    public void onPush(IEvent<?> ne) {
        try {
            Logger.d(TAG, "onPush");
            // The two type checks are independent; any exception from either branch lands in the
            // catch below and is only printed, so a malformed packet does not stop the service.
            if (ne instanceof PacketEvent) {
                PushDataPacket pack = (PushDataPacket) ne.getPayload();
                MPS mps = pack.getMPS();
                Logger.d(TAG, "appid-->" + pack.getAppID() + "; des-->"
                        + mps.getDesc());
                String json = pack.getSrcJson();
                Logger.d(TAG, "push message-->" + json);
                
                showNotify(this, json);
            }

            if (ne instanceof GdidEvent) {
                String gdid = (String) ne.getPayload();
                Logger.d(TAG, "gdid-->" + gdid);

                // The gdid is sent together with the currently stored Sina uid; the task is
                // started with execute and runs off this callback.
                String sinaUid = AccessTokenKeeper.getSinaUid(this);
                String gdidStr = gdid;
                new PushAccountTask(this, sinaUid, gdidStr).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only handles pushed events.
        return null;
    }
    
    private void showNotify(Context context, String msg) {
        Logger.d(TAG, "json : " + msg);
        String title;
        String content;
        JSONObject extra;
        String act;
        try {
            // A missing mps, extra or act makes getJSONObject or getString throw, and the method
            // returns without notifying. Title and content use optString, so a missing key yields
            // an empty string rather than an exception.
            JSONObject j = new JSONObject(msg);
            JSONObject mps = j.getJSONObject("mps");
            title = mps.optString("title");
            content = mps.optString("content");
            Logger.d("VDiskPush", "title-->" + title + "; content-->"
                    + content);

            extra = j.getJSONObject("extra");
            act = extra.getString("act");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.d(TAG, "act: " + act);

        if (extra != null && act != null && (title != null || content != null)) {
            // Act "1" is shown only when the user's push setting is on, while act "2" is shown
            // regardless. Any other act falls to the generic branch, which also needs the setting
            // on.
            if (("1".equals(act) && PushHelper.getPushSetting(context))
                    || "2".equals(act)) {
                String copyRef = null;
                try {
                    // Only the first copy_ref entry is used. If the array is absent or empty,
                    // copyRef stays null and no notification is posted for acts "1" and "2".
                    JSONArray ja = extra.getJSONArray("copy_ref");
                    int len = ja.length();
                    if (len > 0) {
                        copyRef = ja.getString(0);
                    }
                    Logger.d(TAG, "copyRef: " + copyRef);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (copyRef != null) {
                    Intent intent = new Intent("com.sina.vdisk.hotfile");
                    SDKMsgReceiver.PushMessageBean bean = new SDKMsgReceiver.PushMessageBean();
                    bean.copyRef = copyRef;
                    bean.sender = getSender(content);
                    bean.action = act;
                    // Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes
                    // "1700000000".
                    bean.time = String.valueOf(System.currentTimeMillis() / 1000);
                    intent.putExtra("push_message", bean);
                    Notification notify = getNotification(context, intent,
                            title, title, content, ("2".equals(act) ? true:false));
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 100 makes each new file-share notification replace the previous
                    // one.
                    manager.notify(100, notify);
                    UserReport.onEvent(context, "vdisk_push_show");
                } 
            } else if (PushHelper.getPushSetting(context)) {
                Intent intent = new Intent(context, MainActivity.class);
                Notification notify = getNotification(context, intent, title,
                        title, content, false);
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // A random id lets generic notifications stack instead of replacing each other.
                manager.notify(mRandom.nextInt(), notify);
                UserReport.onEvent(context, "vdisk_push_show");
            }
        }
    }

    private Notification getNotification(Context context, Intent intent,
            String ticker, String title, String msg, boolean isCopyMsg) {
        // Unique data and extra keep each PendingIntent distinct
        intent.setData(Uri.parse("file:///" + mRandom.nextInt()));
        intent.putExtra("random", String.valueOf(mRandom.nextInt()));
        // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_UPDATE_CURRENT refreshes the
        // extras of any matching existing one.
        PendingIntent pi = PendingIntent.getActivity(context,
                mRandom.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);

        mBuilder.setSmallIcon(R.drawable.push);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push));
        if (isCopyMsg) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        // The notification is dismissed when the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(ticker);
        mBuilder.setContentText(msg);
        mBuilder.setContentTitle(title);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(pi);
        return mBuilder.build();
    }
    
    /**
     * Serializable so an instance can be placed in an Intent extra.
     */
    public static class PushMessageBean implements Serializable {
        private static final long serialVersionUID = 1L;
        
        public String action;
        public String copyRef; //文件copy_ref码
        public String sender; //发送者
        public String time;
    }
    
    // Returns the text after "@" up to the next space, or null
    private String getSender(String content) {
        // indexOf returns -1 when there is no "@", and adding 1 gives 0, so start != 0 means one
        // was found. For "@user shared x", start is 1, sub1 is "user shared x", end is 4, and the
        // result is "user". If no space follows the name, end is -1, substring throws, and the
        // catch returns null.
        int start = content.indexOf("@") + 1;
        if (start != 0) {
            try {
                String sub1 = content.substring(start);
                int end = sub1.indexOf(" ");
                return sub1.substring(0, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
