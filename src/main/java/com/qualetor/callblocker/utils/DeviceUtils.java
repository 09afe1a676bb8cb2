package com.qualetor.callblocker.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /** True on Q and later unless the device is a low-RAM one, where overlays can't be granted. */
    public static boolean isNotLowRamQOrLater(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (am == null || !am.isLowRamDevice());
    }
}
