/*
 * Runs the launch screen. It sets how long to wait for a splash ad, stacks two ad fragments in one
 * container, and lets an AdManager callback show whichever ad id is selected. A delayed runnable,
 * the fragments' SplashActionListener callbacks and onResume all lead into checkLogin, which the
 * loginChecked flag lets run only once. checkLogin enables a still-valid token and opens the next
 * screen, asks VDiskEngine for a refresh whose result returns through handleServiceResult, or
 * sends the user to LoginActivity. It also starts a background upload of compressed log files.
 */
package com.sina.weipan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.ad.AdCallback;
import com.sina.weipan.ad.AdManager;
import com.sina.weipan.domain.User;
import com.sina.weipan.fragment.ad.AdViewSplashFragment;
import com.sina.weipan.fragment.ad.SaxSplashFragment;
import com.sina.weipan.fragment.ad.SplashActionListener;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.ixsalix.log.DebugLog;
import com.ixsalix.log.ReportUtil;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SplashAdActivity2 extends SherlockFragmentActivity implements VDFetchDataEventHandler, SplashActionListener {

    private static final String logTag = SplashAdActivity2.class.getSimpleName();

    /**
     * Static, so other code can set it; while it is true the delayed runnable skips checkLogin,
     * and the fragment callbacks or onResume must drive navigation.
     */
    public static boolean skipSplash = false;

    /**
     * Set on the first checkLogin call so later callers return at once; the timer, a dismissal and
     * onResume can all reach that method.
     */
    private boolean loginChecked = false;

    /**
     * Becomes true once AdManager selects an ad; the timer then leaves navigation to the ad
     * callbacks.
     */
    private boolean fragmentSelected = false;

    /**
     * Set when the splash is clicked; onResume then runs checkLogin, and a later dismissal no
     * longer does.
     */
    private boolean adFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the splash before it: no title bar over the ad.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_splash_ad);

        // The timer waits 3000 ms by default before it may call checkLogin; this drops to 0 after
        // an upgrade or when there is no splash ad.
        int maxDelayTime = 3 * 1000;
        int current_version_code = Version.getVerCode(this);
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.GUIDE_PREFS, Context.MODE_PRIVATE);
        int oldVersionCode = sharedPreferences.getInt(Constants.IS_FIRST_USED, 0);
        // Example: a stored code of 20 with a current code of 25 gives a 0 ms delay. A first run
        // (stored 0) with any positive current code also gives 0 ms, while a stored value of 27
        // never does.
        if (oldVersionCode != 27 && current_version_code > oldVersionCode) {
            // 版本切换之后不显示广告
            maxDelayTime = 0;
        }

        boolean hasSplashAd = AdManager.hasSplashAd();
        if (!hasSplashAd) {
            maxDelayTime = 0;
        }

        // 如果有闪屏广告，显示闪屏广告
        if (hasSplashAd) {
            // AdManager keeps this callback until onDestroy replaces it with null.
            AdManager.registerCallback(new AdCallback() {
                @Override
                public void onAdSelected(int adId) {
                    fragmentSelected = true;
                    final List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    for (Fragment fragment : fragments) {
                        // Each fragment's tag is the string form of its ad id, set when it is
                        // added below, so only the fragment for the selected id is shown.
                        if (fragment.getTag().equals(String.valueOf(adId))) {
                            transaction.show(fragment);
                        } else {
                            transaction.hide(fragment);
                        }
                    }
                    transaction.commit();
                }

                @Override
                public void onAdFinished() {
                }
            });
            // Resetting first means the two nextAdId calls below give this launch's ids: the first
            // goes to SaxSplashFragment and the second to AdViewSplashFragment.
            AdManager.resetAdIds();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int saxId = AdManager.nextAdId();
            SaxSplashFragment saxFragment = SaxSplashFragment.newInstance(saxId);
            transaction.add(R.id.rlContainer, saxFragment, String.valueOf(saxId));
            int adId = AdManager.nextAdId();
            AdViewSplashFragment adFragment = AdViewSplashFragment.newInstance(adId);
            transaction.add(R.id.rlContainer, adFragment, String.valueOf(adId));
            // Both fragments share rlContainer; the AdView fragment is shown and the other is
            // hidden until onAdSelected picks one.
            transaction.show(adFragment).hide(saxFragment).commit();
        }

        // The Handler is created on the main thread in onCreate, so run executes there after
        // maxDelayTime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fragmentSelected && !skipSplash) {
                    checkLogin();
                }
            }
        }, maxDelayTime);
    }

    private void checkLogin() {
        if (loginChecked) return;
        loginChecked = true; // 防止多次调用此方法
        // A logged-in user takes one of two token branches; anyone else goes straight to
        // LoginActivity without a logout.
        if (User.isUserLogined(this)) {// 已经登录
            DebugLog.debug(logTag, "vdisk uid-->" + User.getUid(this));
            DebugLog.debug(logTag, "weibo uid-->" + User.getSinaUid(this));
            boolean weiboLoggedIn = User.isWeiboAccount(this);
            if (weiboLoggedIn) {// 通过weibo登陆
                WeiboAccessToken weiboAccessToken = AccessTokenKeeper.readWeiboAccessToken(this);
                DebugLog.debug("SplashAdActivity", "weiboAccessToken-->" + weiboAccessToken.toString());
                // A valid session is enabled and the next screen opened at once; the expiry time
                // is formatted only for the debug log.
                if (weiboAccessToken.isSessionValid()) {
                    VDiskEngine.getInstance(this).enableWeiboAccount(this, weiboAccessToken);
                    enterMainScreen();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
                    String dateStr = sdf.format(new Date(weiboAccessToken.getExpiresTime()));
                    DebugLog.debug("SplashAdActivity", "weibo_access_token 仍在有效期内,无需再次登录: " + "\n"
                            + "有效期：" + dateStr);
                } else {
                    String refreshtToken = weiboAccessToken.getRefreshToken();
                    if (!TextUtils.isEmpty(refreshtToken)) {
                        DebugLog.debug("SplashAdActivity", "weibo get refresh token");
                        // Asynchronous refresh with task id 2; case 2 of handleServiceResult then
                        // calls enterMainScreen whether the refresh succeeded or failed.
                        VDiskEngine.getInstance(this).getWeiboTokenByRefreshToken(this, 2, refreshtToken, null);
                    } else {
                        UserReport.onEvent(this, "weibo_refresh_token_is_null");
                        goToLogin();
                    }
                }
            } else { // 通过 vdisk登陆
                VDiskAccessToken vdiskAccessToken = AccessTokenKeeper.readVDiskAccessToken(this);
                DebugLog.debug("SplashAdActivity", "vdiskAccessToken-->" + vdiskAccessToken.toString());
                // An empty access token skips the refresh path and logs the user out through
                // goToLogin.
                if (!TextUtils.isEmpty(vdiskAccessToken.getAccessToken())) {
                    if (vdiskAccessToken.isSessionValid()) {
                        VDiskEngine.getInstance(this).enableVDiskAccount(this, vdiskAccessToken);
                        enterMainScreen();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
                        String dateStr = sdf.format(new Date(vdiskAccessToken.getExpiresTime()));
                        DebugLog.debug("SplashAdActivity", "vdisk_access_token 仍在有效期内,无需再次登录: " + "\n"
                                + "有效期：" + dateStr);
                    } else {
                        String refreshtToken = vdiskAccessToken.getRefreshToken();
                        if (!TextUtils.isEmpty(refreshtToken)) {
                            DebugLog.debug("SplashAdActivity", "vdisk get refresh token");
                            // Task id 1 pairs with case 1 of handleServiceResult, which shows a
                            // toast on error but still enters the main screen.
                            VDiskEngine.getInstance(this).getVDiskTokenByRefreshToken(this, 1, refreshtToken, null);
                        } else {
                            UserReport.onEvent(this, "vdisk_refresh_token_is_null");
                            goToLogin();
                        }
                    }
                } else {
                    goToLogin();
                }
            }
        } else { // 尚未登录
            startActivity(new Intent(SplashAdActivity2.this, LoginActivity.class));
            finish();
        }
        // Reached on every path past the loginChecked guard, including the refresh and login
        // paths.
        uploadLogFiles();
    }

    private void goToLogin() {
        Intent intent = new Intent(SplashAdActivity2.this, LoginActivity.class);
        // Clears the stored login before opening LoginActivity, which the not-logged-in branch
        // does not do.
        User.logout(this);
        startActivity(intent);
        finish();
    }

    private void enterMainScreen() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.GUIDE_PREFS, Context.MODE_PRIVATE);
        int oldVersionCode = sharedPreferences.getInt(Constants.IS_FIRST_USED, 0);
        int current_version_code = Version.getVerCode(SplashAdActivity2.this);
        // The guide shows once per version: for example, a stored code of 30 and a current code of
        // 31 opens GuideActivity and saves 31, so the next launch opens MainActivity.
        if (current_version_code > oldVersionCode) {
            // 新版本，显示新版本导航页面
            SharedPreferences.Editor editor = getSharedPreferences(Constants.GUIDE_PREFS, Context.MODE_PRIVATE).edit();
            editor.putInt(Constants.IS_FIRST_USED, current_version_code);
            editor.commit();
            Intent i = new Intent(SplashAdActivity2.this, GuideActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(SplashAdActivity2.this, MainActivity.class);
            startActivity(i);
            finish();
        }
        // 获取Application data
        VDiskEngine.getInstance(this).checkVDiskActivities(this, 0, null);
    }

    @Override
    public void handleServiceResult(int taskId, int errorCode, Object retObj, Bundle params) {
        DebugLog.debug(logTag, "requestCode: " + taskId + ", errCode: " + errorCode);
        switch (taskId) {
            case 0:
                // The broadcast is sent even on error, just without the VDiskTaskInfo extra.
                Intent intent = new Intent("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION");
                if (errorCode == 0) {
                    VDiskAPI.Ad taskInfo = (VDiskAPI.Ad) retObj;
                    VDiskApplication.getInstance().mVDiskTaskInfo = taskInfo;
                    intent.putExtra("VDiskTaskInfo", taskInfo);
                }
                getApplicationContext().sendBroadcast(intent);
                break;
            case 1:
                if (errorCode != 0) {
                    VDiskException.toastErrMessage(SplashAdActivity2.this, errorCode);
                } else {
                    // 加载并保存用户信息
                    VDiskEngine.getInstance(SplashAdActivity2.this).enableVDiskAccount(SplashAdActivity2.this);
                }
                enterMainScreen();
                break;
            case 2:
                if (errorCode != 0) {
                    VDiskException.toastErrMessage(SplashAdActivity2.this, errorCode);
                } else {
                    // 加载并保存更新容量信息
                    VDiskEngine.getInstance(SplashAdActivity2.this).enableWeiboAccount(SplashAdActivity2.this);
                }
                enterMainScreen();
                break;
        }
    }

    private void uploadLogFiles() {
        new Thread() {
            public void run() {
                File logDir = new File(ReportUtil.logDir);
                // Runs on its own thread so the file listing and upload stay off the UI thread;
                // only names ending in .log.gz are sent, and nothing is sent when none match.
                if (logDir.isDirectory()) {
                    File[] fileList = logDir.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.getName().endsWith(".log.gz")) {
                                return true;
                            }
                            return false;
                        }

                    });
                    if (fileList.length > 0) {
                        ReportUtil.uploadLogV2(fileList, SplashAdActivity2.this);
                    }
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a click took the user to the ad, coming back to this screen continues with
        // checkLogin.
        if (adFinished) {
            checkLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the callback so AdManager stops calling into this activity once it is destroyed.
        AdManager.registerCallback(null);
        super.onDestroy();
    }

    // The ad fragments report through SplashActionListener: a slot's ad arriving is its show,
    // a click marks the splash done, a dismissal continues to the login check.
    @Override
    public void onSplashAvailable(int position) {
        onAdShow(position);
    }

    @Override
    public void onSplashUnavailable(int position) {
    }

    @Override
    public void onSplashClicked() {
        // Reports the click against AdManager's selected id, then marks the splash done so that
        // navigation waits for onResume.
        onAdClick(AdManager.selectedAdId());
        onSplashFinished();
    }

    @Override
    public void onSplashDismissed() {
        onSplashContinue();
    }

    public void onAdClick(int adId) {
        // These two methods send event code 3 for a click and 2 for a show.
        AdManager.reportAdEvent(adId, 3);
    }

    public void onAdShow(int adId) {
        AdManager.reportAdEvent(adId, 2);
    }

    public void onSplashFinished() {
        adFinished = true;
    }

    public void onSplashContinue() {
        // After a click, a dismissal is ignored because onResume will run the check.
        if (!adFinished) {
            checkLogin();
        }
    }

}
