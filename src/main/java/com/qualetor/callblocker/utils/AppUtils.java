package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.services.NLService;

import java.security.MessageDigest;
import java.util.ArrayList;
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

    /**
     * Set once the language was changed in settings, so leaving settings rebuilds the main screen.
     */
    public static boolean languageChanged = false;
    /** Set when a screen opened on its own should lead back to the main screen when closed. */
    public static boolean returnToMain = false;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** This install's id as the lookup server knows it: the device's Android id. */
    public static String getUid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The request stamp that goes with a lookup of this number: a digest of app, install and
     * number.
     */
    public static String getStamp(Context context, String number) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((context.getPackageName() + getUid(context) + number).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the app's page in the store app, or on the store's web site when there is none. */
    public static void openAppStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Looks the area up in a web search. */
    public static void openAreaSearch(Context context, String area) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", area).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            openUrl(context, "https://www.google.com/search?q=" + Uri.encode(area));
        }
    }

    public static void startVoiceInput(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Applies the app's language to the activity's resources. */
    public static void applyLanguage(Activity activity, String language) {
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(toLocale(language));
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * Whether the app holds everything its work needs: the screening role and the phone
     * permissions.
     */
    public static Boolean checkStatus(Context context) {
        return PermissionUtils.isCallScreeningRoleHeld(context) && PermissionUtils.hasAllPermissions(context);
    }

    public static boolean isEmptyName(String name) {
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim());
    }

    public static String buildShareText(String name, String number, String area) {
        StringBuilder text = new StringBuilder();
        if (!isEmptyName(name)) text.append(name).append("\n");
        text.append(number);
        if (!TextUtils.isEmpty(area)) text.append("\n").append(area);
        return text.toString();
    }

    /** The colour with its alpha scaled by the fraction (0..1). */
    public static int adjustAlpha(int color, float fraction) {
        return Color.argb(Math.round(Color.alpha(color) * fraction), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static ArrayList<CountryCode> getCountryCodes(Context context) {
        return CountryUtils.getCountries();
    }

    /** Ends the call through the hang-up action of the in-call notification. */
    public static void endCallViaNotification(Context context) {
        NLService.hangUpCall();
    }
}
