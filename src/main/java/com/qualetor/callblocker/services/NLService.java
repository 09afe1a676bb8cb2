package com.qualetor.callblocker.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Locale;

/**
 * The app's notification listener. Holding notification access lets CallEndHelper reach the
 * active media sessions, and lets the app end a call through the in-call notification.
 */
public class NLService extends NotificationListenerService {
    private static NLService connected;

    @Override
    public void onListenerConnected() {
        connected = this;
    }

    @Override
    public void onListenerDisconnected() {
        connected = null;
    }

    /** Fires the hang-up (or decline) action of the ongoing call's notification, if one shows. */
    public static void hangUpCall() {
        NLService service = connected;
        if (service == null) return;
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            Notification notification = sbn.getNotification();
            if (!Notification.CATEGORY_CALL.equals(notification.category) || notification.actions == null) continue;
            for (Notification.Action action : notification.actions) {
                String title = String.valueOf(action.title).toLowerCase(Locale.ROOT);
                if (title.contains("hang") || title.contains("decline") || title.contains("end") || title.contains("reject")) {
                    try {
                        action.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }
}
