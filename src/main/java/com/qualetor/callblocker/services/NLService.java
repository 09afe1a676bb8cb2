package com.qualetor.callblocker.services;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Holding notification access lets CallEndHelper reach the
 * active media sessions and the in-call notification when it ends a call.
 */
public class NLService extends NotificationListenerService {
}
