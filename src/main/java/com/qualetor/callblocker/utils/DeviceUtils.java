package com.qualetor.callblocker.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.qualetor.callblocker.BlockerApplication;

public class DeviceUtils {

    /** True on Q and later unless the device is a low-RAM one, where overlays can't be granted. */
    public static boolean isNotLowRamQOrLater(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (am == null || !am.isLowRamDevice());
    }

    /** The number formatted for the user's country, or null when it can't be formatted. */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) return null;
        String country = CountryUtils.getCountryInfo(BlockerApplication.getInstance()).getIso();
        return PhoneNumberUtils.formatNumber(number, country);
    }

    /** The last four digits of the number (fewer when it is shorter). */
    public static String getLastFourDigits(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /** True for a number that can't be dialled: empty, or with no digit in it. */
    public static boolean isInvalidNumber(String number) {
        return TextUtils.isEmpty(number) || !number.matches(".*[0-9].*");
    }

    /** Silences the ringing call. */
    public static void silenceRinger(Context context) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (telecom != null) {
                telecom.silenceRinger();
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Opens the maker's autostart manager, or the app's own settings page where there is none. */
    public static void openAutoStartSettings(Activity activity) {
        Intent intent = SimUtils.autoStartIntent();
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 1 when the sign-in screens use the auth theme; the app has one look, so always 0. */
    public static int getThemeType() {
        return 0;
    }
}
