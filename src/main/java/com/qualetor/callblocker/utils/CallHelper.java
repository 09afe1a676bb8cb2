/*
 * Places outgoing phone calls. callNumber dials directly with ACTION_CALL when CALL_PHONE is
 * granted, showing a toast for invalid or undialable numbers. callWithDefaultSim sends dual-SIM
 * devices through SimUtils, using the slot saved in AppPrefs or a picker when none is saved.
 */
package com.qualetor.callblocker.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.R;

public class CallHelper {
    public static void callNumber(Context context, String phoneNumber) {
        // Without CALL_PHONE the method returns at once, with no toast or other feedback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                // Validate phone number before making the call
                if (DeviceUtils.isInvalidNumber(phoneNumber)) {
                    Toast.makeText(context, context.getResources().getString(R.string.invalid_number),
                                           Toast.LENGTH_LONG).show();
                    return;
                }

                // Encode the phone number to handle special characters
                Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                // Add flags to allow launching from non-activity contexts
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure from validation or from starting the activity, such as no app to
                // handle the intent, shows the "cannot be called" toast.
                Toast.makeText(context, context.getResources().getString(R.string.num_can_not_be_called),
                                       Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only number is dialed on single-SIM devices and with a saved slot; phoneNumber is passed
     * only to the SIM picker.
     */
    public static void callWithDefaultSim(Context context, String phoneNumber, String number) {
        if (SimUtils.isDualSim(context)) {
            int defSlotId = AppPrefs.getDefaultSlotId();
            // -1 is AppPrefs' default, meaning no slot was saved, so the user is asked to pick a
            // SIM.
            if (defSlotId == -1) {
                SimUtils.showSimPickerDialog(context, phoneNumber, number);
            } else {
                SimUtils.placeCallWithSim(context, defSlotId, number);
            }
        } else {
            callNumber(context, number);
        }
    }
}
