// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the vendor SDK can't be had.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    UNKNOWN, PRELOAD, LOAD
}
