package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.PermissionManageActivity;
import com.qualetor.callblocker.utils.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * The user's consent to the access that the app's work needs: the phone permissions, notification
 * access (to silence or end calls) and display over other apps (for the caller-ID card).
 */
public class ConsentHelper {
    private static WeakReference<AlertDialog> shownDialog = new WeakReference<>(null);

    /** Asks for the phone permissions; the callback runs once they are all granted. */
    public static void request(Activity activity, PermissionUtils.PermissionCallback callback) {
        PermissionUtils.requestPhonePermissions(activity, callback);
    }

    /** True with notification access; without it, opens the screen where it is granted. */
    public static boolean hasConsent(Activity activity) {
        if (PermissionUtils.isNotificationListenerEnabled()) {
            return true;
        }
        PermissionUtils.openNotificationListenerSettings(activity);
        return false;
    }

    /** Asks, over the activity, for the display over other apps that the caller-ID card needs. */
    public static void showDialog(final Activity activity) {
        hideDialog(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_overlay_title)
                .setMessage(R.string.consent_overlay_message)
                .setPositiveButton(R.string.permission_button, (d, which) ->
                        activity.startActivity(new Intent(activity, PermissionManageActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        shownDialog = new WeakReference<>(dialog);
    }

    public static void hideDialog(Activity activity) {
        AlertDialog dialog = shownDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        shownDialog = new WeakReference<>(null);
    }

    /**
     * After calls were identified: opens the permission screen while the caller-ID card can't show.
     */
    public static void showIfNeeded(Context context) {
        if (!PermissionUtils.hasOverlayPermission()) {
            context.startActivity(new Intent(context, PermissionManageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
