/*
 * Stand-in for the NoHttp HTTP library (not served here). The app sends its requests through its
 * own net.HttpClient, so initialising NoHttp does nothing.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

public class NoHttp {
    public static void initialize(Context context) {
    }
}
