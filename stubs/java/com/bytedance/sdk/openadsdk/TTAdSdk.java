// Stand-in for the splash-ad SDK's entry point, used by the app's TTAdManagerHolder.get().
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
