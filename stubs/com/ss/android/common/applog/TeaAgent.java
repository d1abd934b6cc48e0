/*
 * Stand-in for the Toutiao analytics SDK (an analytics service, not rebuilt here): keeps the config
 * and logs each report, also kept in order in reported.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    private static final String TAG = "TeaAgent";
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());
    static TeaConfig config;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        report("init app=" + teaConfig.appName + " channel=" + teaConfig.channel + " aid=" + teaConfig.aid);
    }

    public static void onPause(Context context) {
        report("pause");
    }

    public static void onResume(Context context) {
        report("resume");
    }

    public static void report(String event) {
        Log.d(TAG, event);
        reported.add(event);
    }
}
