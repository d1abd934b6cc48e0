/*
 * Replays a calls file on the started app. run reads every line, then either sends a game message
 * through Phone.send or runs a call through callApi. callApi finds a static AndroidApi method by
 * reflection and turns the "#"-separated text into its arguments. After each line, report prints
 * only what changed on the phone since the last report; the fields hold the counts and last values
 * already printed. The replay ends early when the app throws Phone.AppExit or finishes its
 * activity.
 */
package com.galberio.gamemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.ss.android.common.applog.TeaAgent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start (not a test: its name doesn't end in Test). It starts MainActivity under
 * Robolectric as a phone would have it and plays the game's side from a calls file, one call a line:
 * a message that the game sends on "sendToNative", or AndroidApi.Method#arg#arg. For each line it
 * prints the line, what the app sent to the game (sendToJS: ...), the call's return value and what
 * the line caused on the phone.
 *
 *   mvn -q test -Dtest=GameRunner -Dcalls=example.calls
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Printed-so-far markers for report: list sizes already shown, the last vibration length, the
     * orientation, the log file length, the analytics index, the current game object and the logo
     * state.
     */
    private int toasts;
    private int dialogs;
    private int broadcasts;
    private int launched;
    private long vibrated;
    private int orientation;
    private long commandLog;
    private int reports;
    private EgretNativeAndroid game;
    private boolean logo;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        System.out.println("> start");
        MainActivity activity = Phone.start();
        Phone.settle();
        // The starting orientation is the baseline, so the first report prints no turn.
        orientation = app.getResources().getConfiguration().orientation;
        report(activity);
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("AndroidApi.")) {
                    callApi(activity, line.substring("AndroidApi.".length()));
                } else {
                    Phone.send(activity, line);
                }
            } catch (Phone.AppExit exit) {
                System.out.println("the app exited: " + exit.getMessage());
                return;
            }
            report(activity);
            // Checked after report, so whatever the closing call did is still printed.
            if (activity.isFinishing()) {
                System.out.println("the app exited: it finished its activity");
                return;
            }
        }
    }

    private void callApi(MainActivity activity, String call) throws Exception {
        // Limit -1 keeps empty trailing fields: "SetScreenOrientation#" gives the name and one
        // empty argument.
        String[] parts = call.split("#", -1);
        // Uses the first public static method with that name that getMethods returns, whatever its
        // parameter count.
        for (Method method : AndroidApi.class.getMethods()) {
            if (!method.getName().equals(parts[0]) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Arguments that are missing from the line become "". For example,
                // "OpenWebView#url" passes "" for both width and height.
                String arg = i + 1 < parts.length ? parts[i + 1] : "";
                // An int goes through Tools.str2int, a String[] is split on spaces ("echo hello"
                // gives {"echo", "hello"}), and a Context gets the activity. Part i+1 always
                // belongs to parameter i, so a Context parameter still uses up one "#" field,
                // whose text is ignored.
                if (types[i] == int.class) {
                    args[i] = Tools.str2int(arg);
                } else if (types[i] == String[].class) {
                    args[i] = arg.split(" ");
                } else if (Context.class.isAssignableFrom(types[i])) {
                    args[i] = activity;
                } else {
                    args[i] = arg;
                }
            }
            Object result;
            try {
                result = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // AppExit is unwrapped and rethrown so that run can stop the replay. Any other
                // failure is printed, and the line counts as done.
                if (e.getCause() instanceof Phone.AppExit) {
                    throw (Phone.AppExit) e.getCause();
                }
                System.out.println("error: " + e.getCause());
                return;
            }
            // Work started by the call is allowed to finish before the result and the report are
            // printed.
            Phone.settle();
            if (method.getReturnType() != void.class) {
                System.out.println("-> " + result);
            }
            return;
        }
        System.out.println("error: AndroidApi has no static call " + parts[0]);
    }

    /** Prints what happened on the phone since the last report. */
    private void report(MainActivity activity) throws Exception {
        ShadowApplication phone = shadowOf(app);
        // Compared by reference: a restart creates a new game object, which is printed with its
        // url.
        if (activity.nativeAndroid != game) {
            game = activity.nativeAndroid;
            System.out.println("game started: " + game.gameUrl);
        }
        // The logo counts as shown while frameLayout has any child.
        boolean logoNow = activity.frameLayout != null && activity.frameLayout.getChildCount() > 0;
        if (logoNow != logo) {
            logo = logoNow;
            System.out.println(logo ? "logo shown" : "logo hidden");
        }
        for (; reports < TeaAgent.reported.size(); reports++) {
            System.out.println("analytics: " + TeaAgent.reported.get(reports));
        }
        // When several toasts appeared since the last report, only the latest one's text is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only AlertDialogs are printed. One whose view is a WebView shows the page it loaded
        // instead of a message.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                String text = alert.getView() instanceof WebView
                        ? "web view " + shadowOf((WebView) alert.getView()).getLastLoadedUrl() : String.valueOf(alert.getMessage());
                System.out.println("dialog: " + alert.getTitle() + " | " + text);
            }
        }
        for (; launched < Phone.launched.size(); launched++) {
            System.out.println("activity started: " + Phone.launched.get(launched).getComponent().getClassName());
        }
        Intent started;
        // getNextStartedActivity removes each intent from the queue, so the loop empties it and
        // every start is printed once.
        while ((started = phone.getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started.getAction() + " " + started.getDataString()
                    + (started.getComponent() != null ? " " + started.getComponent().flattenToShortString() : ""));
        }
        List<Intent> sent = phone.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent broadcast = sent.get(broadcasts);
            System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getDataString()
                    + " " + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // A vibration is printed when one is running with a length different from the last one
        // printed, so two equal vibrations in a row print once.
        if (vibrator.isVibrating() && vibrator.getMilliseconds() != vibrated) {
            vibrated = vibrator.getMilliseconds();
            System.out.println("vibrate: " + vibrated + " ms");
        }
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            System.out.println("sms to " + sms.getLastSentMultipartTextMessageParams().getDestinationAddress() + ": "
                    + String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
            // Cleared after printing so the same SMS is not printed again.
            sms.clearLastSentMultipartTextMessageParams();
        }
        File commands = new File(Environment.getExternalStorageDirectory(), "logs/commands.txt");
        // Only the bytes added since the last report are printed. CRLF becomes LF, and each run of
        // line breaks becomes one break plus an indent: "a\r\n\nb" prints as "a", then "  b".
        if (commands.length() > commandLog) {
            byte[] log = Files.readAllBytes(commands.toPath());
            System.out.println("logs/commands.txt:" + new String(log, (int) commandLog, (int) (log.length - commandLog),
                    StandardCharsets.UTF_8).replace("\r\n", "\n").replaceAll("\n+", "\n  "));
            commandLog = log.length;
        }
        int now = app.getResources().getConfiguration().orientation;
        if (now != orientation) {
            orientation = now;
            System.out.println("screen turned to " + (now == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
        }
    }
}
