/*
 * Turns broadcasts from the push SDK into system notifications and push bookkeeping. onReceive
 * branches on the integer "action" extra. Data messages go through showNotify, which reads the
 * JSON payload, picks a target Intent from the "act" field and hands it to getNotification.
 * getNotification wraps the Intent in a PendingIntent and builds the notification with a custom
 * RemoteViews layout, using configDefault for sound, lights and vibration. GDID messages store the
 * id through PushHelper and may start a PushAccountTask that binds it to the logged-in uid.
 */
package com.sina.weipan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.WXUtil;
import com.sina.push.model.ActionResult;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.push.utils.LogUtil;
import com.sina.weipan.activity.SplashActivity;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.NotificationIdManager;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKMsgReceiver extends BroadcastReceiver {
    public static final String TAG = "SDKMsgReceiver";
    /**
     * Overwritten with a text summary by the 10001 and 10008 branches, so it only ever holds the
     * latest such message.
     */
    private String log = new String();
    /**
     * Seeded with the current time and shared by both getNotification overloads for PendingIntent
     * request codes and the random data URI on hot-file intents.
     */
    private Random mRandom = new Random(System.currentTimeMillis());

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no case, so the broadcast is ignored.
        switch (intent.getIntExtra("action", -1)) {
            // 返回加密透传消息KEY_MSG_MPS_PUSH_DATA
            case 10001: {
                // The packet supplies the JSON source text and also the MPS settings that
                // configDefault reads later for the vibrate flag.
                PushDataPacket packet = intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
                log = "received MPS push:[appid=" + packet.getAppID()
                        + ",msgID=" + packet.getMsgID() + ",srcJson=" + packet.getSrcJson() + "\n";
                String json = packet.getSrcJson();
                Logger.d(TAG, "push message-->" + json);
                showNotify(context, json, packet);
                break;
            }
            // 返回明文透传消息KEY_MSG_SAE_DATA
            case 10006: {
                String aid = intent.getStringExtra("KEY_MSG_SAE_DATA");
                Logger.d(TAG, "push message aid-->" + aid);
                break;
            }
            // 返回GDID
            case 10003: {
                Bundle bd = intent.getBundleExtra("KEY_MSG_GDID");
                GdidServiceMsg gdidMsg=new GdidServiceMsg();
                // The GDID is parsed from the bundle with a throwaway GdidServiceMsg instance, and
                // only the returned object is used.
                GdidServiceMsg msg= gdidMsg.parserFromBundle(bd);
                Logger.d("","SDKMsgReceiver gdid ==========="+msg.getGdid());
                String uid=AccessTokenKeeper.getSinaUid(context);
                // With no logged-in uid or an empty GDID, nothing is stored or sent.
                if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(msg.getGdid())) {
                    PushHelper.updateGdid(context, msg.getGdid());
                    boolean switchUser=PushHelper.getSwitchUser(context);
                    boolean isSameUid=false;
                    if(switchUser) {
                         // The key is uid and GDID concatenated, e.g. uid "123" and GDID "abc"
                         // give "123abc"; if PushHelper already holds that value after a user
                         // switch, registration is skipped.
                         isSameUid=(uid+""+msg.getGdid()).equals(PushHelper.getUidGdid(context));
                        if(isSameUid) {
                            Logger.d("","SDKMsgReceiver hash switch ");
                            break;
                        }
                    }
                    String area="";
                    // Area is always sent as an empty string.
                    new PushAccountTask(context,uid, area, msg.getGdid()).execute();
                }
                break;
            }
            // 当用户动态切换消息通道时，返回该消息
            case 10008: {
                ActionResult actResult = intent.getParcelableExtra("KEY_MSG_ACTION_SWITCH_CHANNEL");
                // The result is only turned into text in the log field; the result code is read
                // but not used.
                log = actResult + "\n";
                actResult.getResultCode();
                break;
            }

        }
    }

    /**
     * Expects JSON shaped like {"mps":{"title":..,"content":..},"extra":{"act":..,...}}. A missing
     * "mps", "extra" or "act" throws JSONException, and the method returns without notifying.
     */
    private void showNotify(Context context, String json, PushDataPacket packet) {
        Logger.d(TAG,"json : "+json);
        String title;
        String content;
        JSONObject extra;
        String act;
        try {
            JSONObject data = new JSONObject(json);
            JSONObject mps = data.getJSONObject("mps");
            title = mps.optString("title");
            content = mps.optString("content");
            Logger.d("VDiskPush", "title-->" + title + "; content-->" + content);
            extra = data.getJSONObject("extra");
            /*
               act = 1 文件热点（普通
               act = 2 文件热点（加密

               act = 3 跳转网页
             */
            act = extra.getString("act");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String copyRef = null;
        String url = null;

        Logger.d(TAG, "act: " + act);
        // Branch by act: act "2" always notifies, and act "1" only when the push setting is on
        // (act "1" with the setting off posts nothing). Act "3" opens a web page. Any other act,
        // e.g. "4", opens the app's splash screen, but only when the setting is on.
        if (extra == null || act == null || (title == null && content == null)) {
            // invalid push
        } else if (( "1".equals(act) && PushHelper.getPushSetting(context)) || "2".equals(act)) {
            // 文件热点
            try {
                // ["29329950641644657"]
                JSONArray actData = extra.getJSONArray("copy_ref");
                // Only the first element of copy_ref is used; an empty array leaves copyRef null,
                // so no notification is posted.
                if(actData.length() > 0) {
                    copyRef = actData.getString(0);
                }
                Logger.d(TAG, "copyRef: " + copyRef);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(copyRef != null) {
                Intent i = new Intent("com.sina.vdisk.hotfile");
                PushMessageBean message = new PushMessageBean();
                message.copyRef = copyRef;
                // getSender sees the raw content string, before content is replaced with the
                // decoded sys_msg text below.
                message.sender = getSender(content);
                message.action = act;
                // The time is in whole seconds since the epoch, e.g. 1700000000123 ms becomes
                // "1700000000".
                message.time = String.valueOf(System.currentTimeMillis() / 1000);
                i.putExtra("push_message", message);

                String msg = "";
                try {
                    // The content field is itself JSON whose "sys_msg" value is Base64 text of
                    // another JSON object; that inner object's "content" is the text shown. If the
                    // outer or inner JSON fails to parse, msg stays "".
                    JSONObject contentData=new JSONObject(content);
                    String sys_msgData=contentData.optString("sys_msg");
                    String sys_msgData1=new String(Base64.decode(sys_msgData, Base64.DEFAULT));
                    JSONObject sys_msgJson=new JSONObject(sys_msgData1);
                    msg =sys_msgJson.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The decoded text is used as both ticker and body; the title still comes from
                // mps.title.
                content=msg;
                Logger.d(TAG, "push msg:"+msg);
                Notification notify = getNotification(context, i, content, title, content, packet);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id comes from NotificationIdManager; posting under an id that is already
                // showing would replace that notification.
                int notifyId=NotificationIdManager.getInstance(context).genenateNotifyId();
                nm.notify(notifyId, notify);
                Logger.d(TAG,"notify id:"+notifyId);
                UserReport.onEvent(context, "vdisk_push_show");
            }
        } else if ("3".equals(act)) {
            // 弹网页
            try {
                // A missing "url" leaves url null, and then no notification is posted.
                url = extra.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "url: " + url);
            if(url != null) {

                String msg = "";
                try {
                    JSONObject contentData=new JSONObject(content);
                    String sys_msgData=contentData.optString("sys_msg");
                    String sys_msgData1=new String(Base64.decode(sys_msgData, Base64.DEFAULT));
                    JSONObject sys_msgJson=new JSONObject(sys_msgData1);
                    msg =sys_msgJson.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                content=msg;
                // The page is opened by the app's own browser activity, which receives url, title
                // and decoded content as extras.
                Intent intent = new Intent(context, VDiskPushBrowserActivity.class);
                intent.putExtra("push_url", url);
                intent.putExtra("push_title", title);
                intent.putExtra("push_content", content);
                Notification notify = getNotification(context, intent, content, title, content, packet);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int notifyId=NotificationIdManager.getInstance(context).genenateNotifyId();
                nm.notify(notifyId, notify);
                UserReport.onEvent(context, "vdisk_push_show");
            }
        } else if(PushHelper.getPushSetting(context)) {
            // VDisk App
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Action MAIN with category LAUNCHER plus RESET_TASK_IF_NEEDED opens the splash screen
            // the way the home launcher would, bringing an existing task forward.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Here the title is used as the ticker and the undecoded mps content as the body.
            Notification notify = getNotification(context, intent, title, title, content, packet);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notifyId = NotificationIdManager.getInstance(context).genenateNotifyId();
            nm.notify(notifyId, notify);
            UserReport.onEvent(context, "vdisk_push_show");
        }
    }

    /**
     * Builds the notification with the app icon as thumbnail. Callers must pass an Intent that is
     * ready to launch, since it is wrapped as-is except for hot-file intents.
     */
    private Notification getNotification(Context context, Intent intent, String ticker, String title, String text, PushDataPacket packet) {

        if (intent.getAction() != null && intent.getAction().equals("com.sina.vdisk.hotfile")) {
            intent.setData(Uri.parse("file:///" + mRandom.nextInt()));
            intent.putExtra("random", String.valueOf(mRandom.nextInt()));
        }

        // A random request code also keeps PendingIntents apart. FLAG_ONE_SHOT makes each one
        // usable a single time.
        PendingIntent pi = PendingIntent.getActivity(context, mRandom.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The same RemoteViews is later used both as the collapsed view and, through
            // reflection, as the expanded view.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification_big_view);
            contentView.setImageViewBitmap(R.id.thumbnail_view, BitmapFactory.decodeResource(context.getResources(),R.drawable.icon));
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_content, text);
            contentView.setImageViewBitmap(R.id.place_holder,BitmapFactory.decodeResource(context.getResources(),R.drawable.push));

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.push);

            // set氏Notification中设定的值覆盖兼容接口
            mBuilder.setSmallIcon(R.drawable.icon_notify);

            // configDefault sets auto-cancel again, so the second call has no further effect.
            mBuilder.setAutoCancel(true);
            mBuilder.setTicker(ticker);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentIntent(pi);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            configDefault(context, mBuilder, packet);

            n = mBuilder.build();

            // Assigned after build() so that the custom layout replaces whatever content view the
            // builder produced.
            n.contentView = contentView;

            // The boolean result is ignored; on older SDKs or reflection failure, only the
            // collapsed custom view is shown.
            getBigContentView(n, contentView);

        } else {
            // This path uses the builder's standard title and text with BigTextStyle instead of
            // the custom layout.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push).setContentTitle(title)
                    .setContentText(text).setTicker(ticker);

            configDefault(context, mBuilder, packet);

            //不能直接用图片地址，需要先转换成Bitmap。之后提供接口再给出更优解
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon));

            try {
                NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
                s.bigText(text);
                mBuilder.setStyle(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mBuilder.setContentIntent(pi);
            n = mBuilder.build();
        }

        return n;
    }

    /**
     * Lights and sound are always requested. Vibration is added only when the packet's MPS vibrate
     * value is exactly 1.
     */
    private void configDefault(Context context, NotificationCompat.Builder builder, PushDataPacket packet) {
        int mBuilderDefaults = Notification.DEFAULT_LIGHTS;
        mBuilderDefaults |= Notification.DEFAULT_SOUND;
        if (packet.getMPS().getVibrate() == 1) {
            mBuilderDefaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setAutoCancel(true);
        // The color is ARGB opaque green, blinking 2000 ms on and 3000 ms off.
        builder.setLights(0xff00ff00, 2000, 3000);
        builder.setDefaults(mBuilderDefaults);
    }

    /**
     * set bigContentView of notification if SDK allows
     */
    public final boolean getBigContentView(Notification n, RemoteViews bigContent) {
        // bigContentView needs API 16 (JELLY_BEAN). Below that the method returns false without
        // touching the notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.d(TAG, "bigContentView is not allowed to be set in current SDK");
            return false;
        } else {
            try {
                // The field is looked up on the runtime class of n. A missing field or any failure
                // to set it is logged and reported as false, never thrown.
                Field contentView = n.getClass().getDeclaredField("bigContentView");
                contentView.setAccessible(true);
                String typeName = contentView.getType().toString();
                // The type name is checked by suffix so that a field of another type is never
                // written.
                if (typeName.endsWith("RemoteViews")) {
                    contentView.set(n, bigContent);
                } else {
                    return false;
                }
            } catch (NoSuchFieldException e) {
                Logger.d(TAG, "Catch NoSuchFieldException when setBigContentView" + e);
                return false;
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, "Catch IllegalArgumentException when setBigContentView" + e);
                return false;
            } catch (IllegalAccessException e) {
                LogUtil.error("Catch IllegalAccessException when setBigContentView" + e);
                return false;
            } catch (Exception e) {
                Logger.d(TAG, "Catch Exception when setBigContentView" + e);
                return false;
            }
            return true;
        }
    }

    private String getSender(String content) {
        String sender = null;
        int p = content.indexOf("@") + 1;
        if(p == 0) {
            return null;
        }
        try {
            String rest = content.substring(p);
            p = rest.indexOf(" ");
            // With no space after the '@', indexOf gives -1 and substring throws; the exception is
            // caught and null is returned.
            sender = rest.substring(0, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sender;
    }

    /**
     * Returns null when no activity can view http URLs. NEW_TASK is set because the intent may be
     * started from a receiver context, which has no activity task.
     */
    private Intent getBrowserAppIntent(Context context, String strUrl) {
        ActivityInfo browserInfo = getBrowserApp(context);
        if(browserInfo != null){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse(strUrl);
            Logger.d(TAG, "url1: " + url.toString());
            intent.setData(url);
            intent.setClassName(browserInfo.packageName, browserInfo.name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }

    private ActivityInfo getBrowserApp(Context context) {
        String action = Intent.ACTION_VIEW;
        String category_daefault = Intent.CATEGORY_DEFAULT;
        String category_browsable = Intent.CATEGORY_BROWSABLE;
        Intent intent = new Intent(action);
        intent.addCategory(category_daefault);
        intent.addCategory(category_browsable);
        Uri uri = Uri.parse("http://");
        intent.setDataAndType(uri, null);

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 32);

        ActivityInfo applicationInfo = null;
        // Only the first resolved activity is taken, in the order returned by
        // queryIntentActivities.
        if (resolveInfos.size() > 0) {
            applicationInfo = resolveInfos.get(0).activityInfo;
            String packageName = applicationInfo.packageName;
            String className = applicationInfo.name;
        }
        return applicationInfo;
    }

    /**
     * Loads an image for a notification on a background thread and hands the result to a
     * BitmapLoadTaskHandler on completion.
     */
    private class BitmapLoadTask extends VdiskAsyncTask<Void, Bitmap, Bitmap> {
        private Context context;
        private String pic;
        private BitmapLoadTaskHandler handler;


        public BitmapLoadTask(String pic, Context context, BitmapLoadTaskHandler handler){
            this.pic = pic;
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap bitmap = null;

            try {
                // A null pic, or no network, skips the download and leaves bitmap null. Download
                // or decode errors are also caught and give null.
                if(pic == null) {
                    Logger.d(TAG,"info:"+pic);
                }else {
                    Logger.d(TAG,"info:start pic");
                    if(NetworkUtil.isNetworkAvailable(context)){

                        byte[] picbyte = WXUtil.getHtmlByteArray(pic);
                        bitmap = BitmapFactory.decodeByteArray(picbyte, 0, picbyte.length);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            try {
                if(result == null) {
                    // A missing or failed image falls back to the app icon, so the handler always
                    // receives a bitmap unless decoding that resource fails.
                    result = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
                }
                handler.postExecuteResult(result);
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Same as the other overload, but the thumbnail and the large icon come from the caller's
     * bitmap instead of the app icon.
     */
    private Notification getNotification(Context context, Intent intent, String ticker, String title, String text, PushDataPacket packet, Bitmap bitmap) {

        if (intent.getAction() != null && intent.getAction().equals("com.sina.vdisk.hotfile")) {
            intent.setData(Uri.parse("file:///" + mRandom.nextInt()));
            intent.putExtra("random", String.valueOf(mRandom.nextInt()));
        }

        PendingIntent pi = PendingIntent.getActivity(context,  mRandom.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification_big_view);
            contentView.setImageViewBitmap(R.id.thumbnail_view,bitmap);
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_content, text);
            contentView.setImageViewBitmap(R.id.place_holder,BitmapFactory.decodeResource(context.getResources(),R.drawable.push));
            // The place-holder image is set and then hidden, so only the thumbnail shows in this
            // layout.
            contentView.setViewVisibility(R.id.place_holder, View.GONE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.push);

            // set氏Notification中设定的值覆盖兼容接口
            mBuilder.setSmallIcon(R.drawable.icon_notify);

            mBuilder.setAutoCancel(true);
            mBuilder.setTicker(ticker);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentIntent(pi);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            configDefault(context, mBuilder, packet);

            n = mBuilder.build();
            n.contentView = contentView;
            getBigContentView(n, contentView);

        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push).setContentTitle(title)
                    .setContentText(text).setTicker(ticker);

            configDefault(context, mBuilder, packet);

            //不能直接用图片地址，需要先转换成Bitmap。之后提供接口再给出更优解
            mBuilder.setLargeIcon(bitmap);

            try {
                NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
                s.bigText(text);
                mBuilder.setStyle(s);

            } catch (Exception e) {
                e.printStackTrace();
            }

            mBuilder.setContentIntent(pi);
            n = mBuilder.build();
        }
        return n;
    }

    /**
     * Serializable so that it can travel as the "push_message" Intent extra of a hot-file
     * notification. time holds epoch seconds as text, and action holds the raw act value.
     */
    public static class PushMessageBean implements Serializable{
        private static final long serialVersionUID = 1L;

        public String copyRef;
        public String sender;
        public String time;
        public String action;

    }

    /**
     * Callback that receives the bitmap from BitmapLoadTask on the thread that runs onPostExecute.
     */
    interface BitmapLoadTaskHandler{
        void postExecuteResult(Bitmap result);
    }

}
