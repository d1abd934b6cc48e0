/*
 * Stand-in for the WeChat open SDK (a sign-in and payment service, not rebuilt here):
 * makes the API object. Requests go out only when WeChat (com.tencent.mm) is installed, and nothing
 * answers them here: an answer comes only in an intent that a caller hands the handler activity.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Ignores id; true only when WeChat is installed.
                return isWXAppInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra(BaseResp.KEY_TYPE, 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    resp = new SendAuth.Resp();
                } else if (type == PayResp.TYPE) {
                    resp = new PayResp();
                } else {
                    return false;
                }
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // This only logs, where the SDK hands the request to WeChat.
                boolean sent = isWXAppInstalled();
                Log.d(TAG, "sendReq " + req.getClass().getSimpleName() + " appId=" + appId + " sent=" + sent);
                return sent;
            }

            private boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
