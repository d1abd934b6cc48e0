/*
 * Stand-in for the Pangle (Toutiao) ad SDK (an ad service, not rebuilt here; it serves no real ads):
 * loads ads.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);
}
