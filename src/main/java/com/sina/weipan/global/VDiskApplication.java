/*
 * Application subclass used as a process-wide singleton: getInstance builds it on demand on top of
 * BaseApp's context and runs onCreate once. It holds shared UI state such as the current browse
 * path, passcode flags, fan list and ad and sign-in entries. It tracks activities so that exit can
 * finish them. onCreate sets up analytics, the report service and the image loader, then installs
 * the instance as the default crash handler, which logs the crash and ends the process.
 */
package com.sina.weipan.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.ixsalix.log.Logger;
import com.ixsalix.log.ReportUtil;
import com.ixsalix.net.VDiskAPI;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class VDiskApplication extends Application implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = VDiskApplication.class.getSimpleName();
	@SuppressWarnings("unchecked")
	private ArrayList<SoftReference<Activity>> activityList = new ArrayList<SoftReference<Activity>>();
	private static VDiskApplication application;
	private String mCurrentPath = "/";
	public int mType;
	public VDiskAPI.Ad mVDiskTaskInfo;
	public boolean mPasscodeLockUnlocked;
	public boolean mBasePasscodeLockUnlocked = true;
	
	public static ArrayList<FansInfo> sFansList = new ArrayList<FansInfo>();
	public String mShareFriendUnReadedTotal; // 分享好友新消息数目
	public static VDiskAPI.SinaNativeAdConfigEntry sSinaNativeAdConfigEntry = null;
	public VDiskAPI.SignInEntry signInEntry = null;
	
	public static long sTotalFansNum;
	/**
	 * Strong references, drained by exit from the most recently added entry backwards.
	 */
	public static LinkedList<Activity> sHotfileActivityList = new LinkedList<Activity>();
	
	public static VDiskApplication getInstance()
	{
		if (application == null)
		{
			// The process's one Application is VDiskApp: this instance works on its context and
			// sets up what the older screens need.
			application = new VDiskApplication();
			// The base context must be attached before onCreate, because onCreate passes
			// getApplicationContext() to the image loader and the report setup.
			application.attachBaseContext(BaseApp.getInstance());
			application.onCreate();
		}
		return application;
	}

	public VDiskApplication()
	{
	}

	public void addActivity(Activity activity)
	{
		activityList.add(new SoftReference<Activity>(activity));
	}

	public void removeActivity(Activity activity)
	{
	}

	public void exit()
	{
		try
		{
			for (SoftReference<Activity> activity : activityList)
			{
				// the reference may already have been cleared by the GC
				Activity act = activity.get();
				if (act != null)
				{
					act.finish();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Each activity is removed as it is finished, so a second exit call finds this list empty.
		while (!sHotfileActivityList.isEmpty())
		{
			Activity act = sHotfileActivityList.removeLast();
			act.finish();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Umeng.setConfig();
		ReportUtil.startService();
		initImageLoader(getApplicationContext());
		// From here on, any uncaught throwable on any thread ends in uncaughtException, which
		// terminates the process.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public String getCurrentPathName(Context context)
	{
		if (context == null)
			return "";
		// The result is the home-directory label followed by the stored path, so with the default
		// "/" it is the label plus "/".
		return String.format("%s%s", context.getResources().getString(R.string.vdisk_home_dir), mCurrentPath);
	}

	public void setCurrentPath(String path)
	{
		// The stored value is whatever Utils.removePathLastSlice returns, so getCurrentPath need
		// not equal the argument passed here.
		mCurrentPath = Utils.removePathLastSlice(path);
	}
	
	public String getCurrentPath()
	{
		return mCurrentPath;
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Logger.d(TAG, "onLowMemory");
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		e.printStackTrace();
		// 自定崩溃日志
		MobclickAgent.reportError(getApplicationContext(), e);
		StringBuilder sb = new StringBuilder();
		// Log text is the exception line followed by one line per stack frame, each ending in a
		// newline and a tab.
		sb.append(e.toString() + "\n\t");
		StackTraceElement[] ss = e.getStackTrace();
		for (StackTraceElement s : ss)
		{
			sb.append(s.toString() + "\n\t");
		}

		Logger.writeToFile(sb.toString());
		Umeng.onKillProcess(this);
		// The process exits right after the Umeng kill hook, so the platform's own crash handling
		// is never reached.
		System.exit(0);
	}
	
	public static void initImageLoader(Context context) 
	{
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024) // 50 Mb
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs() // Remove for release app
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
