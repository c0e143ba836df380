package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * One splash-ad request and what it was asked with. There is no ad server to ask (a plain
 * stand-in for the ad network): the only material is what the host hands in (setMaterialUrl), so
 * loading reports to the material listener, on the main thread, whether it exists.
 */
public class AdRequest {
    private static volatile String sMaterialUrl;
    private final Context context;
    private final String adType;
    private final SaxMobSplashAd.ICheckIsMaterialExistListener materialListener;
    private final SaxMobSplashAd.OnStopTimerListenter stopTimerListener;
    private String adunitId;
    private String deviceId;
    private String did;
    private String appVersion;
    private Map<String, String> ext;
    private String imei;
    private String lDid;
    private long requestTime;

    public static AdRequest create(Context context, String adType,
                                   SaxMobSplashAd.ICheckIsMaterialExistListener materialListener,
                                   SaxMobSplashAd.OnStopTimerListenter stopTimerListener) {
        return new AdRequest(context, adType, materialListener, stopTimerListener);
    }

    private AdRequest(Context context, String adType, SaxMobSplashAd.ICheckIsMaterialExistListener materialListener,
              SaxMobSplashAd.OnStopTimerListenter stopTimerListener) {
        this.context = context;
        this.adType = adType;
        this.materialListener = materialListener;
        this.stopTimerListener = stopTimerListener;
    }

    public void setAdunitId(String adunitId) {
        this.adunitId = adunitId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLDid(String lDid) {
        this.lDid = lDid;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getAdunitId() {
        return adunitId;
    }

    /** The image the ad network holds for every unit, as a URL; null: none. */
    public static void setMaterialUrl(String url) {
        sMaterialUrl = url;
    }

    public static String getMaterialUrl() {
        return sMaterialUrl;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sMaterialUrl != null) {
                    materialListener.onMaterialReady();
                } else {
                    materialListener.onMaterialCheck();
                }
            }
        });
    }
}
