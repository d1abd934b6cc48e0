/*
 * Stand-in for the XG push SDK (a push service, not rebuilt here): registering answers at once with
 * a device token derived from the access id and the app's package name.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;

public class XGPushManager {
    private static final String TAG = "XGPushManager";

    /**
     * Calls back before returning; the SDK answers later.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((XGPushConfig.accessId + ":" + context.getPackageName()).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            Log.d(TAG, "registerPush debug=" + XGPushConfig.debug + " token=" + token);
            callback.onSuccess(token.toString(), 0);
        } catch (Exception e) {
            callback.onFail(null, -1, e.toString());
        }
    }
}
