/*
 * Runs WeChat payment the same way as the login activity. A plain launch builds a PayReq from the
 * JSON in the payJson extra, sends it and finishes. The later launch from WeChat goes through
 * handleIntent to onResp, which tells the game "wxpaySuccess" or "wxpayFail#<errCode>". The static
 * api comes from IniWeXinPayInfo, which uses the login activity's registration.
 */
package com.galberio.gamemaker.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：游戏启动时按payJson发出支付请求，微信带着结果再次启动它时把结果告诉游戏
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private static IWXAPI api;

    public static void IniWeXinPayInfo() {
        api = WXEntryActivity.registerApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        try {
            // All seven keys must be present, because getString throws JSONException on a missing
            // key. That lands in the catch, which reports wxpayFail with the common error code
            // instead of sending a half-filled request.
            JSONObject json = new JSONObject(getIntent().getStringExtra("payJson"));
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // A request that could not be sent gets no reply from WeChat, so the failure is
            // reported here.
            if (!api.sendReq(req)) {
                WXEntryActivity.sendToGame("wxpayFail#" + BaseResp.ErrCode.ERR_SENT_FAILED);
            }
        } catch (JSONException e) {
            Log.d(TAG, "payJson error " + e);
            WXEntryActivity.sendToGame("wxpayFail#" + BaseResp.ErrCode.ERR_COMM);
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
            WXEntryActivity.sendToGame("wxpaySuccess");
        } else {
            WXEntryActivity.sendToGame("wxpayFail#" + resp.errCode);
        }
        finish();
    }
}
