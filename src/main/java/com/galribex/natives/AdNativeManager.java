/*
 * Runs native ad requests. requestAd replaces the single-thread scheduler and runs FetchConfigTask
 * there; that task loads the configuration, schedules periodic ConfigRefreshTask runs, sends an
 * app report and calls rollover. rollover and the rotate methods choose nextRation and post
 * ShowAdTask to the main thread. There, handle either reports total failure, retries after 5 s
 * when offline, or passes the ration to the adapter, moving on to another ration if the adapter
 * throws. Every task holds the manager through a SoftReference and does nothing once it has been
 * cleared, while nextRation, scheduler and the config manager are shared between the scheduler
 * thread and the main thread.
 */
package com.galribex.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kuaiyou.util.NetworkUtil;
import com.galribex.AdViewTargeting;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.base.AdUtil;
import com.galribex.base.model.Extra;
import com.galribex.base.model.Ration;
import com.galribex.interfaces.AdNativeInterface;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdNativeManager
{
  /**
   * Shared by all instances; FetchConfigTask compares it against a 20-minute window.
   */
  public static long mLastConfigTime = 0L;
  public Context context;
  public AdConfigManager adNativeConfigManager;
  public ScheduledExecutorService scheduler;
  public Extra extra;
  public Ration nextRation;
  public String keyAdView;
  public SoftReference activityReference;
  /**
   * Always between 1 and 10, as clamped by requestAd.
   */
  private int adCount = 1;
  /**
   * Bound to the main looper, so ShowAdTask and handle run on the UI thread whichever thread posts
   * them.
   */
  public final Handler handler;

  private NativeReportManager nativeReportManager = null;

  public AdNativeManager(Activity context, String keyAdView)
  {
    this.context = context;
    this.activityReference = new SoftReference(context);
    this.keyAdView = keyAdView;
    this.nativeReportManager = new NativeReportManager(this);
    this.handler = new Handler(Looper.getMainLooper());
  }

  public int getAdCount() {
    return this.adCount;
  }

  public NativeReportManager getAdNativeReportManager() {
    return this.nativeReportManager;
  }

  public void handle()
  {
    try
    {
      // No ration left: failure is reported once and nothing is retried.
      if (this.nextRation == null) {
        AdUtil.logDebug("nextRation is null!");
        if (this.nativeReportManager != null) {
          this.nativeReportManager.notifyFailedAd("All_AD_FAILED");
        }
      }
      else if (!NetworkUtil.isNetworkAvailable(this.context)) {
        AdUtil.logInfo("network is unavailable");
        // The retry goes through PriorityRotateTask, which calls rotatePriAd and so takes the next
        // ration from getRollover.
        this.scheduler.schedule(new PriorityRotateTask(this), 5L, TimeUnit.SECONDS);
      }
      else {
        AdUtil.logDebug(String.format("Showing ad:\nname: %s", new Object[] { this.nextRation.name }));
        AdViewAdapter.handleNative(this, this.nextRation);
      }
    } catch (Throwable t) {
      AdUtil.logError("Caught an exception in adapter:", t);
      // Any throwable from the adapter moves on to the ration returned by getRation.
      rollover();
    }
  }

  public void notifyRequest(Ration ration) {
    this.nativeReportManager.notifyRequest(ration);
  }

  public void requestAd()
  {
    requestAd(1);
  }

  public void requestAd(int count) {
    // at least one and at most ten ads per request
    if (count <= 0)
      count = 1;
    // For example, 0 becomes 1, 25 becomes 10 and 3 stays 3.
    this.adCount = (count > 10 ? 10 : count);

    if (this.scheduler != null) {
      // Cancels the pending refreshes and retries of any earlier request, so only one schedule
      // chain is active.
      this.scheduler.shutdownNow();
    }
    this.scheduler = Executors.newScheduledThreadPool(1);
    this.scheduler.schedule(new FetchConfigTask(this, this.keyAdView), 0L, TimeUnit.SECONDS);
  }

  public void rollover() {
    AdUtil.logInfo("Rotating Ad");
    this.nextRation = this.adNativeConfigManager.getRation();
    this.handler.post(new ShowAdTask(this));
  }

  public void rotateAd() {
    this.nextRation = this.adNativeConfigManager.getRollover();
    this.handler.post(new ShowAdTask(this));
  }

  public void rotatePriAd() {
    AdUtil.logInfo("Rotating Pri Ad");
    this.nextRation = this.adNativeConfigManager.getRollover();
    this.handler.post(new ShowAdTask(this));
  }

  public void rotateThreadedPri() {
    // Creates the scheduler on demand when requestAd has not yet made one.
    if (this.scheduler == null) {
      this.scheduler = Executors.newScheduledThreadPool(1);
    }

    this.scheduler.schedule(new PriorityRotateTask(this), 0L, TimeUnit.SECONDS);
  }

  public void setAdNativeInterface(AdNativeInterface adNativeInterface)
  {
    this.nativeReportManager.setNativeInterface(adNativeInterface);
  }

  final class FetchConfigTask
  implements Runnable
  {
    /**
     * Strong link to the enclosing manager. requestAd passes `this`, so it is the same object the
     * soft reference points to.
     */
    private AdNativeManager outerManager = AdNativeManager.this;
    private SoftReference managerReference;
    private String keyAdView;

    public FetchConfigTask(AdNativeManager manager, String keyAdView)
    {
      this.managerReference = new SoftReference(manager);
      this.keyAdView = keyAdView;
    }

    public final void run()
    {
      AdNativeManager manager = (AdNativeManager)this.managerReference
        .get();

      if (manager != null) if (manager.context != null)
      {
        // Built once with the application context and reused by later requests.
        if (manager.adNativeConfigManager == null)
          manager.adNativeConfigManager = new AdConfigManager(
            new SoftReference(manager.context.getApplicationContext()), this.keyAdView);

        manager.adNativeConfigManager.getInternetConfig(2);

        if (outerManager.nativeReportManager == null) {
          outerManager.nativeReportManager = new NativeReportManager(manager);
        }
        manager.extra = manager.adNativeConfigManager.getExtra();
        // A missing configuration is reported only to the callback: no ad is shown and no refresh
        // is scheduled.
        if (manager.extra == null) {
          if (this.outerManager.nativeReportManager.getNativeInterface() != null) {
            this.outerManager.nativeReportManager.getNativeInterface().onFailedReceivedAd("GET_CONFIG_FAILED");
          }
        }
        else {
          // refresh the configuration after its expiry time, or after 10 seconds if the cached one is still fresh
          if ((AdViewTargeting.getUpdateMode() == AdViewTargeting.UpdateMode.EVERYTIME) || 
            (System.currentTimeMillis() - AdNativeManager.mLastConfigTime >= 1200000L))
          {
            AdNativeManager.ConfigRefreshTask configRefreshTask = new AdNativeManager.ConfigRefreshTask(
              manager);

            // Runs on the manager's scheduler, so a later requestAd cancels it.
            manager.scheduler
              .schedule(
              configRefreshTask, 
              AdConfigManager.getConfigExpiereTimeout(), 
              TimeUnit.SECONDS);
          }
          else {
            manager.scheduler
              .schedule(
              new AdNativeManager.ConfigRefreshTask(manager), 10, 
              TimeUnit.SECONDS);
          }

          this.outerManager.nativeReportManager.appReport(this.keyAdView, AdUtil.appReportType);

          // Chooses the first ration and posts it to the main thread for display.
          manager.rollover();
        }
      }
    }
  }

  static final class ShowAdTask
  implements Runnable
  {
    private SoftReference managerReference;

    public ShowAdTask(AdNativeManager adViewManager)
    {
      this.managerReference = new SoftReference(adViewManager);
    }

    public final void run() {
      AdNativeManager manager = (AdNativeManager)this.managerReference
        .get();
      if (manager != null)
        manager.handle();
    }
  }

  static final class PriorityRotateTask
  implements Runnable
  {
    private SoftReference managerReference;

    public PriorityRotateTask(AdNativeManager manager)
    {
      this.managerReference = new SoftReference(manager);
    }

    public final void run()
    {
      AdNativeManager manager = (AdNativeManager)this.managerReference
        .get();
      if (manager != null)
        manager.rotatePriAd();
    }
  }

  /**
   * Reloads the server configuration and then schedules itself again, so it repeats every expiry
   * timeout until the scheduler is shut down or the manager is collected.
   */
  static final class ConfigRefreshTask
  implements Runnable
  {
    private SoftReference managerReference;

    public ConfigRefreshTask(AdNativeManager manager)
    {
      this.managerReference = new SoftReference(manager);
    }

    public final void run() {
      AdNativeManager manager = (AdNativeManager)this.managerReference.get();
      if (manager != null) {
        if (manager.adNativeConfigManager != null) {
          AdUtil.logInfo("GetConfigFromServer");
          manager.adNativeConfigManager
            .parseConfigurationOnOrOff(
            manager.adNativeConfigManager.getServerConfig(), 1);
        }
        // The next run is scheduled even when no config manager exists yet.
        manager.scheduler
          .schedule(new ConfigRefreshTask(manager), 
          AdConfigManager.getConfigExpiereTimeout(), 
          TimeUnit.SECONDS);
      }
    }
  }
}
