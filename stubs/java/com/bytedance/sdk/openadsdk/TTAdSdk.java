// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the vendor SDK can't be had. Hands out the one ad manager.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
