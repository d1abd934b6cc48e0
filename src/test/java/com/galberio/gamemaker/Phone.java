package com.galberio.gamemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone that MainActivity runs on (external storage mounted, OpenGL ES version, permissions)
 * and the game's side of Egret, for the tests and for GameRunner.
 */
final class Phone {
    /**
     * Granted by start(true, ...) only; with false the app starts without any of these
     * permissions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower:
     * 0x20000 is OpenGL ES 2.0.
     */
    static final int GLES_2 = 0x20000;
    /**
     * Static and shared by every test in the JVM; nothing here clears it, so read it from the end.
     */
    static final List<Intent> launched = new ArrayList<>();

    /** What the app's own System.exit becomes, so that it doesn't end the JVM. */
    static class AppExit extends SecurityException {
        AppExit(int status) {
            super("the app exited with status " + status);
        }
    }

    static {
        // Permission checks are let through so that Robolectric and the tests run as before; only
        // exits are caught.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The stack includes this SecurityManager, an anonymous Phone class, so Phone's
                // own frames are skipped, or every exit would count as the app's.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    String name = frame.getClassName();
                    if (name.startsWith("com.galberio.gamemaker.") && !name.startsWith(Phone.class.getName())) {
                        throw new AppExit(status);
                    }
                }
            }
        });
    }

    static MainActivity start() {
        return start(true, GLES_2);
    }

    /**
     * Everything before buildActivity must be set first, because setup() runs the activity's
     * create, start and resume at once.
     */
    static MainActivity start(boolean grantPermissions, int glEsVersion) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // the SMS service, so that SmsManager can divide and send a message
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // the battery state, which a phone keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4).putExtra("scale", 5));
        // This empties only the recorded broadcasts, so tests see just the app's own; the sticky
        // battery intent stays for receivers that ask for it.
        shadowOf(app).clearBroadcastIntents();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The game sends message on "sendToNative"; then the phone settles. */
    static void send(MainActivity activity, String message) {
        activity.nativeAndroid.callFromGame("sendToNative", message);
        settle();
    }

    /** The last message that the app sent to the game. */
    static String lastSent(MainActivity activity) {
        return lastSent(activity.nativeAndroid.sentToGame);
    }

    /**
     * Throws IndexOutOfBoundsException when the app has sent nothing yet.
     */
    static String lastSent(List<String> sent) {
        return sent.get(sent.size() - 1);
    }

    /**
     * Runs the main looper until the app's own threads (downloads, commands) have ended, turning the
     * screen when the app asks for another orientation.
     */
    static void settle() {
        // After 60 s it stops waiting without failing, even if app threads still run.
        long deadline = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            turnScreen();
            launchOwnActivities();
            try {
                // Gives the app's threads time to post their results to the main looper before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (appThreadRunning() && System.currentTimeMillis() < deadline);
        // Runs what the last app thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's own activities that the app asked for, as the phone would; kept in launched. */
    private static void launchOwnActivities() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        // Stops at the first intent for another package and leaves it queued, so own intents
        // behind it wait too.
        while ((next = app.peekNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Dequeued before launching, so the loop never sees the same intent twice.
            app.getNextStartedActivity();
            launched.add(next);
            try {
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads created without a name get "Thread-" and a number, so any unnamed thread,
            // not only the app's, keeps settle waiting.
            if (thread.isAlive() && thread.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }

    private static void turnScreen() {
        if (MainActivity.self == null) {
            return;
        }
        int requested = MainActivity.self.getRequestedOrientation();
        boolean landscape = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape) {
            // The "+" prefix changes only the orientation and keeps the other qualifiers; requests
            // other than landscape or portrait leave the screen as it is.
            RuntimeEnvironment.setQualifiers("+land");
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
            RuntimeEnvironment.setQualifiers("+port");
        }
    }
}
