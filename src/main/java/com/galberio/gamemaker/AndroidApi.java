/*
 * Static bridge that lets a host engine reach Android features through plain static calls: device
 * and screen queries, SMS, package lookups, launching apps or the browser, home-screen shortcuts,
 * battery level and shell commands. IniAndroidApi must run first, because nearly every method
 * dereferences mainActivity and the message-posting methods use handlerMsg. Calls that touch the
 * UI post a Message to GCMsgHandler, which shows the dialog or toast, or exits, on the looper of
 * the thread that called IniAndroidApi. Yes/no queries return the strings "1" or "0" instead of
 * booleans.
 */
package com.galberio.gamemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.galberio.gamemaker.traceroutePing.TracerouteWithPing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidApi {
    /**
     * The trailing space lets messages that start with TAG read as separate words.
     */
    private static final String TAG = AndroidApi.class.getSimpleName() + " ";
    /**
     * Codes placed in Message.what for handlerMsg; each case in GCMsgHandler.handleMessage reads
     * msg.obj or msg.arg1 as that code requires.
     */
    public static final int SHOW_COUTION_DLG_MSG	= 161;
    public static final int SHOW_DOWNLOAD_DLG_MSG	= 162;
    public static final int SHOW_WEB_VIEW_MSG		= 163;
    public static final int GAME_EXIT_MSG			= 164;
    public static final int WEB_VIEW_QUIT_MSG		= 165;
    public static final int SHOW_TIPS_MSG			= 166;
    public static final int SHOW_UPDATE_DLG_MSG		= 167;
    public static final int SHOW_BAIDU_PUSH_MSG		= 168;
    public static final int BAIDU_RESPONSE_MSG		= 169;
    public static final int WEB_VIEW_PARAM			= 178;
    /**
     * Callback target names, written by SetCallBack and only logged in this class.
     */
    public static String m_callbackGameObject;
    static String m_callbackFunction;
    /**
     * Created once by IniAndroidApi; every method here is static, so this instance carries no
     * state of its own.
     */
    private static AndroidApi self;
    /**
     * Null until IniAndroidApi runs, so most methods throw NullPointerException if called before
     * it.
     */
    private static Activity mainActivity;
    static String g_strCmdLine = "";
    /**
     * One 10 KB buffer reused by every CopyModelToSdcard call rather than allocated per copy.
     */
    static byte[] tmpBuffer = new byte[10*1024];
    /**
     * Created on first use by executeCommand_traceroute and kept for all later traceroute calls.
     */
    public static TracerouteWithPing tracerouteWithPing;

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void SetCallBack(String objName,String objFun){
        m_callbackGameObject = objName;
        m_callbackFunction = objFun;
        Log.d(TAG, "设置发送消息到Unity的对象及方法，objName=" + m_callbackGameObject + ",objFun=" + m_callbackFunction);
    }

    public static void SetCmdLine(String strCmdLine){
        g_strCmdLine = strCmdLine;
    }

    public static String GetCmdLine(){
        return g_strCmdLine;
    }

    /**
     * Deletes any existing target file first, then streams the asset in chunks of up to 10 KB;
     * returns false on any IOException (missing asset, unwritable path), and in that case the old
     * file may already be gone.
     */
    public static boolean CopyModelToSdcard(String assets,String sdcardpath){
        InputStream myInput;
        try {
            File file = new File(sdcardpath);
            if(file.exists()){
                file.delete();
            }
            myInput = mainActivity.getResources().getAssets().open(assets);
            // try-with-resources closes both streams even when a read or write throws part way
            // through.
            try (myInput; OutputStream myOutput = new FileOutputStream(sdcardpath)) {
                int len;
                while((len = myInput.read(tmpBuffer)) > 0){
                    myOutput.write(tmpBuffer,0,len);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
            Log.d(TAG,"CopyModelToSdcard: " + assets + " " + sdcardpath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "CopyModelToSdcard Exception: " + assets + " " + sdcardpath);
            return false;
        }
        return true;
    }

    public static String GetSelfPackageName(){
        return mainActivity.getPackageName();
    }

    /**
     * Exit is posted instead of run directly, so finish and the process kill happen on the
     * handler's thread.
     */
    public static void GameExit(String cmdLine){
        Message message = new Message();
        message.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(message);
    }
    public static boolean IsSDCardExist()
    {
        // Only MEDIA_MOUNTED counts; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
        // yields false.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns "1" only when height exceeds width, e.g. 1080x2340 gives "1"; a square screen gives
     * "0".
     */
    public static String GetScreenOrientation() {
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pl = dm.heightPixels;
        int pw = dm.widthPixels;
        String strOri = "";
        if(pl>pw)
            strOri ="1";
        else
            strOri ="0";
        return strOri;
    }


    public static void ShowOSMsg(String strTitle,String strMsg, String strBtnText, String strKey){
        CoutionDlgMsg.ShowCoutionDlg(strTitle,strMsg,strBtnText);
    }

    /**
     * Caps the result at 31 characters: a 40-character release string returns its first 31.
     */
    public static String GetOsVersion() {
        String version = android.os.Build.VERSION.RELEASE;
        if(version.length()>31)
            return version.substring(0,31);
        return version;
    }

    /**
     * Same 31-character cap as GetOsVersion, applied to the device model.
     */
    public static String GetDeviceUserName() {
        String userName = android.os.Build.MODEL;
        if(userName.length()>31)
            return userName.substring(0,31);
        return userName;
    }

    /**
     * Posts the URL as msg.obj; the handler shows a confirm dialog whose OK button opens the URL
     * with OpenBrowser.
     */
    public static void UpdateApkByUrl(String strUrl) {
        Log.d(TAG, "UpdateApkByUrl  "+strUrl);
        Message message = new Message();
        message.what = SHOW_UPDATE_DLG_MSG;
        message.obj = strUrl;
        handlerMsg.sendMessage(message);
    }
    public static void OpenWebView(String strUrl,String width,String height){
        Log.d(TAG, "OpenWebView   "+strUrl + "  " + width + " " + height);
        // Flags landscape by comparing the numeric sizes: width "800", height "600" gives "1";
        // equal sizes give "0".
        String strNeedLandscape = Tools.str2int(width) > Tools.str2int(height) ? "1" : "0";
        WebViewDlgMsg.ShowWebViewDlg(mainActivity, "", strUrl, strNeedLandscape, width, height);
    }
    /**
     * "1" only when the SIM reports SIM_STATE_READY; absent, locked or unknown states give "0".
     */
    public static String CanSendSMS(){
        if (((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
            return "1";
        }
        return "0";
    }

    /**
     * Text without the literal substring checked below is split by divideMessage and sent as a
     * multipart message; text containing it goes as one message with a sent-status PendingIntent.
     * Any exception is printed and swallowed, so the caller gets no result either way.
     */
    public static void SendSMS(String str_msg,String mobilephone){
        SmsManager sms = SmsManager.getDefault();
        try{
            if (str_msg.indexOf("nsjzc") == -1) {
                //发送短信
                sms.sendMultipartTextMessage(mobilephone, null, sms.divideMessage(str_msg), null, null);
            } else {
                PendingIntent sentPI;
                //发送到网关
                sentPI = PendingIntent.getBroadcast(mainActivity, 0, new Intent(), 0);
                sms.sendTextMessage(mobilephone, null, str_msg, sentPI, null);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        System.out.println("DesPhone "+mobilephone);
        System.out.println("SendSMS "+str_msg);
    }

    public static String CheckNickNameCorrect(String StrNickName){
        // Requires two characters from U+4E00–U+9FA5, then 0 to 8 more of those, ASCII letters,
        // digits or underscore, so 2 to 10 characters in total; e.g. "张三abc" gives "1" while
        // "ab张三" gives "0" because the first two must be in that range.
        Pattern p = Pattern.compile("^[\u4e00-\u9fa5][\u4e00-\u9fa5][\u4e00-\u9fa5A-Za-z0-9\\_]{0,8}$");
        Matcher m = p.matcher(StrNickName);
        if(m.matches()){
            return "1";
        }
        else{
            return "0";
        }
    }


    /**
     * parseInt throws NumberFormatException on non-numeric input; 0 asks for landscape, 1 for
     * portrait, and any other number changes nothing.
     */
    public static void SetScreenOrientation(String strOri) {
        int or = Integer.parseInt(strOri);

        if(or==0) {
            // setRequestedOrientation is skipped when that orientation is already requested.
            if (mainActivity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else if(or==1){
            if (mainActivity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Height and width in pixels, returned as decimal strings.
     */
    public static String GetScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pl = dm.heightPixels;
        return String.valueOf(pl);
    }

    public static String GetScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pw = dm.widthPixels;
        return String.valueOf(pw);
    }

    /**
     * Runs at most once per version name: the first call stores a flag under a version-specific
     * key and proceeds, later calls return early. A preferences exception is only logged, and
     * execution goes on to the shortcut check.
     */
    public static void AddShortCut(){
        Log.d(TAG, "开始添加快捷方式");
        try {
            SharedPreferences sharedata= PreferenceManager.getDefaultSharedPreferences(mainActivity);

            // A new version name gives a fresh key, so after an update the shortcut is attempted
            // once more.
            String strVer = "forest_key_shortcut"+GetSelfVersion();
            int int_Temp = sharedata.getInt(strVer,0);
            Log.d(TAG, "添加快捷方式 strVer="+strVer+",int_Temp="+int_Temp);

            // The flag is committed before the broadcast is sent, so a later failure still counts
            // as done for this version.
            if (int_Temp==0) {
                SharedPreferences.Editor editor = sharedata.edit();
                editor.putInt(strVer, 1);
                editor.commit();
            }
            else {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "添加快捷方式 error="+e.toString());
        }
        // Also skips the broadcast when the launcher already lists an entry titled with the app
        // label.
        if(hasShortcut(mainActivity))
            return;

        // getIdentifier returns 0 when no resource has that name; the getString call below runs
        // outside the try, so a missing app_name makes it throw to the caller.
        int iconId = mainActivity.getResources().getIdentifier("app_icon","drawable", GetSelfPackageName());
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        int strAppNameId = mainActivity.getResources().getIdentifier("app_name","string", GetSelfPackageName());
        String strAppName = mainActivity.getResources().getString(strAppNameId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
        // 快捷方式的图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(mainActivity, iconId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        // Launch intent aimed at the activity's own class with the launcher category, so the
        // shortcut starts the app as the home icon does.
        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(mainActivity, mainActivity.getClass());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        // 添加快捷方式
        mainActivity.sendBroadcast(shortcut);
        Log.d(TAG, "添加快捷方式 iconId="+iconId+",appNameId="+strAppNameId+",strAppName="+strAppName);
    }

    // 判断快捷方式是否存在
    public static boolean hasShortcut(Context context) {
        // Looks up the launcher settings provider by its permission, then queries its favorites
        // table for a row whose title equals the app label. Returns false when no authority is
        // found or when anything throws.
        boolean result = false;
        String title = null;
        ContentResolver cr = null;
        Cursor c = null;
        String authority = null;

        Uri contentUri = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();

            // The read permission is tried first, and the write permission only when no provider
            // declares the read one.
            authority = getAuthorityFromPermission(
                    context,
                    "com.android.launcher.permission.READ_SETTINGS");
            if (authority == null) {
                authority = getAuthorityFromPermission(
                        context,
                        "com.android.launcher.permission.WRITE_SETTINGS");
            }
            if (authority == null) {
                Log.e(TAG, "判断是否有快捷方式 title:no authority");
                return false;
            }
            contentUri = Uri.parse("content://" + authority + "/favorites?notify=true");
            cr = context.getContentResolver();
            c = cr.query(contentUri, null, "title=?", new String[] {title},
                    null);
            // Any matching row counts; the cursor is closed only on the success path, and an
            // exception skips that close.
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "判断是否有快捷方式 error="+e.toString());
        }
        Log.d(TAG, "判断是否有快捷方式 title="+title+",result="+result+",sdk="+Build.VERSION.SDK_INT+",uri="+contentUri+",c="+contentUri+",AUTHORITY="+authority);
        return result;
    }
    /**
     * Scans the providers of every installed package and returns the authority of the first one
     * whose read or write permission equals the given string, in the order getInstalledPackages
     * lists them; null for a null permission or no match.
     */
    static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null) {
            return null;
        }
        List<PackageInfo> packInfos = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)) {
                            return provider.authority;
                        }
                        if (permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * 获取指定包名APP的版本号
     * @param packageName
     * @return
     */
    public static String GetAppVersionRt(String packageName) {
        // Returns "" when the package is not installed, since the lookup exception is swallowed;
        // versionName itself may be null.
        String versionName = "";
        try {
            PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup fails.
     */
    public static int getVerCode() {
        int verCode = 0;
        try {
            verCode = mainActivity.getPackageManager().getPackageInfo(
                    mainActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return verCode;
    }

    /**
     * Its result forms the per-version preference key in AddShortCut.
     */
    public static String GetSelfVersion(){
        return GetAppVersionRt(mainActivity.getPackageName());
    }

    /**
     * 判断指定包名的APP是否已安装
     * @param packageName
     * @return
     */
    public static String CanOpenApp(String packageName) {
        // NameNotFoundException leaves packageInfo null, which maps to "0".
        PackageInfo packageInfo = null;
        try {
            packageInfo = mainActivity.getPackageManager().getPackageInfo(packageName,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null) {
            return "0";
        }
        else {
            return "1";
        }
    }
    /**
     * 打开其它Android客户端，可附带用户名和密码
     */
    public static void OpenApp(String packageName,String className,String userName,String password)
    {
        // A null userName or password throws inside the condition below; that is caught here and
        // only logged.
        try
        {

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Explicit component plus ACTION_SEND: only the named activity in the named package
            // can match.
            intent.setComponent(new ComponentName(packageName,className));

            intent.setAction(Intent.ACTION_SEND);
            // Extras and the text/plain type are added only when both strings are non-empty;
            // userName "a" with password "" adds neither.
            if(!(userName.equals("") || password.equals(""))){
                intent.putExtra("userName",userName);
                intent.putExtra("password",password);
                intent.setType("text/plain");
            }

            // Checks that some activity resolves the intent first, so a missing target is skipped
            // quietly instead of raising from startActivity.
            List<ResolveInfo> list = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
            boolean ok = list.size() > 0;
            if(ok)
            {
                mainActivity.startActivity(intent);
            }
        }
        catch(Exception ex)
        {
            Log.d(TAG, "OpenApp() ex=" + ex.toString());
        }
    }

    /**
     * 打开下载对话框
     * */
    public static void DownLoadApp(String strUrl) {
        // Uses the same dialog case as UpdateApkByUrl; only the title differs, chosen from
        // msg.what.
        Message message = new Message();
        message.what = SHOW_DOWNLOAD_DLG_MSG;
        message.obj = strUrl;
        handlerMsg.sendMessage(message);
    }

    /**
     * Null until IniAndroidApi, so GameExit, UpdateApkByUrl and DownLoadApp throw
     * NullPointerException before then.
     */
    public static Handler handlerMsg = null;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so
     * IniAndroidApi must be called on a thread that has one. handleMessage draws its dialogs with
     * the static mainActivity.
     */
    static class GCMsgHandler extends Handler{
        WeakReference<Activity> mActivity;

        GCMsgHandler(Activity activity){
            mActivity = new WeakReference<>(activity);
        }

        // 绑定失败后的重试，绑定成功时取消
        Runnable bindRetryRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("Runnable run","bind try");
            }
        };


        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_COUTION_DLG_MSG:
                    // msg.obj must be a CoutionDlgMsg, or the cast throws; the confirm button has
                    // a null listener, so pressing it simply dismisses the dialog.
                    CoutionDlgMsg msgTmp = (CoutionDlgMsg)msg.obj;
                    //创建出对话框的创建器
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
                            .setTitle(msgTmp.strTitle)//设置对话框的标题
                            .setMessage(msgTmp.strMsg)//设置对话框的内容
                            //设置对话框的按钮
                            .setPositiveButton(msgTmp.strBtnConfirm, null);
                    //用创建器创建出对话框
                    AlertDialog dialog = builder.create();
                    // Tapping outside will not dismiss the dialog; the back key still can, since
                    // it stays cancelable.
                    dialog.setCanceledOnTouchOutside(false);
                    //显示对话框
                    dialog.show();
                    break;

                case SHOW_WEB_VIEW_MSG:
                    // Reads the static fields of WebViewDlgMsg instead of msg.obj, so they must be
                    // filled in before this message is posted; a null width or height string
                    // throws on length().
                    System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate=" + WebViewDlgMsg.m_strNeedLandscape
                            + ",strWidth=(" + WebViewDlgMsg.m_strWidth.length() + ")" + WebViewDlgMsg.m_strWidth
                            + ",strHeight=(" + WebViewDlgMsg.m_strHeight.length() + ")" + WebViewDlgMsg.m_strHeight);
                    WebView webView = new WebView(mainActivity);
                    webView.loadUrl(WebViewDlgMsg.m_strUrl);
                    AlertDialog webDialog = new AlertDialog.Builder(mainActivity)
                            .setTitle(WebViewDlgMsg.m_strTitle)
                            .setView(webView)
                            .create();
                    webDialog.show();
                    // Sized after show(), taking the pixel sizes parsed from the stored width and
                    // height strings.
                    webDialog.getWindow().setLayout(Tools.str2int(WebViewDlgMsg.m_strWidth), Tools.str2int(WebViewDlgMsg.m_strHeight));
                    break;
                case SHOW_DOWNLOAD_DLG_MSG:
                case SHOW_UPDATE_DLG_MSG:
                    // Final so the click listener can capture it; the update and download codes
                    // share this dialog.
                    final String strDlgUrl = (String)msg.obj;
                    //确认后用浏览器打开下载地址
                    AlertDialog urlDialog = new AlertDialog.Builder(mainActivity)
                            .setTitle(msg.what == SHOW_UPDATE_DLG_MSG ? "更新" : "下载")
                            .setMessage(strDlgUrl)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    OpenBrowser(strDlgUrl);
                                }
                            })
                            .create();
                    urlDialog.setCanceledOnTouchOutside(false);
                    urlDialog.show();
                    break;
                case GAME_EXIT_MSG:
                    // killProcess ends the whole process right after finish is requested, so
                    // nothing posted later runs.
                    mainActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case SHOW_TIPS_MSG:
                    String strTips = (String)msg.obj;
                    Toast.makeText(mainActivity, strTips, Toast.LENGTH_LONG).show();
                    break;
                case SHOW_BAIDU_PUSH_MSG:
                    // Shows the text as a dialog that closes on back or outside tap, then falls
                    // through, so msg.arg1 is also handled as a bind result.
                    String strMsg = (String)msg.obj;
                    AlertDialog.Builder ab =    new AlertDialog.Builder(mainActivity);
                    ab.setMessage(strMsg);
                    ab.setCancelable(true);
                    AlertDialog ad = ab.create();
                    ad.setCanceledOnTouchOutside(true);
                    ad.show();
                    // 没有 break，继续按绑定结果处理
                case BAIDU_RESPONSE_MSG:
                    // 0 means success and cancels any pending retry; any other code schedules the
                    // retry 3,600,000 ms (one hour) later, and 30607 only adds a log line.
                    int nErrorCode = msg.arg1;
                    if (nErrorCode==0){
                        Log.d("Bind Success","Bind Success");
                        removeCallbacks(bindRetryRunnable);
                    }
                    else{
                        Log.d("Bind Fail","Bind Fail errorCode: "+nErrorCode);
                        if (nErrorCode == 30607){
                            Log.d("Bind Fail","update channel token-----!");
                        }
                        // Each failure posts another copy; removeCallbacks on success removes
                        // every pending copy of this runnable.
                        postDelayed(bindRetryRunnable, 3600000); // 一小时以后重试
                    }
                    break;
                case WEB_VIEW_PARAM:
                    String strParam = (String)msg.obj;
                    break;
            }
        }
    }

    public static String GetDevicePower(){
        // The receiver unregisters itself on its first delivery and then updates iLevel, after
        // this method has already returned.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Skips missing extras (-1) and a zero scale, which would divide by zero.
                if (rawlevel >= 0 && scale > 0) {
                    // Integer division truncates: level 37 of scale 40 gives 3700 / 40 = 92.
                    int level = (rawlevel * 100) / scale;
                    System.out.println("level: " + level);
                    iLevel =  level;
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // 电量广播是粘性的：注册时立即返回当前电量，接收器要稍后才收到
        Intent battery = mainActivity.registerReceiver(br, batteryLevelFilter);
        // The sticky intent returned by registerReceiver gives the current level at once; if it is
        // absent or invalid, the last stored iLevel is returned, which is "-1" when none was ever
        // read.
        if (battery != null && battery.getIntExtra("level", -1) >= 0 && battery.getIntExtra("scale", -1) > 0) {
            iLevel = (battery.getIntExtra("level", -1) * 100) / battery.getIntExtra("scale", -1);
        }
        return  String.valueOf(iLevel);
    }


    /**
     * Shared by GetDevicePower and its receiver; holds the last known battery percentage.
     */
    public static int iLevel = -1;

    /**
     * 执行命令，返回错误输出和标准输出的内容
     * */
    public static String exec(String[] command){
        // Runs the command and returns its whole error output, then a newline, then its whole
        // standard output. Returns "" if starting the process throws; the process is destroyed in
        // the finally block.
        String result = "";
        java.lang.Process process = null;
        ProcessBuilder pd = new ProcessBuilder(command);
        InputStream in = null;
        InputStream err = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            process = pd.start();
            err = process.getErrorStream();
            int c;
            while ((c = err.read()) != -1) {
                bo.write(c);
            }
            bo.write('\n');

            in = process.getInputStream();
            while ((c = in.read()) != -1) {
                bo.write(c);
            }

            byte[] mbyte = bo.toByteArray();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            result = new String(mbyte);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(in != null)
                    in.close();

                if(err != null)
                    err.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(process != null) {
                process.destroy();
            }
        }
        return result;

    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall confirmation; nothing is
     * removed without the user's consent, and launch failures are only logged.
     */
    public static void DeleteApp(String packageName) {
        try {
            Uri uri = Uri.parse("package:"+packageName);
            System.out.println("DeleteGame uri="+uri);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            mainActivity.startActivity(intent);
        } catch (Exception ex) {
            Log.d(TAG, "DeleteApp() ex=" + ex.toString());
        }
    }

    public static String CheckPhoneNumCorrect(String phoneNum){
        //移动正则表达式
        Pattern p1 = Pattern.compile("^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[0-2|7-9]{1})|([8]{1}[2|3|4|7|8]{1})|([4]{1}[7]{1}))[0-9]{8}$");
        Matcher m1 = p1.matcher(phoneNum);
        if(m1.matches()){
            return "1";
        }
        else{
            //联通正则表达式
            Pattern p2 = Pattern.compile("^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[5|6]{1})|([8]{1}[5|6]{1}))[0-9]{8}$");
            Matcher m2 = p2.matcher(phoneNum);
            if(m2.matches()){
                return "1";
            }
            else{
                //电信正则表达式
                Pattern p3 = Pattern.compile("^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[0|1|9]{1}))[0-9]{8}$");
                Matcher m3 = p3.matcher(phoneNum);
                if(m3.matches()){
                    return "1";
                }
                else{
                    return "0";
                }
            }
        }
    }

    public static TelephonyManager telephonyManager;


    /**
     * Cached after the first successful build, so later calls skip the storage check; if an
     * exception occurs before assignment, the cache stays "" and the next call tries again.
     */
    public static String GetSDResPath(){
        if(m_strSdPath.length() > 0)
            return m_strSdPath;
        try {
            //判断手机是否有SD卡
            boolean isHasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isHasSDCard) {
                //获取SD卡根目录路径
                m_strSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                m_strSdPath += "/";
                System.out.println(TAG+"GetSDResPath:" + "strPath=" + m_strSdPath+","+mainActivity.getApplicationInfo().packageName);
            } else {
                // Without mounted storage, falls back to the app's own data directory built from
                // its package name.
                m_strSdPath = "/data/data/" + mainActivity.getApplicationInfo().packageName + "/";
                System.out.println(TAG+"GetSDResPath:" + "not find sd card resPath,strPath=" + m_strSdPath);
            }
        }catch (Exception e){
            System.out.println(TAG+"GetSDResPath:" + "Exception=" + e.getMessage());
        }
        return m_strSdPath;
    }

    /**
     * Cache for GetSDResPath; empty means not yet computed.
     */
    public static String m_strSdPath = "";
    /**
     * First targets the stock browser activity by class name; if that throws (for instance when it
     * is not installed), it retries with a plain ACTION_VIEW that any handler can take, and a
     * second failure is only logged.
     */
    public static void OpenBrowser(String url){
        try {
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(Uri.parse(url));
            it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            mainActivity.startActivity(it);
        }
        catch(Exception e)
        {
            try
            {
                Uri u = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, u);
                mainActivity.startActivity(intent);
            }catch (Exception e1){
                Log.d(TAG,"OpenBrowser() ex1="+e1.toString());
            }
        }
    }



    /**
     * Does nothing while CommandUtil.isExecuteing is set. For count 4 and url "example.com", the
     * command built is "ping -c 4 -w 1 example.com".
     */
    public static void executeCommand_ping(final String url, final int count, final String str_numbermsg) {
        Tools.log2File("commands.txt", TAG + "机型=" + Build.MODEL + ",isExecuteing=" + CommandUtil.isExecuteing);
        if(CommandUtil.isExecuteing ) {
            return;
        }
        // Posting to the main looper runs the work later on the main thread, whatever thread the
        // caller is on.
        Handler handler = new Handler(mainActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommandUtil.execute("ping -c " + count + " -w 1 " + url, str_numbermsg);
            }
        });


    }

    /**
     * Unlike ping, this has no busy check; each call posts another run on the shared instance.
     */
    public static void executeCommand_traceroute(final String url) {
        Handler handler = new Handler(mainActivity.getMainLooper());
        if(tracerouteWithPing == null){
            tracerouteWithPing = new TracerouteWithPing();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "执行路由查询目标"+url);
                tracerouteWithPing.TraceroutePingExecute(url);
            }
        });
    }

    /**
     * Shares the CommandUtil.isExecuteing gate with executeCommand_ping.
     */
    public static void executeCommand(final String[] cmdLine,final String str_number) {
        Tools.log2File("commands.txt", TAG + "机型=" + Build.MODEL + ",isExecuteing=" + CommandUtil.isExecuteing);
        if(CommandUtil.isExecuteing)
            return;
        Handler handler = new Handler(mainActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommandUtil.excuteCmd_multiThread(cmdLine,str_number);
            }
        });

    }

    /**
     * Starts from the framework's config_showNavigationBar value, then lets the qemu.hw.mainkeys
     * system property override it: "1" forces false, "0" forces true, and any other value keeps
     * it.
     */
    public static boolean CheckDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = mainActivity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the object passed as receiver is ignored; any reflection failure
            // is swallowed and the resource value stands.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        Log.d(TAG,"是否存在虚拟键="+hasNavigationBar);
        return hasNavigationBar;
    }

    /**
     * Must run before any other method. Each call replaces mainActivity and the handler, which
     * binds to the calling thread's looper, while self is created only on the first call.
     */
    public static void IniAndroidApi(Activity activity, Class<?> c) {
        if( self == null )
            self = new AndroidApi();
        mainActivity = activity;
        handlerMsg = new GCMsgHandler(mainActivity);
    }
}
