/*
 * Runs one command on a new background thread and appends its number, the command text and the
 * output to commands.txt. The isExecuteing flag goes up on the caller's thread before the worker
 * starts, so a check made right after the call already sees it. The finally block lowers it again
 * even if exec or the logging throws.
 */
package com.galberio.gamemaker;

import android.text.TextUtils;

/**
 * 在后台线程执行一条命令，把编号、命令和输出写入logs/commands.txt；执行期间isExecuteing为true
 */
public class CommandUtil {
    private static final String TAG = CommandUtil.class.getSimpleName() + " ";
    /**
     * Volatile, so a change made by the worker thread becomes visible to threads that poll the
     * flag.
     */
    public static volatile boolean isExecuteing = false;

    /**
     * The command is split on single spaces: "ping -c 3" becomes three arguments, and no single
     * argument can contain a space.
     */
    public static void execute(String command, String numberMsg) {
        excuteCmd_multiThread(command.split(" "), numberMsg);
    }

    public static void excuteCmd_multiThread(final String[] cmdLine, final String number) {
        isExecuteing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String command = TextUtils.join(" ", cmdLine);
                    String result = AndroidApi.exec(cmdLine);
                    Tools.log2File("commands.txt", TAG + "number=" + number + ",command=" + command + "\r\n" + result);
                } finally {
                    isExecuteing = false;
                }
            }
        }).start();
    }
}
