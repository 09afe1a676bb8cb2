/*
 * Answers and ends phone calls, picking a platform path by API level. answerCall uses
 * TelecomManager.acceptRingingCall on O and later; on older versions it sends a headset-hook key
 * press to the telecom media session reached through the NLService listener component. endCallNow
 * uses TelecomManager.endCall on P and later. Below P it calls the hidden ITelephony endCall by
 * reflection, and if that throws on N or later it schedules a notification-based hang-up or
 * records the failure. Exceptions are printed, not rethrown, so callers get no return value and
 * learn of failure only through endCallFailed.
 */
package com.qualetor.callblocker.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.qualetor.callblocker.services.NLService;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Answers and ends calls with version-aware strategies.
 */
public class CallEndHelper {

    /**
     * Set to true only when the reflective hang-up failed on N or later and the notification
     * listener is disabled; this class never resets it to false.
     */
    public static boolean endCallFailed;
    public static boolean callEndFlag;
    
    /**
     * Answers the ringing call, using an approach suited to the API level.
     */
    public static void answerCall(final Context context) {
        // Exceptions from either path are caught and printed, so the caller cannot tell whether
        // the call was answered.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ - try TelecomManager API
                acceptRingingCall(context);
            } else {
                // Older versions - use media key approach
                answerCallByMediaKey(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.O)
    private static void acceptRingingCall(Context context) {
        try {
            TelecomManager tm = (TelecomManager) context
                    .getSystemService(Context.TELECOM_SERVICE);
            // Without a TelecomManager or the ANSWER_PHONE_CALLS permission the method does
            // nothing, with no error or log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tm != null
                    && ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                tm.acceptRingingCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alternative method for older devices using media key events.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void answerCallByMediaKey(Context context) {
        MediaSessionManager sessionManager = (MediaSessionManager) context
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (sessionManager != null) {
            try {
                ComponentName componentName = new ComponentName(
                        context, NLService.class);

                // getActiveSessions needs notification-listener access for the NLService
                // component. Without it the call throws SecurityException, which the catch below
                // prints, and nothing is answered.
                final List<MediaController> sessions = sessionManager
                        .getActiveSessions(componentName);

                for (final MediaController controller : sessions) {
                    final String packageName =
                            controller.getPackageName();
                    if ("com.android.server.telecom".equals(packageName)) {

                        // A down event followed by an up event makes one complete headset-button
                        // press; sending only one of them would leave an unfinished key press.
                        KeyEvent eDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_HEADSETHOOK);
                        controller.dispatchMediaButtonEvent(eDown);
                        KeyEvent eUp = new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_HEADSETHOOK);
                        controller.dispatchMediaButtonEvent(eUp);
                        // only the first telecom session receives the key
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Terminates an ongoing call with version-appropriate method.
     * Uses TelecomManager for Android 9.0+, ITelephony before that.
     */
    public static synchronized void endCallNow(final Context context) {
        // The method is synchronized on the class, so concurrent end requests run one at a time;
        // the delayed fallback below runs later, outside that lock. On P and later, a missing
        // ANSWER_PHONE_CALLS permission makes the call a silent no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.endCall();
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if(LogUtils.debuggable){
                    LogUtils.logError("CallBlock", "挂断电话成功TelephonyManager");
                }
                // getITelephony is not public on TelephonyManager, so it is looked up by name and
                // made accessible before being invoked on the real manager.
                Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                final ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
                // endCall exists on ITelephony only before P, so it is looked up at run time.
                ITelephony.class.getMethod("endCall").invoke(telephonyService);
            } catch (Exception e) {
                e.printStackTrace();
                // Only on N and later does a failed reflective hang-up trigger a fallback; below N
                // the exception is just printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (PermissionUtils.isNotificationListenerEnabled()) {
                        if(LogUtils.debuggable){
                            LogUtils.logError("CallBlock","挂断电话notificationListenerEnable");
                        }
                        // new Handler() binds to the calling thread's Looper, so this path needs a
                        // thread with a Looper. The hang-up through
                        // AppUtils.endCallViaNotification runs 100 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.endCallViaNotification(context);
                            }
                        },100);
                        // The event is logged as soon as the fallback is scheduled, before it has
                        // run or succeeded.
                        AnalyticsLogger.getInstance().logEvent("NewEndCallCount");
                    } else {
                        endCallFailed = true;
                        AnalyticsLogger.getInstance().logEvent("EndCallFailure");
                    }
                }
            }
        }
    }
}
