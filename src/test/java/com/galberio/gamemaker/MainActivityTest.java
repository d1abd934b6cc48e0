/*
 * Tests MainActivity's start-up, its lifecycle, and the messages the game sends to the app. Each
 * message goes in through Phone.send, and the app's reply is read with Phone.lastSent. Other
 * checks look at the activity's views or at shadowed system services. TeaAgent.reported is a
 * static list that keeps its content between tests, so clearReports empties it first and indexes
 * in the asserts count from that test's own first report.
 */
package com.galberio.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.common.applog.TeaAgent;
import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The preload folder under external storage where the game zip is unzipped. delPreloadFolder
     * removes everything from /p15 down.
     */
    private static final String GAME_DIR = "/p15/http/game.example/h5_local/";

    @Before
    public void clearReports() {
        TeaAgent.reported.clear();
    }

    @Test
    public void startClearsCachesShowsTheLogoOverTheGameAndAsksForPermissions() throws Exception {
        // A file left in the cache folder proves that start-up empties the cache.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old");
        assertTrue(cached.createNewFile());
        MainActivity activity = Phone.start(false, Phone.GLES_2);
        assertFalse(cached.exists());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0x1706, activity.getWindow().getDecorView().getSystemUiVisibility());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game's root layout sits at index 0 of the content view, with the logo frame above it
        // at index 1 holding exactly one child.
        assertSame(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
        assertSame(activity.frameLayout, content.getChildAt(1));
        assertEquals(1, activity.frameLayout.getChildCount());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void aRefusedPermissionEndsTheApp() {
        MainActivity activity = Phone.start(false, Phone.GLES_2);
        try {
            // One refusal among three results is enough: the app finishes its activity and ends
            // with Phone.AppExit.
            activity.onRequestPermissionsResult(1, Phone.PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
            fail("the app went on");
        } catch (Phone.AppExit expected) {
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aDeviceWithoutOpenGlEs2GetsAToastAndNoGame() {
        // With this GL version the activity shows the toast and builds no game view, so the root
        // layout is null.
        MainActivity activity = Phone.start(true, 0x10000);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.nativeAndroid.getRootFrameLayout());
    }

    @Test
    public void theBackKeyGoesToTheGame() {
        MainActivity activity = Phone.start();
        // Returning true consumes the key, and the game receives OnBackKeyDown instead.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("sendToJS: OnBackKeyDown", Phone.lastSent(activity));
    }

    @Test
    public void pauseAndResumeReachEgretAndAnalytics() {
        MainActivity activity = Phone.start();
        // toutiaoInit must come first, because analytics stays silent until then. That makes
        // report 0 the init, report 1 the pause and report 2 the resume.
        Phone.send(activity, "toutiaoInit#store");
        activity.onPause();
        assertTrue(activity.nativeAndroid.paused);
        activity.onResume();
        assertFalse(activity.nativeAndroid.paused);
        assertEquals("pause", TeaAgent.reported.get(1));
        assertEquals("resume", TeaAgent.reported.get(2));
    }

    @Test
    public void toutiaoInitThenRegisterIsReported() {
        MainActivity activity = Phone.start();
        // A register sent before toutiaoInit is not reported at all. It is not queued for later
        // either, because index 1 holds only the second register.
        Phone.send(activity, "register#phone");
        assertTrue(TeaAgent.reported.isEmpty());
        Phone.send(activity, "toutiaoInit#store");
        Phone.send(activity, "register#phone");
        assertEquals("init app=gamemaker channel=store aid=0", TeaAgent.reported.get(0));
        assertEquals("register type=phone success=true", TeaAgent.reported.get(1));
    }

    @Test
    public void deviceAnswersWithTheDeviceInfo() throws Exception {
        MainActivity activity = Phone.start();
        Phone.send(activity, "device");
        String answer = Phone.lastSent(activity);
        assertTrue(answer, answer.startsWith("sendToJS: device:{"));
        // The reply is "device:" followed by a JSON object that holds the model, the screen size
        // and a uuid.
        JSONObject info = new JSONObject(answer.substring("sendToJS: device:".length()));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertTrue(info.getInt("screenWidth") > 0 && info.getInt("screenHeight") > 0);
        assertTrue(info.has("uuid"));
    }

    @Test
    public void hidelogoRemovesTheLogo() {
        MainActivity activity = Phone.start();
        Phone.send(activity, "hidelogo");
        assertEquals(0, activity.frameLayout.getChildCount());
    }

    @Test
    public void restartStartsANewGame() {
        MainActivity activity = Phone.start();
        EgretNativeAndroid before = activity.nativeAndroid;
        // restart builds a new game object and puts its root back at index 0, under the logo
        // frame.
        Phone.send(activity, "restart");
        assertNotSame(before, activity.nativeAndroid);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
    }

    @Test
    public void delPreloadFolderDeletesItAndRestarts() throws Exception {
        MainActivity activity = Phone.start();
        File preloaded = new File(Environment.getExternalStorageDirectory() + GAME_DIR + "index.html");
        // A file inside the preload folder shows that the whole /p15 tree is removed, not only an
        // empty folder, before the game restarts.
        assertTrue(preloaded.getParentFile().mkdirs() && preloaded.createNewFile());
        EgretNativeAndroid before = activity.nativeAndroid;
        Phone.send(activity, "delPreloadFolder");
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/p15").exists());
        assertNotSame(before, activity.nativeAndroid);
    }

    @Test
    public void vibrateVibratesForTheGivenTime() {
        MainActivity activity = Phone.start();
        Phone.send(activity, "vibrate:300");
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void getXGDeviceTokenAnswersWithThePushToken() {
        MainActivity activity = Phone.start();
        Phone.send(activity, "getXGDeviceToken");
        // The reply carries a push token of exactly 40 lowercase hex digits.
        assertTrue(Phone.lastSent(activity).matches("sendToJS: xg_device:[0-9a-f]{40}"));
    }

    @Test
    public void isWXAppInstalledTellsWhetherWeChatIsThere() {
        MainActivity activity = Phone.start();
        Phone.send(activity, "isWXAppInstalled");
        // The answer follows whether package com.tencent.mm is installed: "0" before it is
        // installed and "1" after.
        assertEquals("sendToJS: WXAppInstalled#0", Phone.lastSent(activity));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        Phone.send(activity, "isWXAppInstalled");
        assertEquals("sendToJS: WXAppInstalled#1", Phone.lastSent(activity));
    }

    @Test
    public void downloadGameZipUnzipsIntoThePreloadFolderOrTellsTheFailure() throws Exception {
        // Builds a zip in memory with a single entry, res/main.js, holding "game();", which is 7
        // bytes.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("res/main.js"));
            out.write("game();".getBytes("UTF-8"));
        }
        // Port 0 lets the system pick a free port, which is read back for the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/game.zip", zip.toByteArray());
        serve(server, "/notzip.zip", "<html>not found</html>".getBytes("UTF-8"));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MainActivity activity = Phone.start();
            EgretNativeAndroid game = activity.nativeAndroid;
            Phone.send(activity, "downloadGameZip:" + base + "/game.zip");
            // A successful unzip restarts the game, so the success reply is read from the old game
            // object. The later failure replies come through the new one.
            assertEquals("sendToJS: unzip finish", Phone.lastSent(game.sentToGame));
            File unzipped = new File(Environment.getExternalStorageDirectory() + GAME_DIR + "res/main.js");
            assertEquals(7, unzipped.length());
            assertNotSame(game, activity.nativeAndroid);

            Phone.send(activity, "downloadGameZip:" + base + "/notzip.zip");
            assertEquals("sendToJS: unzip fail", Phone.lastSent(activity));
            // Nothing listens on port 1, so the download itself fails, which is a different reply
            // from the unzip failure of the HTML body above.
            Phone.send(activity, "downloadGameZip:http://127.0.0.1:1/none.zip");
            assertEquals("sendToJS: download fail", Phone.lastSent(activity));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Answers every request on the path with status 200, the exact body length and the fixed body.
     */
    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void exitGameEndsTheApp() {
        MainActivity activity = Phone.start();
        try {
            // exitGame ends the app, which shows up as Phone.AppExit with the activity finishing.
            Phone.send(activity, "exitGame");
            fail("the app went on");
        } catch (Phone.AppExit expected) {
            assertTrue(activity.isFinishing());
        }
    }
}
