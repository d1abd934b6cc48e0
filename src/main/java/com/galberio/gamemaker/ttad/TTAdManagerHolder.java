/*
 * Starts the ad SDK at most once per process and hands out its ad manager. get only asks the SDK
 * for the manager and does no setup itself, so callers depend on init having run first.
 */
package com.galberio.gamemaker.ttad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Sets the ad SDK up once and gives its ad manager.
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    private static final String APP_ID = "0000000";
    private static final String APP_NAME = "gamemaker";
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // sInit is set only after TTAdSdk.init returns, so an init that throws leaves it false and
        // the next call tries again.
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(APP_ID)
                    .appName(APP_NAME)
                    .build());
            sInit = true;
            Log.d(TAG, "ad SDK init");
        }
    }
}
