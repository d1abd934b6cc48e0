/*
 * Runs WeChat login in two launches of the same activity. A plain launch sends an auth request and
 * finishes. When WeChat starts the activity again with the result, handleIntent hands it to
 * onResp, which tells the game "wxloginSuccess#<code>" or "wxloginFail#<errCode>" through
 * sendToJS. The static api is set by IniWeXinAuthInfo, and the pay activity reuses registerApp and
 * sendToGame.
 */
package com.galberio.gamemaker.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galberio.gamemaker.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：游戏启动时发出授权请求，微信带着结果再次启动它时把结果告诉游戏
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    public static final String APP_ID = "wx0000000000000000";
    private static IWXAPI api;

    public static void IniWeXinAuthInfo() {
        api = registerApp();
    }

    /** 创建微信API对象并注册本应用 */
    static IWXAPI registerApp() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(MainActivity.self, APP_ID, true);
        wxapi.registerApp(APP_ID);
        return wxapi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True means this launch carries WeChat's reply, which has already gone to onResp, and
        // onResp finishes the activity itself.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "gamemaker";
        // No reply will come for a request that could not be sent, so the failure is reported to
        // the game at once with the send-failed code.
        if (!api.sendReq(req)) {
            sendToGame("wxloginFail#" + BaseResp.ErrCode.ERR_SENT_FAILED);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp errCode=" + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendToGame("wxloginSuccess#" + ((SendAuth.Resp) resp).code);
        } else {
            sendToGame("wxloginFail#" + resp.errCode);
        }
        finish();
    }

    static void sendToGame(String message) {
        MainActivity.self.nativeAndroid.callExternalInterface("sendToJS", message);
    }
}
