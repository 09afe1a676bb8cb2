package consent;

import android.app.Activity;

import com.qualetor.callblocker.utils.PermissionUtils;

/** The user's consent to the phone access that the app's work needs. */
public class ConsentHelper {

    /** Asks for the phone permissions; the callback runs once they are all granted. */
    public static void request(Activity activity, PermissionUtils.PermissionCallback callback) {
        PermissionUtils.requestPhonePermissions(activity, callback);
    }
}
