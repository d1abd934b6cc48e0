/*
 * Tests the static calls in AndroidApi on a phone started by Phone.start. Each test makes a call
 * and checks the shadowed outcome: a dialog, a started intent, a broadcast, an SMS, the
 * orientation or the commands.txt log. Calls that post to the UI handler need idleMain before
 * their effects exist. Work that ends later is checked after Phone.settle.
 */
package com.galberio.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.SmsManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiTest {
    private MainActivity activity;

    @Before
    public void startTheApp() {
        activity = Phone.start();
    }

    @Test
    public void showOSMsgShowsAnAlertWithTitleMessageAndButton() {
        // The dialog is shown through the main looper, so it only exists after idleMain.
        AndroidApi.ShowOSMsg("Notice", "Server is down", "OK", "key");
        idleMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Server is down", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void downloadAndUpdateDialogsOpenTheirUrlOnConfirm() {
        AndroidApi.DownLoadApp("http://game.example/app.apk");
        // Each confirm dialog shows the url as its message, and its positive button starts
        // ACTION_VIEW on that url.
        assertConfirmOpens("http://game.example/app.apk");
        AndroidApi.UpdateApkByUrl("http://game.example/update.apk");
        assertConfirmOpens("http://game.example/update.apk");
    }

    @Test
    public void openWebViewTurnsTheScreenThenShowsTheUrl() {
        // A width of 800 and a height of 400 make the page wider than tall, so landscape is
        // requested at once. The dialog does not appear after idleMain alone; it appears only
        // after settle, once the screen has turned and GetScreenOrientation reports "0".
        AndroidApi.OpenWebView("http://game.example/notice.html", "800", "400");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        idleMain();
        assertNull("no dialog before the screen turned", ShadowDialog.getLatestDialog());
        Phone.settle();
        assertEquals("0", AndroidApi.GetScreenOrientation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals("http://game.example/notice.html", shadowOf(webView).getLastLoadedUrl());

        // With 400 by 800 the page is taller than wide, so portrait is requested and
        // GetScreenOrientation becomes "1" before the new page is shown.
        AndroidApi.OpenWebView("http://game.example/tall.html", "400", "800");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Phone.settle();
        assertEquals("1", AndroidApi.GetScreenOrientation());
        webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("http://game.example/tall.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pingWritesItsOutputAndRefusesASecondPingWhileRunning() throws Exception {
        AndroidApi.executeCommand_ping("127.0.0.1", 3, "n1");
        idleMain();
        // After idleMain the first ping is still running, so the second call is made while
        // isExecuteing is true.
        assertTrue(CommandUtil.isExecuteing);
        AndroidApi.executeCommand_ping("127.0.0.1", 3, "n1");
        Phone.settle();
        String log = commands();
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts
        // occurrences: one entry gives two pieces, hence 1. The expected text also shows how a
        // count of 3 and the host become the ping arguments.
        assertEquals(1, log.split("number=n1,command=ping -c 3 -w 1 127.0.0.1", -1).length - 1);
        assertTrue(log.contains("bytes from 127.0.0.1"));
    }

    @Test
    public void tracerouteToLocalhostHasOneHop() throws Exception {
        AndroidApi.executeCommand_traceroute("127.0.0.1");
        Phone.settle();
        String log = commands();
        // Localhost answers at TTL 1, so hop 1 is the host itself and no hop 2 is tried.
        assertTrue(log.contains("hop 1 127.0.0.1"));
        assertFalse(log.contains("hop 2"));
    }

    @Test
    public void executeCommandWritesTheOutput() throws Exception {
        AndroidApi.executeCommand(new String[] {"echo", "hello"}, "n2");
        Phone.settle();
        // The "\r\n" after the command comes from CommandUtil, and everything after it is exec's
        // output exactly as returned.
        assertTrue(commands().contains("number=n2,command=echo hello\r\n\nhello\n"));
    }

    @Test
    public void checksPhoneNumberAndNickName() {
        // The accepted and rejected pairs pin down the boundaries by example: a 138 prefix against
        // a 120 prefix, and a nickname that starts with Chinese against one that starts with
        // letters.
        assertEquals("1", AndroidApi.CheckPhoneNumCorrect("13812345678"));
        assertEquals("0", AndroidApi.CheckPhoneNumCorrect("12012345678"));
        assertEquals("1", AndroidApi.CheckNickNameCorrect("张三abc_1"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("ab张三"));
    }

    @Test
    public void setScreenOrientationRequestsLandscapeOrPortrait() {
        // The app starts in portrait, which is reported as "1".
        assertEquals("1", AndroidApi.GetScreenOrientation());
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void sendSmsSendsTheMessage() {
        AndroidApi.SendSMS("see you at eight", "13812345678");
        // The text is sent as a multipart message, so its parts are joined before comparing.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13812345678", sent.getDestinationAddress());
        assertEquals("see you at eight", String.join("", sent.getParts()));
    }

    @Test
    public void addShortCutBroadcastsOncePerVersion() {
        // Two calls must produce a single INSTALL_SHORTCUT broadcast. Counting every matching
        // broadcast intent catches a duplicate.
        AndroidApi.AddShortCut();
        AndroidApi.AddShortCut();
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
                assertEquals("GameMaker", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, count);
    }

    @Test
    public void otherAppsAreCheckedOpenedAndDeleted() throws Exception {
        PackageManager pm = activity.getPackageManager();
        // Answers "0" until the package is installed on the shadow package manager, then "1".
        assertEquals("0", AndroidApi.CanOpenApp("com.other.game"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        shadowOf(pm).installPackage(info);
        assertEquals("1", AndroidApi.CanOpenApp("com.other.game"));

        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        // the target takes what OpenApp sends (Robolectric matches explicit intents to the filters too)
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(main, send);
        // OpenApp starts the named component explicitly, passing the user name and password as the
        // extras userName and password.
        AndroidApi.OpenApp("com.other.game", "com.other.game.Main", "neo", "secret");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, opened.getComponent());
        assertEquals("neo", opened.getStringExtra("userName"));
        assertEquals("secret", opened.getStringExtra("password"));

        // DeleteApp starts ACTION_DELETE on a package: uri for the uninstall screen.
        AndroidApi.DeleteApp("com.other.game");
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.other.game"), delete.getData());
    }

    @Test
    public void openBrowserFallsBackToAnyBrowserWithoutTheStockOne() throws Exception {
        ComponentName browser = new ComponentName("org.some.browser", "org.some.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // no com.android.browser on this phone: the plain VIEW intent goes to whatever browser there is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AndroidApi.OpenBrowser("http://game.example/");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://game.example/"), opened.getData());
        assertNull(opened.getComponent());
    }

    @Test
    public void copyModelToSdcardOfAMissingAssetFails() {
        File target = new File(Environment.getExternalStorageDirectory(), "model.bin");
        // A missing asset makes the copy return false instead of throwing.
        assertFalse(AndroidApi.CopyModelToSdcard("no/such/model.bin", target.getPath()));
    }

    @Test
    public void gameExitFinishesAndKillsTheProcess() {
        // The exit runs through the main looper, so the finish and the kill are checked after
        // idleMain.
        AndroidApi.GameExit("");
        idleMain();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void devicePowerFollowsTheBatteryBroadcast() {
        // With iLevel reset to -1, GetDevicePower answers "80". After the sticky broadcast with
        // level 50 and scale 100, it answers "50".
        AndroidApi.iLevel = -1;
        assertEquals("80", AndroidApi.GetDevicePower());
        // Runs the work posted by the first call before the battery broadcast is sent.
        idleMain();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        idleMain();
        assertEquals("50", AndroidApi.GetDevicePower());
    }

    /**
     * Shows a confirm dialog's url, presses its positive button, and expects ACTION_VIEW on the
     * same url.
     */
    private void assertConfirmOpens(String url) {
        idleMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(url, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());
    }

    /**
     * Runs every task queued on the main looper, including those posted through the UI handler.
     */
    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole command log that CommandUtil and TracerouteWithPing append to under external
     * storage.
     */
    private static String commands() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "logs/commands.txt");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
