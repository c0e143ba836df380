/*
 * Builds an AdRequest for an ad type by passing the context, type, material listener and
 * stop-timer listener straight to AdRequest.create; the caller sets unit and device fields
 * afterwards.
 */
package cn.com.galvevio.sax.mob.request;

import android.content.Context;

import cn.com.galvevio.sax.mob.AdRequest;
import cn.com.galvevio.sax.mob.SaxMobSplashAd;

/** Makes the request for an ad type ("splashad"). */
public class AdRequestFactory {
    public static AdRequest create(Context context, String adType,
                                   SaxMobSplashAd.ICheckIsMaterialExistListener listener,
                                   SaxMobSplashAd.OnStopTimerListenter stopTimerListener) {
        return AdRequest.create(context, adType, listener, stopTimerListener);
    }
}
