// Stand-in for the splash-ad SDK's AdSlot (ad request settings), used by SplashActivity.loadSplashAd.
// The stand-in never serves an ad, so the settings are accepted and not kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private AdSlot() {
    }

    public static class Builder {
        /**
         * Settings are dropped, unlike the SDK, whose builder keeps them for the ad request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
