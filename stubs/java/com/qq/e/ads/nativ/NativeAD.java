// Stand-in for the GDT ad SDK (com.qq.e, older API): the vendor SDK can't be had. Every request is
// filled with plain ads of its own (no ad server), as many as asked for, handed to the listener on
// the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new PlainAd());
            listener.onADLoaded(ads);
        });
    }

    /** The stand-in's own ad: a title and a line of text, no pictures, not an app to install. */
    private static final class PlainAd implements NativeADDataRef {
        @Override
        public String getTitle() {
            return "广告";
        }

        @Override
        public String getDesc() {
            return "广告内容";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public int getAPPStatus() {
            return 0;
        }
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, int errorCode);
    }
}
