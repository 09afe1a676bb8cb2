/*
 * Logging helpers that write at error level, plus a debuggable flag that callers check before
 * logging.
 */
package com.qualetor.callblocker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtils {

    /**
     * Stays true until initDebugFlag replaces it with the manifest's debuggable flag.
     */
    public static boolean debuggable = true;

    public static boolean isAppDebuggable(Context context) {
        boolean isDebuggable = false;
        try {
            // Any failure reading the application info reports false.
            isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebuggable;

    }

    /**
     * Splits long messages into 2048-character pieces, so a 5000-character message logs as 2048,
     * 2048 and 904.
     */
    public static void logLong(String tag, String msg) {
        if (msg.length() < 2048 || msg.length() == 2048) {
            Log.e(tag, msg);
        } else {
            while (msg.length() > 2048) {
                String logContent = msg.substring(0, 2048);
                msg = msg.substring(2048);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, String str) {
        Log.e(tag, str);
    }

    public static void initDebugFlag(Context context) {
        debuggable = isAppDebuggable(context);
    }
}
