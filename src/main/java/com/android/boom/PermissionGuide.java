package com.android.boom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.PermissionManageActivity;
import com.qualetor.callblocker.utils.CharCodec;

/**
 * The permission guide over a screen, and the encoding of the number list that the lookup
 * protocol sends.
 */
public class PermissionGuide {

    /** Explains what the app still needs, and opens the permission screen on request. */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_guide_title)
                .setMessage(R.string.permission_guide_message)
                .setPositiveButton(R.string.permission_button, (dialog, which) ->
                        activity.startActivity(new Intent(activity, PermissionManageActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The lookup protocol's encoding of a request payload. */
    public static String encode(String text) {
        return CharCodec.encodeShifted(text);
    }
}
