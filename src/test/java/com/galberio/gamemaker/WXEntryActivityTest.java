/*
 * Tests the WeChat login and pay paths: with WeChat missing, the app answers the game with an
 * error code at once. With WeChat installed, the answer arrives later, when WeChat starts a
 * handler activity whose intent carries the response.
 */
package com.galberio.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.galberio.gamemaker.wxapi.WXEntryActivity;
import com.galberio.gamemaker.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Holds every field a pay request needs, so only the absence of WeChat can make that request
     * fail.
     */
    private static final String PAY_JSON = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";

    /** WeChat answers by starting the handler activity again with its answer in the intent. */
    private static Activity answer(Class<? extends Activity> handler, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into a bundle in the SDK's own format, which the handler reads
        // back from its intent.
        resp.toBundle(bundle);
        Intent intent = new Intent().putExtras(bundle);
        return Robolectric.buildActivity(handler, intent).setup().get();
    }

    private static void installWeChat(Activity activity) {
        PackageInfo weChat = new PackageInfo();
        // Once the package manager lists this package, the app treats WeChat as installed.
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void withoutWeChatLoginAndPayFailToSendAndBadPayJsonFails() {
        MainActivity activity = Phone.start();
        Phone.send(activity, "wxlogin");
        // Without WeChat, login and pay each fail with code -3.
        assertEquals("sendToJS: wxloginFail#-3", Phone.lastSent(activity));
        Phone.send(activity, "wxpay#" + PAY_JSON);
        assertEquals("sendToJS: wxpayFail#-3", Phone.lastSent(activity));
        Phone.send(activity, "wxpay#oops");
        // Text that isn't JSON fails with -1 instead.
        assertEquals("sendToJS: wxpayFail#-1", Phone.lastSent(activity));
        // The app still started its own pay activity with the raw text, which Phone recorded in
        // launched.
        assertEquals("oops", Phone.launched.get(Phone.launched.size() - 1).getStringExtra("payJson"));
    }

    @Test
    public void weChatsLoginAnswerGivesTheCodeToTheGame() {
        MainActivity activity = Phone.start();
        installWeChat(activity);
        int sent = activity.nativeAndroid.sentToGame.size();
        Phone.send(activity, "wxlogin");
        // While the login waits for WeChat's answer, nothing new is sent to the game.
        assertEquals(sent, activity.nativeAndroid.sentToGame.size());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        Activity handler = answer(WXEntryActivity.class, resp);
        assertEquals("sendToJS: wxloginSuccess#abc", Phone.lastSent(activity));
        // The handler finishes once it has passed the answer on.
        assertTrue(handler.isFinishing());
    }

    @Test
    public void weChatsPayAnswerTellsTheGameTheErrorCode() {
        MainActivity activity = Phone.start();
        installWeChat(activity);
        Phone.send(activity, "wxpay#" + PAY_JSON);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, resp);
        // A cancel by the user reaches the game as wxpayFail#-2.
        assertEquals("sendToJS: wxpayFail#-2", Phone.lastSent(activity));
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answer(WXPayEntryActivity.class, resp);
        // Success carries no code, unlike each failure.
        assertEquals("sendToJS: wxpaySuccess", Phone.lastSent(activity));
    }
}
