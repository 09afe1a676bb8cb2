package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Start-up work that StartActivity runs on create and again once permissions are granted; running
 * it twice does no harm.
 */
public class AppStartupHelper {

    /** Creates the "CallBlocker" channel that NotificationHelper's builders are opened with. */
    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel("CallBlocker", "Call Block",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
