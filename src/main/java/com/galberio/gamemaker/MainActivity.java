/*
 * Runs a full-screen Egret game in this one activity and serves as the native end of a string
 * message bridge. The game's JavaScript sends commands through the "sendToNative" interface,
 * setExternalInterfaces dispatches them by prefix, and replies go back as strings through
 * "sendToJS". onCreate prepares the window, clears caches, registers for push, initialises the ad
 * SDK and then calls startEgret, which configures the runtime, loads _gameUrl and may overlay a
 * splash logo. A requested resource zip is downloaded on a worker thread, extracted under the
 * preload directory, and then a Handler message restarts the runtime on the UI thread.
 */
package com.galberio.gamemaker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galberio.gamemaker.ttad.TTAdManagerHolder;
import com.galberio.gamemaker.wxapi.WXEntryActivity;
import com.galberio.gamemaker.wxapi.WXPayEntryActivity;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * Holds one Egret runtime at a time in nativeAndroid. Every bridge reply, ad result and lifecycle
 * call goes through that field, so it must be set by startEgret before any of them runs.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate so anonymous callbacks and static helpers can reach the live activity for
     * toasts, intents and system services.
     */
    public static MainActivity self;
    private final String TAG = "GameMaker";
    /**
     * Page loaded by the runtime. It is also the source of the per-game subfolder that loadGameRes
     * builds with getFileDirByUrl.
     */
    private String _gameUrl = "http://game.example/h5_local/index.html";
    /**
     * Filled by the "downloadGameZip:" command just before loadGameRes reads it on the download
     * thread.
     */
    private String _zipUrl = "";
    /**
     * Appended to getSDPath() to form the runtime's preload directory, which is also the root for
     * downloaded zips and the folder removed by "delPreloadFolder".
     */
    private String _preloadPath = "/p15/";
    private ImageView logoView;

    private String ACCESS_ID = "0000000000";
    private String ACCESS_KEY = "YOUR_ACCESS_KEY";

    /**
     * When true, onCreate wipes both cache directories on every launch before the runtime starts.
     */
    private boolean isSmallPackage = true;

    FrameLayout frameLayout;
    TTAdNative mTTAdNative;
    TTRewardVideoAd mttRewardVideoAd;
    /**
     * Makes the "downloading" toast appear once per download. onIdle clears it and the first
     * onDownloadActive sets it.
     */
    boolean mHasShowDownloadActive;

    private String deviceToken;

    /**
     * Guards every analytics call; the flag only becomes true after the game sends "toutiaoInit#".
     */
    private boolean toutiaoHaveInit = false;

    public EgretNativeAndroid nativeAndroid;
    /**
     * Full-screen immersive flags, reapplied whenever focus returns or the system bar reappears,
     * so both places must use this same mask.
     */
    private int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        AndroidApi.IniAndroidApi(this, MainActivity.class);
        // Created here, before startEgret runs, so the bridge callbacks and the download thread
        // can post to it; only msg.what is read, never msg.obj.
        handler = new Handler (){
            public void handleMessage (Message msg) {//此方法在ui线程运行
                if(msg.what == 1)
                {
                    restartEgret();
                }
                else if(msg.what == 2)
                {
                    // what == 2 sends the same back-key event to the game that onKeyDown sends
                    // directly.
                    nativeAndroid.callExternalInterface("sendToJS", "OnBackKeyDown");
                }
            }
        };

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //隐藏虚拟按键
        hideBottomUIMenu();

        //如果是小包模式，清除APP缓存
        if(isSmallPackage)
        {
            // Runs before the runtime starts, so nothing from this launch is deleted.
            freeAllCache();
        }

        //开启信鸽日志
        XGPushConfig.enableDebug(this, true);
        //设置access_id
        XGPushConfig.setAccessId(this, Tools.str2long(ACCESS_ID));
        //设置access_key
        XGPushConfig.setAccessKey(this, ACCESS_KEY);

        // 注册接口
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d(TAG,"注册成功，设备token为：" + data);
                // The token is only kept here. It reaches the game later, when the game asks with
                // "getXGDeviceToken"; if registration has not succeeded yet, that request gets no
                // reply.
                deviceToken = (String)data;
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d(TAG,"注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        //1、初始化
        TTAdManagerHolder.init(this);

        //开始Egret
        startEgret();
    }

    /**
     * Back presses are not handled natively. They are forwarded to the game as "OnBackKeyDown",
     * and returning true consumes the event so the activity stays open; other keys get default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "按下了back键");
            nativeAndroid.callExternalInterface("sendToJS", "OnBackKeyDown");
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Scans every installed package for the exact name com.tencent.mm; it returns false if the
     * list is null or no entry matches.
     */
    public static boolean isWxInstall(Context context){

        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                if(pinfo.get(i).packageName.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads one rewarded video and shows it as soon as it arrives, reporting the outcome to the
     * game as strings. A load or playback error sends "adPlayFail#1", an unverified reward sends
     * "adPlayFail#2", a verified reward sends "adPlayFinish", and closing the ad sends
     * "adPlayEnd".
     */
    private void loadAd(final String mediaExtra, final String userID, final String codeId, final String rewardName, final int rewardAmount) {
        // Runs on each call before the native ad object is created; mTTAdNative itself is created
        // once and reused for later ads.
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        if (mTTAdNative == null) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        }
        //创建广告请求参数AdSlot
        Toast.makeText(self, "准备下载并播放广告rewardName=" + rewardName + ",rewardAmount=" + rewardAmount, Toast.LENGTH_LONG).show();

        Log.d(TAG, "准备拉起广告userId=" + userID + ",codeId=" + codeId + ",rewardName=" + rewardName + ",rewardAmount=" + rewardAmount);
        // Every value from the "playTTad#" command is passed into the slot unchanged. Only the
        // image size, deep-link support and horizontal orientation are fixed here.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)   //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1280, 720)
                .setRewardName(rewardName)  //奖励的名称
                .setRewardAmount(rewardAmount)   //奖励的数量
                .setUserID(userID)//用户id
                .setMediaExtra(mediaExtra) //附加参数
                .setOrientation(TTAdConstant.HORIZONTAL) //期望视频的播放方向
                .build();

        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
                // Error code 1 covers both a failed load and the onVideoError playback failure, so
                // the game cannot tell them apart.
                notifyAdPlayFail(1);
            }

            //广告加载回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The field is set only so the listeners can be attached; it is cleared again
                // right after showRewardVideoAd.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Sent whenever the ad closes, whatever the reward result, so the game may
                        // get adPlayEnd together with adPlayFinish or adPlayFail#2.
                        notifyAdPlayEnd();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        Toast.makeText(self, "rewardVideoAd error", Toast.LENGTH_SHORT).show();
                        notifyAdPlayFail(1);
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Toast.makeText(self, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                        " name:" + rewardName,
                                Toast.LENGTH_LONG).show();
                        // Only a true rewardVerify grants the reward; the amount and name from the
                        // callback are shown in the toast but not forwarded to the game.
                        if(rewardVerify)
                            notifyAdPlayFinish();
                        else
                            notifyAdPlayFail(2);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Toast.makeText(self, "rewardVideoAd has onSkippedVideo",
                                Toast.LENGTH_LONG).show();
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resetting here lets the next active download show its toast again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Toast.makeText(self, "下载中，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Toast.makeText(self, "下载暂停，点击下载区域继续", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Toast.makeText(self, "下载失败，点击下载区域重新下载", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Toast.makeText(self, "下载完成，点击下载区域重新下载", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Toast.makeText(self, "安装完成，点击下载区域打开", Toast.LENGTH_SHORT).show();
                    }
                });
                // The ad is shown right away, inside the load callback. onRewardVideoCached is
                // left empty, so the code never waits for caching.
                mttRewardVideoAd.showRewardVideoAd(self);
                // Clearing the reference means a finished ad is never reused; the next "playTTad#"
                // loads a fresh one.
                mttRewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Between HONEYCOMB and KITKAT a fixed visibility value is applied once. From KITKAT on,
     * hideFlags is applied and a listener keeps it in place.
     */
    protected void hideBottomUIMenu() {

        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(10);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //for new api versions.

            getWindow().getDecorView().setSystemUiVisibility(hideFlags);
            // The listener reapplies hideFlags whenever the system clears FULLSCREEN, for example
            // after the user swipes the bars into view.
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override

                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(hideFlags);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes such as dialogs or returning from another activity can drop the immersive
        // flags, so they are set again here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(hideFlags);
        }
    }

    /**
     * Builds a new runtime on every call, both from onCreate and from each restart, and replaces
     * the content view with it. nativeAndroid is assigned before the GL check, so onPause and
     * onResume still have an object even when startup stops early.
     */
    private void startEgret() {
        nativeAndroid = new EgretNativeAndroid(this);

        // 检测OpenGL ES版本
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        // The preload directory comes from _preloadPath; with an external path of
        // /storage/emulated/0 it becomes /storage/emulated/0/p15/.
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.preloadPath = getSDPath() + _preloadPath;

        // The bridge must be registered before initialize, so that the game's first calls already
        // have a receiver.
        setExternalInterfaces();
        if (!nativeAndroid.initialize(_gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The runtime's frame becomes the whole content view; the logo layer is added on top of it
        // afterwards.
        setContentView(nativeAndroid.getRootFrameLayout());

        // 尝试获取开屏logo资源
        int drawableId = getResources().getIdentifier("logo", "drawable", getPackageName());
        Log.v(TAG, "获得splash_bg=" +drawableId);
        // getIdentifier returns 0 when the app has no drawable named "logo"; in that case no
        // overlay is built and frameLayout stays null.
        if (drawableId != 0) {
            logoView = new ImageView(this);
            logoView.setBackgroundResource(drawableId);
            logoView.setScaleType(ImageView.ScaleType.CENTER);

            frameLayout = new FrameLayout(this);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(viewLayoutParams);
            frameLayout.addView(logoView);

            // The overlay is skipped when _gameUrl equals this exact h5_dev address. With the
            // default h5_local URL it is shown until the game sends "hidelogo".
            if(!_gameUrl.equals("http://game.example/h5_dev/index.html")) {
                addContentView(frameLayout, viewLayoutParams);
            }
        }
        // Runtime permission prompts exist only from Android M on. Their result is handled in
        // onRequestPermissionsResult, which can end the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyPermissions(this);
        }
    }

    /**
     * Called only from the Handler on the UI thread, after an unzip, a preload-folder deletion or
     * a "restart" command.
     */
    private void restartEgret()
    {
        Log.d(TAG, "准备重启egret");
        startEgret();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every lifecycle pause and resume is passed to the runtime; analytics is only notified
        // after its init command has arrived.
        nativeAndroid.pause();

        if(toutiaoHaveInit)
            TeaAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();

        if(toutiaoHaveInit)
            TeaAgent.onResume(this);
    }

    /**
     * Matched in onRequestPermissionsResult so that only this activity's own request can trigger
     * the exit.
     */
    private static final int REQUEST_CODE = 1;
    public void verifyPermissions(Activity activity) {
        // Check if we have read or write permission
        Log.d(TAG, "准备检测所需权限");
        List<String> permissionList = new ArrayList<>();
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        // A missing write grant adds both the read and the write storage permissions to the
        // request, even if read was already granted.
        if(writePermission != PackageManager.PERMISSION_GRANTED)
        {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (readPhonePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        // No dialog is shown when everything is already granted, so onRequestPermissionsResult is
        // not called in that case.
        if (permissionList.size() > 0) {
            // We don't have permission so prompt the user
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }


    /**
     * Any single denial finishes the activity and ends the process. If the result array is empty,
     * as when the request is interrupted, the loop does nothing and the game keeps running.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode + ",grantResults.length=" + grantResults.length);
        if (requestCode == REQUEST_CODE) {
            for(int i =0;i<grantResults.length;i++)
            {
                Log.d(TAG, "grantResults[" + i + "]" + grantResults[i]);
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(TAG, "拒绝授权，退出游戏");
                    self.finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    /**
     * Registers the "sendToNative" handler. Each message is matched against prefixes in order and
     * only the first match runs, so a message starting with "restart" never reaches a later
     * branch. Messages that match no prefix are only logged.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: " + message);
                // This branch starts the background download. "hidelogo" below removes the splash
                // layer added in startEgret.
                if(message.startsWith("downloadGameZip:"))
                {
                    String zipUrl = message.substring(16);
                    Log.d(TAG, "downloadGameZip:" + zipUrl);
                    _zipUrl = zipUrl;
                    loadGameRes();
                }
                else if(message.startsWith("hidelogo"))
                {
                    // 隐藏logo
                    frameLayout.removeView(logoView);
                }
                else if(message.startsWith("device"))
                {
                    // Collects the OS version, model, brand, real screen size in pixels and an id.
                    // Any exception stops collecting, but the fields gathered so far are still
                    // sent.
                    JSONObject deviceInfo = new JSONObject();
                    try {
                        deviceInfo.put("systemVersion", android.os.Build.VERSION.RELEASE);
                        deviceInfo.put("model", android.os.Build.MODEL);
                        deviceInfo.put("brand", android.os.Build.BRAND);

                        //屏幕分辨率
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        MainActivity.self.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                        int screenWidth = displayMetrics.widthPixels;
                        int screenHeight = displayMetrics.heightPixels;
                        deviceInfo.put("screenWidth", screenWidth);
                        deviceInfo.put("screenHeight", screenHeight);

                        String uniqueID = null;
                        //获取手机唯一id
                        TelephonyManager tm = (TelephonyManager)MainActivity.self.getSystemService(Context.TELEPHONY_SERVICE);
                        //在Android6.0之上的版本需要有android.permission.READ_PHONE_STATE权限
                        if(tm != null && tm.getDeviceId()!=null && !tm.getDeviceId().equals("")){
                            // 获得IMEI
                            uniqueID = tm.getDeviceId();
                            Log.d(TAG, "IMEI=" + tm.getDeviceId());
                        }
                        // When the telephony id is absent or empty, Build.SERIAL is read by
                        // reflection instead.
                        if(uniqueID == null)
                        {
                            uniqueID = Build.class.getField("SERIAL").get(null).toString();
                            Log.d(TAG, "PseudoId=" + Build.class.getField("SERIAL").get(null).toString());
                        }
                        if(uniqueID != null)
                        {
                            deviceInfo.put("uuid", uniqueID);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // The reply has the form "device:" followed by the JSON text, for example
                    // device:{"model":"X",...}.
                    nativeAndroid.callExternalInterface("sendToJS", "device:" + deviceInfo.toString());
                }
                else if(message.startsWith("delPreloadFolder"))
                {
                    // 删除预加载目录并重启游戏
                    Log.d(TAG, "删除PreloadFolder");
                    // Deletes the whole preload tree, including downloaded games, then restarts
                    // through the Handler so the runtime is rebuilt on the UI thread.
                    File file = new File(getSDPath() + _preloadPath);
                    deleteFile(file);
                    // what == 1 is the restart code checked in handleMessage; the "restartEgret"
                    // object is not read there.
                    Message msg = handler.obtainMessage(1, 0, 0, "restartEgret");
                    handler.sendMessage(msg);
                }else if(message.startsWith("restart"))
                {
                    Message msg = handler.obtainMessage(1, 0, 0, "restartEgret");
                    handler.sendMessage(msg);
                }else if(message.startsWith("vibrate:"))
                {
                    // 8 is the length of "vibrate:", so "vibrate:200" vibrates for the parsed
                    // value of "200".
                    String mSec  = message.substring(8);
                    Log.d(TAG, "vibrate:" + mSec);
                    Vibrate(Tools.str2int(mSec));
                }else if(message.startsWith("wxlogin"))
                {
                    Log.d(TAG, "准备微信登陆");
                    WXEntryActivity.IniWeXinAuthInfo();
                    Intent intent = new Intent(self, WXEntryActivity.class);
                    startActivity(intent);
                }else if(message.startsWith("getXGDeviceToken"))
                {
                    if(deviceToken != null)
                    {
                        nativeAndroid.callExternalInterface("sendToJS", "xg_device:" + deviceToken);
                    }
                }else if(message.startsWith("wxpay#")) {
                    Log.d(TAG, "准备微信支付");
                    String payJson = message.substring(6);
                    Log.d(TAG, "payJson=" + payJson);

                    WXPayEntryActivity.IniWeXinPayInfo();
                    Intent intent = new Intent(self, WXPayEntryActivity.class);
                    intent.putExtra("payJson", payJson);
                    startActivity(intent);
                }
                else if(message.startsWith("playTTad#")) {
                    // Expects the form playTTad#mediaExtra#userID#codeId#rewardName#amount. For
                    // example, "playTTad#x#u1#c9#coin#10" gives mediaExtra "x", userID "u1",
                    // codeId "c9", rewardName "coin" and amount 10. Fewer than six parts throws
                    // out of this callback.
                    String[] messages = message.split("#");
                    String mediaExtra = messages[1];
                    String userID = messages[2];
                    String codeId = messages[3];
                    String rewardName = messages[4];
                    int rewardAmount = Tools.str2int(messages[5]);
                    loadAd(mediaExtra, userID, codeId, rewardName, rewardAmount);
                }
                else if(message.startsWith("isWXAppInstalled"))
                {
                    // Replies "WXAppInstalled#1" or "WXAppInstalled#0" according to isWxInstall.
                    if(isWxInstall(self))
                    {
                        nativeAndroid.callExternalInterface("sendToJS", "WXAppInstalled#1");
                    }else
                    {
                        nativeAndroid.callExternalInterface("sendToJS", "WXAppInstalled#0");
                    }
                }else if(message.startsWith("toutiaoInit#")) {
                    // 今日头条sdk
                    String channel  = message.split("#")[1];
                    Log.d(TAG, "安卓原生初始化头条统计sdk，渠道=" + channel);
                    TeaAgent.init(
                            TeaConfigBuilder.create(self)
                                    .setAppName("gamemaker")
                                    .setChannel(channel)
                                    .setAid(0)
                                    .createTeaConfig()
                    );


                    // Set only after TeaAgent.init returns, which turns on the onPause, onResume
                    // and "register#" analytics calls.
                    toutiaoHaveInit = true;
                }else if(message.startsWith("register#")) {
                    // A "register#" that arrives before "toutiaoInit#" is silently dropped.
                    if(toutiaoHaveInit)
                    {
                        String type  = message.split("#")[1];
                        EventUtils.setRegister(type, true);
                    }
                }else if(message.startsWith("exitGame")) {
                    // Unlike the permission-denial path, this exit does not also kill the process
                    // by pid.
                    self.finish();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assigned in onCreate; the download thread and bridge callbacks use it to move restarts onto
     * the UI thread.
     */
    private Handler handler;

    /**
     * 获取根目录路径.
     */
    public String getSDPath() {
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Returns the external storage root when it is mounted, otherwise the literal "/sdcard".
        String sdDir = null;

        if (sdCardExist) {
            //获取根目录
            sdDir = Environment.getExternalStorageDirectory().toString();
        } else {
            sdDir = "/sdcard";
        }

        return sdDir;
    }

    private void loadGameRes()
    {
        String targetDir = getSDPath() + _preloadPath + getFileDirByUrl(this._gameUrl);
        Log.d(TAG, "targetDir=" + targetDir);

        File targetDirCheck = new File(targetDir);
        if(!targetDirCheck.exists()) {
            //创建目录
            targetDirCheck.mkdirs();
        }
        Log.d(TAG, "targetDir exists=" + targetDirCheck.exists());

        Log.d(TAG, "targetDir=" + targetDir);

        Log.d(TAG, "开始下载" +_zipUrl);

        // The zip is written next to the files it will be extracted beside; unzip uses this file's
        // parent as its base directory.
        String filePath = targetDir + "game.zip";
        File file = new File(filePath);

        // 建立一个新的线程下载游戏资源包
        new Thread(new Runnable() {
            // Any failure before the body is fully copied sends "download fail" and skips the
            // unzip; only a completed copy sets downloadOk.
            public void run()
            {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                boolean downloadOk = false;

                try
                {
                    URL www = new URL(_zipUrl);
                    conn = (HttpURLConnection) www.openConnection();
                    // Only status 200 counts as success; any other code is turned into an
                    // IOException so it goes through the same failure path.
                    if (conn.getResponseCode() == 200) // 返回码为200时，访问连接成功
                    {
                        in = conn.getInputStream();
                        // append is false, so each download overwrites an earlier game.zip instead
                        // of adding to it.
                        out = new FileOutputStream(file, false);
                        byte[] buf = new byte[1024 * 4];
                        int len = -1;

                        while ((len = in.read(buf)) != -1)
                        {
                            out.write(buf, 0, len);
                        }
                    }
                    else
                    {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    downloadOk = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    nativeAndroid.callExternalInterface("sendToJS", "download fail");
                }
                finally
                {
                    try
                    {
                        if (out != null)
                        {
                            out.close();
                        }
                        if (in != null)
                        {
                            in.close();
                        }
                        if (conn != null)
                        {
                            conn.disconnect();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // If closing the streams fails, the thread returns here and skips the
                        // unzip even when the download itself completed.
                        return;
                    }
                }
                // Unzipping runs on this same worker thread; only the later restart is posted to
                // the UI thread.
                if(downloadOk)
                {
                    // 下载成功触发解压
                    unzip(file);
                }
            }
        }).start();
    }

    /**
     * Extracts every entry into the zip's own folder and then deletes the zip. It replies "unzip
     * finish" and posts a restart, or replies "unzip fail" on any error, including a file with no
     * entries.
     */
    private void unzip(File file)
    {
        Log.d(TAG, "开始解压" + file.getAbsolutePath());

        // Entries are placed relative to the folder that holds the zip, which is the per-game
        // directory from loadGameRes.
        String basePath = file.getParent()+"/";
        try
        {
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            //损坏的zip文件会抛出异常，不是zip的文件读不到条目，也按解压失败处理
            try (zin)
            {
                byte[] buf = new byte[1024*4];
                boolean hasEntry = false;
                // The trailing separator makes the prefix check match whole directory names, so a
                // sibling folder such as h5_local2 does not match h5_local.
                String baseCanonicalPath = new File(basePath).getCanonicalPath() + File.separator;
                while ((entry = zin.getNextEntry()) != null)
                {
                    hasEntry = true;
                    String entryName = entry.getName();
                    // The name is resolved to a canonical path, and any entry that would land
                    // outside basePath, for example one named ../x, is skipped.
                    File targetFile = new File(basePath + entryName);
                    // 跳过解压目录之外的条目
                    if (!targetFile.getCanonicalPath().startsWith(baseCanonicalPath))
                    {
                        continue;
                    }
                    //判断文件全路径是否为文件夹,如果是上面设置的目录创建文件夹
                    //文件夹需要单独建立
                    if(entryName.endsWith("/"))
                    {
                        // Zip directory entries end with "/" and carry no data, so only the folder
                        // is created.
                        targetFile.mkdirs();
                        continue;
                    }

                    // File entries may arrive before their directory entries, so missing parent
                    // folders are created here as well.
                    File targetParentDir = new File(targetFile.getParent());
                    if (!targetParentDir.exists())
                    {
                        targetParentDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    try (BufferedOutputStream bos = new BufferedOutputStream(fos, 1024*4))
                    {
                        int readLen;
                        // zin.read returns -1 at the end of the current entry, not the end of the
                        // archive, so each loop copies exactly one file.
                        while ((readLen = zin.read(buf, 0, 1024*4)) != -1)
                        {
                            bos.write(buf, 0, readLen);
                        }
                        bos.flush();
                        bos.close();
                    }
                }
                zin.close();
                // Checked after the loop because a file that is not a zip yields no entries rather
                // than throwing; treating it as a failure keeps the old files and the zip in
                // place.
                if (!hasEntry)
                {
                    throw new ZipException("no zip entry in " + file.getName());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                nativeAndroid.callExternalInterface("sendToJS", "unzip fail");
                return;
            }
        } catch (Exception e)
        {
            e.printStackTrace();

            // Also reached when the zip cannot be opened at all, so the game gets the same "unzip
            // fail" reply in both cases.
            nativeAndroid.callExternalInterface("sendToJS", "unzip fail");
            return;
        }

        // 删除下载的zip文件
        file.delete();

        // The zip has already been removed by this point. The restart then reloads _gameUrl, and
        // the runtime picks up the extracted files from preloadPath.
        nativeAndroid.callExternalInterface("sendToJS", "unzip finish");

        Message msg = handler.obtainMessage(1, 0, 0, "restartEgret");
        handler.sendMessage(msg);
    }

    /**
     * 根据URL得到文件路径
     */
    private static String getFileDirByUrl(String url)
    {
        int pos_last = url.lastIndexOf('/');
        // "://" becomes "/" and each remaining ":" becomes "#0A". Continuing the example gives
        // "http/h#0A8080/g/", a relative folder path with no colons.
        return url.substring(0, pos_last + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /** 控制手机震动 设备的震动需要VIBRATE权限，在AndroidManifest.xml中添加 */
    public void Vibrate(long milliseconds)
    {
        // milliseconds comes from the "vibrate:" command after Tools.str2int parses it.
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * The game receives "adPlayFail#" plus the code: 1 for a load or playback error, 2 for an
     * unverified reward.
     */
    public void notifyAdPlayFail(int errNum)
    {
        nativeAndroid.callExternalInterface("sendToJS", "adPlayFail#" + errNum);
    }

    /**
     * Sent only when the ad SDK reports a verified reward.
     */
    public void notifyAdPlayFinish()
    {
        nativeAndroid.callExternalInterface("sendToJS", "adPlayFinish");
    }

    /**
     * Sent on every ad close, independent of the reward result.
     */
    public void notifyAdPlayEnd()
    {
        nativeAndroid.callExternalInterface("sendToJS", "adPlayEnd");
    }

    /**
     * 清理app所有缓存
     */
    public void freeAllCache() {
        //清理sdcard上APP的缓存
        Log.i(TAG, "清APP缓存");
        // Each cache directory is deleted together with its contents, including the directory
        // itself.
        File sdcachedir = getExternalCacheDir();
        if (sdcachedir != null && sdcachedir.exists() && sdcachedir.isDirectory()){
            deleteFile(sdcachedir);
        }
        //清理APP的内部存储
        File cachedir = getCacheDir();
        // Null, missing or non-directory caches are skipped, so a fresh install does no work here.
        if (cachedir != null && cachedir.exists() && cachedir.isDirectory()){
            deleteFile(cachedir);
        }
    }

    /**
     * 递归删除文件和文件夹
     * @param file 要删除的根目录
     * @return 是否全部删除成功
     */
    public boolean deleteFile(File file) {
        // Depth-first: children are removed first because File.delete fails on a non-empty
        // directory.
        if (file.isDirectory()) {
            String[] children = file.list();
            // The first child that cannot be deleted stops the walk with false, which leaves the
            // remaining siblings and the parent in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The result of this final delete is the overall result for a plain file or for a
        // directory that has been emptied.
        return file.delete();
    }

}
