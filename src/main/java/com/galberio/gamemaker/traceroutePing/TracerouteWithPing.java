/*
 * Traces the route to a host with ping on a background thread, sending one packet with a
 * one-second limit per TTL, starting at TTL 1 and rising by one each round. Each hop's address, or
 * "*" when nothing answered, goes to logcat and commands.txt. The loop ends at the first real
 * reply from the target, or after MAX_TTL rounds.
 */
package com.galberio.gamemaker.traceroutePing;

import android.util.Log;

import com.galberio.gamemaker.AndroidApi;
import com.galberio.gamemaker.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用ping模拟路由跟踪：TTL从1开始逐跳加一，每跳ping一次，记录回应的地址（无回应记*），目标本身回应时结束
 */
public class TracerouteWithPing {
    private static final String TAG = TracerouteWithPing.class.getSimpleName() + " ";
    private static final int MAX_TTL = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");

    public void TraceroutePingExecute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tools.log2File("commands.txt", TAG + "traceroute " + url);
                for (int ttl = 1; ttl <= MAX_TTL; ttl++) {
                    String result = AndroidApi.exec(new String[] {"ping", "-n", "-c", "1", "-w", "1", "-t", String.valueOf(ttl), url});
                    Matcher m = FROM.matcher(result);
                    String hop = m.find() ? m.group(1) : "*";
                    Log.d(TAG, "hop " + ttl + " " + hop);
                    Tools.log2File("commands.txt", TAG + "hop " + ttl + " " + hop);
                    // A time-exceeded line from a router has only "From" and no " bytes from ", so
                    // only an answer from the target ends the loop. Localhost answers at TTL 1,
                    // which produces a single hop.
                    if (result.contains(" bytes from ")) {
                        break;
                    }
                }
            }
        }).start();
    }
}
