package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.view.View;

import com.qualetor.callblocker.services.NLService;

import java.util.Locale;

public class AppUtils {

    /** The device language as a code that the language list stores ("zh-TW" keeps its region). */
    public static String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry())) {
            return "zh-TW";
        }
        return locale.getLanguage();
    }

    /** A stored language code ("en", "zh-TW", "in") as a Locale. */
    public static Locale toLocale(String language) {
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    /** True when the app's language is written right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /** Asks the system to bind the notification listener again, which it may have dropped. */
    public static void checkNotificationListener(Activity activity) {
        NotificationListenerService.requestRebind(new ComponentName(activity, NLService.class));
    }

    /** Marks the install as seen: from here on it no longer counts as a first install. */
    public static void initFirstLaunch(Activity activity) {
        if (AppPrefs.isFirstInstall()) {
            AppPrefs.setFirstInstall(false);
        }
    }
}
