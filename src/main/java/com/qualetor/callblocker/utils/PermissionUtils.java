/*
 * Requests and checks the runtime permissions and special access the call blocker relies on.
 * Request methods go through XXPermissions and call the caller's PermissionCallback only when
 * every requested permission is granted. On a permanent denial they open the permission settings
 * page through XXPermissions instead. Check methods read the current state without prompting,
 * returning a fixed answer on platform versions where a feature does not apply, and several return
 * false when a lookup throws.
 */
package com.qualetor.callblocker.utils;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qualetor.callblocker.BlockerApplication;

import java.util.List;

/**
 * @desc 权限工具类
 */
public class PermissionUtils {


    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Requested below Android 8. phonePermissions adds ANSWER_PHONE_CALLS, which exists only from
     * Android 8.
     */
    private static String[] basePermissions = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS};

    private static String[] phonePermissions = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.READ_CONTACTS};
    /**
     * Read and write external storage are requested together, and onGranted fires only if both are
     * granted.
     */
    private final static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Has no denial method, so callers hear nothing back when any permission is refused.
     */
    public interface PermissionCallback {
        void onGranted();
    }


    /**
     * The callback is not null-checked, so it must be non-null whenever all permissions get
     * granted.
     */
    public static void requestCameraPermission(Activity activity, final PermissionCallback callback) {
        if (activity != null) {
            XXPermissions.with(activity).permission(cameraPermissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // A partial grant also arrives here with allGranted false and is ignored.
                    if (allGranted) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    // doNotAskAgain means the system will no longer show the prompt, so the user
                    // is sent to settings instead.
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity);
                    }
                }
            });
        }


    }

    /**
     * True only if READ_CONTACTS is granted along with the core phone and call-log set.
     */
    public static boolean hasAllPermissions(Context context) {
        return hasCorePermissions(context) && hasContactsPermission(context);
    }


    /**
     * Starts the system notification-access screen with request code 10002. If that action has no
     * handler, it retries with the Settings app's explicit component. resumeCheckEnabled is
     * cleared only after a start succeeds, because a start that throws skips the assignment. If
     * both starts fail, the flag is left as it was.
     */
    public static void openNotificationListenerSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, 10002);
            BlockerApplication.getInstance().resumeCheckEnabled = false;
        } catch (ActivityNotFoundException e1) {

            try {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                i.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                activity.startActivityForResult(i, 10002);
                BlockerApplication.getInstance().resumeCheckEnabled = false;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static boolean hasOverlayPermission() {
        // When DeviceUtils.isNotLowRamQOrLater returns false, the overlay permission is reported
        // as held without asking the system.
        if (DeviceUtils.isNotLowRamQOrLater(BlockerApplication.getInstance())) {
            if (Settings.canDrawOverlays(BlockerApplication.getInstance())) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Below Android 10 there is no call-screening role, so it reports true. From Android 10 on it
     * asks RoleManager, and any exception, including a null RoleManager, gives false.
     */
    public static boolean isCallScreeningRoleHeld(Context context) {
        boolean isRoleHeld = true;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isRoleHeld;
    }

    public static boolean hasNotificationPermission(Context context) {
        // Before Android 13 notifications need no runtime grant, so it returns true. From Android
        // 13 on it checks whether notifications are enabled for the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else
            return true;
    }

    /**
     * @return 若自己app添加到通知通知管理者，则返回true
     */
    public static boolean isNotificationListenerEnabled() {
        String pkgName = BlockerApplication.getInstance().getPackageName();
        // The setting lists enabled listeners as colon-separated component names. It is null when
        // none is set, which gives false, and the check is a substring match on the package name.
        final String flat = Settings.Secure.getString(BlockerApplication.getInstance().getContentResolver(), "enabled_notification_listeners");
        return flat != null ? flat.contains(pkgName) : false;
    }

    public static void requestContactsPermission(Activity activity, final PermissionCallback callback) {
        if (activity != null) {
            XXPermissions.with(activity).permission(Manifest.permission.READ_CONTACTS).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // Logs the granted list under the tag "wbb" only when LogUtils.debuggable is
                    // true.
                    if (LogUtils.debuggable)
                        LogUtils.logError("wbb", "granted:" + permissions.toString());
                    if (allGranted) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    if (LogUtils.debuggable)
                        LogUtils.logError("wbb", "quick:" + doNotAskAgain + " denied:" + permissions.toString());

                    // Only a permanent denial calls
                    // XXPermissions.startPermissionActivity(activity); an ordinary denial just
                    // returns.
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity);
                    }
                }
            });
        }

    }

    public static void requestPhonePermissions(Activity activity, final PermissionCallback callback) {
        if (activity != null) {
            // Android 8 and later request phonePermissions; older versions request
            // basePermissions.
            XXPermissions.with(activity).permission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? phonePermissions : basePermissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (LogUtils.debuggable)
                        LogUtils.logError("wbb", "granted:" + permissions.toString());
                    if (allGranted) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    // Logs whether the denial is permanent and which permissions were refused,
                    // under the same debug gate.
                    if (LogUtils.debuggable)
                        LogUtils.logError("wbb", "quick:" + doNotAskAgain + " denied:" + permissions.toString());
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity);
                    }
                }
            });
        }

    }

    public static void requestStoragePermissions(Activity activity, final PermissionCallback callback) {
        if (activity != null) {
            XXPermissions.with(activity).permission(storagePermissions).request(new OnPermissionCallback() {


                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity);
                    }
                }
            });
        }

    }

    /**
     * Any exception from the check counts as not granted.
     */
    private static boolean checkPermission(Context context, final String permission) {
        try {
            return (ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED);
        } catch (final Exception ex) {
            return false;
        }
    }

    /**
     * Requires READ_PHONE_STATE and READ_CALL_LOG, plus CALL_PHONE below Android 8. For example,
     * on Android 9 with CALL_PHONE denied and the other two granted, it returns true.
     * WRITE_CALL_LOG, ANSWER_PHONE_CALLS and contacts are not checked.
     */
    public static boolean hasCorePermissions(Context context) {
        boolean hasCorePermissions = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return false;
            }
            if (!hasCallLogPermission(context)) {
                return false;
            }
        } else {
            if (!checkPermission(context, Manifest.permission.CALL_PHONE)) {
                return false;
            }
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return false;
            }
            if (!hasCallLogPermission(context)) {
                return false;
            }
        }
        // Reached only when every check passed, so this is always true.
        return hasCorePermissions;
    }

    public static boolean hasContactsPermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasCallLogPermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_CALL_LOG);
    }

}
