package com.dorletec.watermarkdownload;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the ad SDK's manager.
 */
public class TTAdManagerHolder {

    public static TTAdManager get() {
        // Nothing is cached here; every call asks TTAdSdk.
        return TTAdSdk.getAdManager();
    }
}
