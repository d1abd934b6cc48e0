/*
 * Stand-in for the Pangle (Toutiao) ad SDK (an ad service, not rebuilt here; it serves no real ads):
 * the SDK's ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
