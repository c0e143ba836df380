/*
 * Builds a splash ad request, starts it, and passes the controller's present, dismiss and click
 * events on to an optional app listener. The Builder collects identifiers and options and hands
 * them all to the constructor. The constructor requires a material-check listener and fills an
 * AdRequest. It reports stats, wraps the request in a SplashAdController with this object as its
 * event listener, and then either loads the ad or calls onMaterialCheck at once. Callers later
 * show the ad with splash() and read the stored jump intent back through getJumpIntent.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galvevio.sax.mob.stats.AdStatsReporter;
import cn.com.galvevio.sax.mob.request.AdRequestFactory;
import cn.com.galvevio.sax.mob.common.util.AppLogger;

import java.util.Map;

public class SaxMobSplashAd implements
        SplashAdController.SplashAdEventListener {
    /**
     * Assigned in the constructor before any load starts, and never replaced, so every delegating
     * method below can use it without a null check.
     */
    private SplashAdController mSplashAdImpl;
    private SaxMobSplashAdListener mSaxMobSplashAdListener;
    private SplashModel mSplashModel;
    /**
     * Stored as given; stays null if the Builder never called setJumpIntent.
     */
    private Intent mJumpIntent;

    
    /**
     * Every field starts as null except isRequestAd, which starts true. build() passes the values
     * through unchanged, so a Builder with no ICheckIsMaterialExistListener makes build() throw.
     */
    public static class Builder{
    	 private String adunitId;
         private SplashModel splashModel;
         private Map<String, String> ext;
         private String did;
         private String device_id;
         private String version;
         private String lDid;
         private String imei;
         private Context context;
         private Intent jumpIntent;
         private ICheckIsMaterialExistListener listener;
         private OnStopTimerListenter onStopTimerListenter;
         private  boolean isRequestAd= true;
         
         public Builder(Context context){
        	 this.context =context;
         }
         
         public SaxMobSplashAd.Builder setAdunitId(String adunitId){
			this.adunitId=adunitId;
			return this;
         }
         
         public SaxMobSplashAd.Builder setSplashModel(SplashModel splashModel){
			this.splashModel=splashModel;
			return this;
         }
 
         public SaxMobSplashAd.Builder setExt(Map<String, String> ext){
			this.ext=ext;
			return this;
         }

         public SaxMobSplashAd.Builder setDid(String did){
 			this.did=did;
 			return this;
         }
         
         public SaxMobSplashAd.Builder setDeviceId(String device_id){
 			this.device_id=device_id;
 			return this;
         }

         public SaxMobSplashAd.Builder setAppVersion(String version){
 			this.version=version;
 			return this;
         }
         
         public SaxMobSplashAd.Builder setlDid(String lDid){
 			this.lDid=lDid;
 			return this;
         }
         
         public SaxMobSplashAd.Builder setImei(String imei){
 			this.imei=imei;
 			return this;
         }
         
         public SaxMobSplashAd.Builder setJumpIntent(Intent jumpIntent){
 			this.jumpIntent=jumpIntent;
 			return this;
         }
         /**必须设置，否则构造时抛出异常*/
         public SaxMobSplashAd.Builder setICheckIsMaterialExistListener(ICheckIsMaterialExistListener listener){
			this.listener=listener;
			return this;
         }
         public SaxMobSplashAd.Builder setOnStopTimerListenter(OnStopTimerListenter onStopTimerListenter){
			this.onStopTimerListenter=onStopTimerListenter;
			return this;
         }
         public SaxMobSplashAd.Builder setIsRequestAd(boolean isRequestAd){
			this.isRequestAd=isRequestAd;
			return this;
         }
         
         /**
          * The constructor takes device_id before did, and version lands in the appVersion
          * parameter, so keep this argument order in step with the constructor signature.
          */
         public SaxMobSplashAd build(){
        	return new SaxMobSplashAd(context, adunitId, splashModel, jumpIntent, listener, onStopTimerListenter, isRequestAd, device_id, did, version, ext, imei, lDid);
         }
         
         
    }
    
	
    /**
     * 构造时即创建广告请求；isRequestAd为false时不请求广告，直接回调listener
     */
    public SaxMobSplashAd(Context context,String adunitId, SplashModel splashModel,Intent jumpIntent,ICheckIsMaterialExistListener listener,OnStopTimerListenter onStopTimerListenter, boolean isRequestAd,String device_id,String did,String appVersion,Map<String, String> ext, String imei, String lDid) {
		
        mSplashModel = splashModel;
        mJumpIntent = jumpIntent;
        // The check runs before any request object or stats report is created, so a missing
        // listener leaves nothing half set up.
        if(listener ==null){
        	throw new RuntimeException("请设置ICheckIsMaterialExistListener！");
        }
        AdRequest adreq = AdRequestFactory.create(context,
                "splashad",listener,onStopTimerListenter);
        adreq.setAdunitId(adunitId);
        adreq.setDeviceId(device_id);
        adreq.setDid(did);
        adreq.setAppVersion(appVersion);
        adreq.setExt(ext);
        adreq.setImei(imei);
        adreq.setLDid(lDid);
        // The time is taken here at construction, not when loadAd runs, so it is set even when no
        // load follows.
        adreq.setRequestTime(System.currentTimeMillis());
        
        // Stats are reported on every construction, including when isRequestAd is false and no ad
        // is loaded.
        new AdStatsReporter(context, adunitId).report();

        // The controller is built before the load starts or the listener is called, so
        // mSplashAdImpl is already set if those calls lead back into this object.
        mSplashAdImpl = new SplashAdController(adreq, this);
        
        if (isRequestAd) {
            adreq.loadAd();
        } else {
        	// With isRequestAd false no network load happens, and the caller is told straight away
        	// through onMaterialCheck.
        	listener.onMaterialCheck();
        }
	}

    public void splash(Context context,View parentView,long dt){
    	// The cast needs parentView to be a ViewGroup, otherwise it throws ClassCastException; dt
    	// is forwarded unchanged.
    	mSplashAdImpl.show(context,(ViewGroup)parentView,dt);
    }
    
    public void splash(Context context,View parentView) {
    	// Same as the three-argument form with dt set to 0.
    	splash(context,parentView,0);
    }

    public Intent getJumpIntent(){
    	return this.mJumpIntent;
    }
    
    public void setTesting(boolean testing) {
        mSplashAdImpl.setTesting(testing);
    }

    public void setTestingAdUrl(String testingAdUrl) {
        mSplashAdImpl.setTestingAdUrl(testingAdUrl);
    }

    /**
     * 设置浏览器关闭按钮图标
     * @param redID
     */
    public void setBrowserCloseButtonResId(int redID) {
        mSplashAdImpl.setBrowserCloseButtonResId(redID);
    }

    public void setCustomBrowserIntent(Intent customBrowserIntent) {
        mSplashAdImpl.setCustomBrowserIntent(customBrowserIntent);
    }

    /**
     * This may stay null. The Inner callbacks then only log, and a click is still handled by the controller.
     */
    public void setSaxMobSplashAdListener(
            SaxMobSplashAdListener splashAdListener) {
        this.mSaxMobSplashAdListener = splashAdListener;
    }

    @Override
    public void onSplashAdPresentInner() {
        AppLogger.debug("on present ");
        // The null check lets events arrive before setSaxMobSplashAdListener is called, or when it
        // is never called.
        if (mSaxMobSplashAdListener != null) {
            mSaxMobSplashAdListener.onSplashAdPresent();
        }
    }
    

    @Override
    public void onSplashAdDismissInner() {
        AppLogger.debug("on dismiss ");
        if (mSaxMobSplashAdListener != null) {
            mSaxMobSplashAdListener.onSplashAdDismiss();
        }
    }

    @Override
    public void onSplashAdClickedInner() {
        AppLogger.debug("on onClicked ");
        if (mSaxMobSplashAdListener != null) {
            mSaxMobSplashAdListener.onSplashAdClicked();
        }
        // The controller handles the click whether or not a listener is set.
        mSplashAdImpl.onAdClicked();
    }

    public enum SplashModel {
        EMBEDLOGO, FULLSCREEN
    }
    
    /**
     * The constructor throws if this listener is null. When isRequestAd is false, it gets
     * onMaterialCheck directly from the constructor.
     */
    public interface ICheckIsMaterialExistListener{
    	public void onMaterialCheck();
    	public void onMaterialReady();
    }
    
    public interface OnStopTimerListenter{
    	public void onStopTimer();
    }

    public interface SaxMobSplashAdListener {
        /**
         * 广告展示成功
         */
        public void onSplashAdPresent();

        /**
         * 广告关闭
         */
        public void onSplashAdDismiss();

        /**
         * 广告被点击
         */
        public void onSplashAdClicked();
    }

}
