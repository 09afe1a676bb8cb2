/*
 * Handles the broadcasts fired by the app's notification actions, acting on only two action
 * strings and ignoring any other intent.
 */
package com.qualetor.callblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualetor.callblocker.utils.NotificationHelper;

import preference.ModePreference;

/**
 * The actions of the app's notifications: turning do-not-disturb off, and dismissing the
 * blocked-calls count.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side keeps a null action from throwing.
        if ("DISTURB_NOTIFICATION_TUENOFF".equals(intent.getAction())) {
            ModePreference.setEnabled(false);
            NotificationHelper.cancelNotification(context);
        } else if ("NOTIFICATION_DELETED_ACTION".equals(intent.getAction()) && "BLOCK".equals(intent.getStringExtra("PUSH_TYPE"))) {
            // Resets the blocked-call counter only when a dismissed notification carries PUSH_TYPE
            // "BLOCK"; other deletions leave it as it is.
            NotificationHelper.blockedCallCount = 0;
        }
    }
}
