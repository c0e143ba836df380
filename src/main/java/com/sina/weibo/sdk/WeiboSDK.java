/*
 * Builds and caches one process-wide IWeiboAPI. The first call loads the installed client's
 * details through WeiboInfoDB, points Constants.WEIBO_NAME at the detected package, and wraps the
 * context and app key in a WeiboApiImpl; every later call returns that same object.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.WeiboApiImpl;
import com.sina.weibo.sdk.constant.Constants;
import com.sina.weibo.sdk.db.WeiboInfoDB;

/**
 * Weibo Android SDK API入口类，第三方需要通过此类来获取IWeiboAPI实例。<br>
 * IWeiboAPI接口中提供所有SDK转向到新浪微博客户端的Api。
 * <li>注册应用到微博SDK</li><br>
 * <li>判断微博应用是否安装并支持API</li>
 * 
 */
public class WeiboSDK {
    // 接口类实例
    private static IWeiboAPI weibo = null;

    /**
     * 用于创建IWeiboAPI对象，并对实例进行初始化工作。
     * @param context
     *        Context
     * @param appKey
     *        注册第三方应用的AppKey
     * @param isDownWeibo
     *        当微博没有安装或者已安装的微博版本不支持SDK时，用以提示用户下载安装微博客户端的对话框是否出现。
     * @return IWeiboAPI接口的实例
     * */
    public static IWeiboAPI createWeiboAPI(Context context, String appKey, boolean isDownWeibo) {
        // Only the first call initializes anything; after that the context, appKey and isDownWeibo
        // passed in are ignored and the cached instance is returned.
        if (null == weibo) {
            WeiboInfoDB.initWeiboInfo(context, isDownWeibo);
            Log.v("WeiboSDK", "packageName:" + WeiboInfoDB.getPackageName() + ",supportApi:"
                    + WeiboInfoDB.getSupportApi() + ",versionCode:" + WeiboInfoDB.getVersionCode()
                    + ",versionName:" + WeiboInfoDB.getVersionName() + ",isDownWeibo:"
                    + WeiboInfoDB.isDownWeibo());
            // If WeiboInfoDB found no package name, Constants.WEIBO_NAME keeps its existing value,
            // and WeiboApiImpl uses that value for its signature checks and intent targets.
            if (null != WeiboInfoDB.getPackageName()) {
                Constants.WEIBO_NAME = WeiboInfoDB.getPackageName();
            }
            weibo = new WeiboApiImpl(context, appKey);
        }
        return weibo;
    }

    /**
     * 用于创建IWeiboAPI对象，并对实例进行初始化工作。
     * @param context
     *        Context
     * @param appKey
     *        注册第三方应用的AppKey
     * @return IWeiboAPI接口的实例
     * */
    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        // Defaults isDownWeibo to true, so sendRequest may offer the download dialog when the
        // client fails verification.
        return createWeiboAPI(context, appKey, true);
    }
}
