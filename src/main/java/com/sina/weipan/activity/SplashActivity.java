/*
 * Launcher screen that does startup work once and then hands over to SplashAdActivity after a
 * short delay. onCreate finishes at once if the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT.
 * Otherwise it sets up full-screen mode, starts the scanning service for a logged-in user and
 * schedules the handoff. It then manages the home-screen shortcut through two preference flags,
 * starts push when enabled, clears a notification and asks VDiskEngine whether to show the ad
 * popup, whose answer handleServiceResult stores in Prefs. removeShortcut and addShortcut each
 * commit their flag before broadcasting, so later launches skip them once the flag is stored.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Window;
import android.view.WindowManager;

import com.sina.VDisk.R;
import com.sina.push.PushManager;
import com.sina.utils.Constants;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.service.ScannService;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;

public class SplashActivity extends Activity implements VDFetchDataEventHandler {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before the handoff to SplashAdActivity.
     */
    private int splash_time = 300;

    private boolean mBackFlag;

    private static final int REQUEST_CHECK_VDISK_TASK = 0;
    private static final int REQUEST_REFRESH_VDISK_TOKEN = 1;
    private static final int REQUEST_REFRESH_WEIBO_TOKEN = 2;
    private static final int REQUEST_IS_SHOW_VDISK_NOTICE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front finishes immediately, so the
        // splash screen and the startup work below do not run again over a running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {

            Umeng.setConfig();
            WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WEIXIN_APP_ID");
            // requestWindowFeature must be called before setContentView, which is why the window
            // is configured before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (User.isUserLogined(this)) {
                Logger.d("classname", "start");
                Intent intent = new Intent(this, ScannService.class);
                startService(intent);
            }

            setContentView(R.layout.splash);
            getWindow().setFormat(PixelFormat.RGBA_8888);
            // The handoff runs on this thread's Handler after splash_time. Finishing here removes
            // the splash from the back stack, so pressing Back on the next screen does not return
            // to it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跳转到广告页并退出启动页
                    Intent intent = new Intent(SplashActivity.this, SplashAdActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, splash_time);

            // 将 Activity 放入列表
            VDiskApplication.getInstance().addActivity(this);

            // Shortcut removal is only tried while the version code is
            // below 38, and once it runs its flag stops it from running again.
            SharedPreferences prefs = getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
            boolean isShortcutRemoved = prefs.getBoolean(Constants.IS_SHORTCUT_REMOVED, false);
            if (!isShortcutRemoved) {
                if (Version.getVerCode(SplashActivity.this) < 38) {
                    removeShortcut();
                }
            }
            // This flag is separate from the removal flag, so on a first launch below version code
            // 38 both can happen: the old shortcut is removed and a new one is added.
            boolean isShortcutPresent = prefs.getBoolean(Constants.IS_SHORTCUT_PRESENT, false);
            if (!isShortcutPresent) {
                addShortcut();
            }

            // init push sdk
            if (PushHelper.getPushSetting(this)) {
                Logger.d("VDiskPush", "push sdk init....");
                Logger.d("VDiskPush", "push sdk init....app_id:1017");
                Logger.d("VDiskPush", "push sdk init....packageName:" + getPackageName());
                Logger.d("VDiskPush", "push sdk init....client_ua:" + PushHelper.getClientUA(this));
                Logger.d("VDiskPush", "push sdk init....service_action:sina.push.action.service.1017");
                Logger.d("VDiskPush", "push sdk init....recv_action::sina.push.action.msgreceive.1017");
                Logger.d("VDiskPush", "push sdk init....version_code:" + Version.getVerCode(this));
                // setPackage limits the service action to this app's own package before the push
                // channel is opened through PushManager.
                Intent intent = new Intent("com.sina.pushservice.action.PUSH_SERVICE_ACTION").setPackage(getPackageName());
                startService(intent);
                PushManager.getInstance(getApplicationContext()).initPushChannel("1017", "1017", "100", "100");
            }

            // 取消已显示的通知
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is the resource id
            // R.string.remote_service_started_today; this only works if it was posted under that
            // same id.
            manager.cancel(R.string.remote_service_started_today);
            UserReport.onEvent(this, "app_launched", Utils.getChannelId(this));

            Logger.d(TAG, "deviceId: " + Utils.getDeviceId(this));

            // get if ad notice is enabled
            VDiskEngine.getInstance(this).getIsShowAd(this, REQUEST_IS_SHOW_VDISK_NOTICE, "30", null);
        }
    }

    /**
     * The flag is committed before the broadcast, so removal is not tried again on later launches,
     * whether or not the launcher acts on it. The app name and a MAIN/LAUNCHER intent for this
     * activity identify which shortcut to remove.
     */
    private void removeShortcut() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(Constants.IS_SHORTCUT_REMOVED, true);
        edit.commit();
        Intent i = new Intent();
        i.setClass(this, SplashActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        Parcelable iconResource = android.content.Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        sendBroadcast(intent);
    }

    /**
     * The install broadcast carries the app name, the icon and a launch intent that opens this
     * activity in a new task, resetting the task if needed; duplicate set to false asks the
     * launcher not to add a second copy.
     */
    private void addShortcut() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(Constants.IS_SHORTCUT_PRESENT, true);
        edit.commit();

        Intent installShortcutIntent = new Intent(Intent.ACTION_MAIN);
        installShortcutIntent.setClassName(this, this.getClass().getName());
        installShortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent addShortcutIntent = new Intent();
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this.getApplicationContext(),
                R.drawable.icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, installShortcutIntent);
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        this.sendBroadcast(addShortcutIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause are kept in pairs for the analytics helper.
        Umeng.onPageStartAndResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Umeng.onPageEndAndPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the ad-notice request is handled. On success its is_show value is saved to Prefs for
     * later screens; on any error the stored value is left as it was.
     */
    @Override
    public void handleServiceResult(int requestType, int errCode, Object result, Bundle args) {

        switch (requestType) {

        case REQUEST_IS_SHOW_VDISK_NOTICE: {
            if (errCode == 0) {
                VDiskAPI.AdShowInfoEntry entity = (VDiskAPI.AdShowInfoEntry) result;
                Logger.d(TAG, "ad entry.show_page: " + entity.show_page + ", entry.is_show: " + entity.is_show);
                Prefs.setIsShowVdiskPopup(this, entity.is_show);
            }

        }
            break;

        }

    }
}
