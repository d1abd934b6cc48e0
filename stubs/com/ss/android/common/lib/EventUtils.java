/*
 * Stand-in for the Toutiao analytics SDK (an analytics service, not rebuilt here): reports a
 * registration through TeaAgent.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    public static void setRegister(String type, boolean success) {
        TeaAgent.report("register type=" + type + " success=" + success);
    }
}
