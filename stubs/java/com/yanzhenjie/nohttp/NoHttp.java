/*
 * Stand-in for the NoHttp HTTP library (not served here). The app sends its requests through its
 * own net.HttpClient, so initialising NoHttp only keeps the application context.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

public class NoHttp {
    private static Context context;

    public static void initialize(Context context) {
        NoHttp.context = context.getApplicationContext();
    }
}
