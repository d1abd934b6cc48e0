/*
 * Stand-in for the Egret native runtime (a renderer and game engine, not rebuilt here). It keeps the
 * game URL and the config, gives the root view, and joins the game's script to the app: the app's
 * named interfaces are kept, callFromGame plays the game calling one of them, and what the app sends
 * to the game is printed and kept in order.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** What the app sent to the game, "name: message", in order; written from background threads too. */
    public final List<String> sentToGame = Collections.synchronizedList(new ArrayList<String>());
    public String gameUrl;
    public boolean paused;

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        // Only the url and an empty view are kept; the runtime loads the game here.
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The game receives a message. */
    public void callExternalInterface(String name, String message) {
        System.out.println(name + ": " + message);
        sentToGame.add(name + ": " + message);
    }

    /** The game's script calls the interface that the app registered under name. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void pause() {
        // Only a flag; no game runs to pause.
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
