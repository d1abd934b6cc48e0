/*
 * Stand-in for the Pangle (Toutiao) ad SDK (an ad service, not rebuilt here; it serves no real ads):
 * the SDK's entry. A slot without a code id fails to load; any other loads an ad that, when shown,
 * plays through its listener at once: shown, completed, reward verified with the slot's reward, closed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final String TAG = "TTAdSdk";
    public static final int ERROR_NO_CODE_ID = 40004;
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.d(TAG, "init appId=" + adConfig.appId + " appName=" + adConfig.appName);
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public void requestPermissionIfNecessary(Context context) {
            }

            @Override
            public TTAdNative createAdNative(Context context) {
                return new TTAdNative() {
                    @Override
                    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                        if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                            listener.onError(ERROR_NO_CODE_ID, "no code id");
                            return;
                        }
                        // Loads at once on the caller's thread and never calls
                        // onRewardVideoCached; the SDK answers later, after a network request.
                        listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot));
                    }
                };
            }
        };
    }

    private static class RewardVideoAd implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
            listener.onAdClose();
        }
    }
}
