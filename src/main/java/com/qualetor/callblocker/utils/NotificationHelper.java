/*
 * Builds and posts the app's three notifications: an ongoing do-not-disturb notice (id 100103)
 * with a stop action, a blocked-call summary (id 100101) and a missed-call notice (id 100102).
 * Each method fills a NotificationCompat builder and, on Android 8 and later, creates or reuses
 * the same channel id before posting. Posting again under the same id replaces the earlier
 * notification, so each id shows at most once. The blocked-call title reads the shared static
 * counter, which each blocked notification increments.
 */
package com.qualetor.callblocker.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.activity.disturb.NoDisturbActivity;

public class NotificationHelper {
    /**
     * Counts blocked-call notifications posted in this process. It is static, so it is lost when
     * the process ends, and public, so code outside this class can change it.
     */
    public static int blockedCallCount = 0;

    /**
     * Removes only the do-not-disturb notification. The blocked and missed-call notifications keep
     * their own ids.
     */
    public static void cancelNotification(Context context){
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyMgr != null) notifyMgr.cancel(100103);
    }

    public static void showDisturbNotification(Context context){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CallBlocker");
        Intent disturbIntent = new Intent(context, NoDisturbActivity.class);
        disturbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String title = context.getResources().getString(R.string.disturb_state);
        String action_btn = context.getResources().getString(R.string.disturb_notification_stop_action);
        // The activity and broadcast PendingIntents both use request code 0, but they differ in
        // type and target, so neither overwrites the other.
        PendingIntent pi = PendingIntent.getActivity(context, 0, disturbIntent, AppUtils.getPendingIntentFlags());
        // The stop action sends a broadcast with this exact action string to this app's own
        // receiver (NotificationActionReceiver), so the two must match its spelling.
        Intent turnOffIntent = new Intent("DISTURB_NOTIFICATION_TUENOFF");
        // Making the broadcast explicit to this package lets a manifest receiver get it on Android
        // 8 and later, where implicit broadcasts are not delivered to such receivers.
        turnOffIntent.setPackage(context.getPackageName());
        // Ongoing means the user cannot swipe it away; cancelNotification removes it.
        mBuilder.setContentIntent(pi).setSmallIcon(R.drawable.disturb_push_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_push))
                .setContentTitle(title)
                .setOngoing(true)
                .addAction(0, action_btn, PendingIntent.getBroadcast(context, 0, turnOffIntent, AppUtils.getPendingIntentFlags()));

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification needs a valid channel to be shown, so the id given
        // to the builder above is replaced here by the channel just created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.qualetor.callblocker_notfication_N";
            String description = "Call Block";
            int importance = NotificationManager.IMPORTANCE_MIN;

            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            if (notifyMgr != null) {
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                // With vibration disabled and a one-entry zero pattern, posts on this channel do
                // not vibrate.
                mChannel.setVibrationPattern(new long[]{0});
                notifyMgr.createNotificationChannel(mChannel);
                mBuilder.setChannelId(id);
            }
        }
        // Nothing is posted when the manager is unavailable.
        if (notifyMgr != null)
            notifyMgr.notify(100103, mBuilder.build());
    }

    public static void showBlockedNotification(Context context, String number) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CallBlocker");
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("blockedCount", "blockedCount");

        String title = String.format(context.getResources().getString(R.string.recent_blocked_calls), 1);
        // The counter is incremented before the title is chosen. The first call gives 1 and keeps
        // the singular string; the third gives 3 and uses the plural string with 3.
        int blocked_count = ++blockedCallCount;
        if (blocked_count > 1) {
            title = String.format(context.getResources().getString(R.string.recents_blocked_calls), blockedCallCount);
        }
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, AppUtils.getPendingIntentFlags())).setSmallIcon(R.drawable.ic_push_blocked)
                .setColor(context.getResources().getColor(R.color.theme_dark_orange_color))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.app_name));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_push_missed));
        // Dismissing the notification broadcasts NOTIFICATION_DELETED_ACTION with PUSH_TYPE
        // "BLOCK" to this app. Request code 100101 keeps this PendingIntent apart from the others.
        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 100101,
                new Intent("NOTIFICATION_DELETED_ACTION").putExtra("PUSH_TYPE", "BLOCK").setPackage(context.getPackageName()), AppUtils.getPendingIntentFlags()));

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "com.qualetor.callblocker_notfication_N";
            String description = "Call Block";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            if (notifyMgr != null) {
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                notifyMgr.createNotificationChannel(mChannel);
                mBuilder.setChannelId(id);
            }
        }
        // The same id is used each time, so a new block updates the one existing notification
        // instead of adding another.
        if (notifyMgr != null)
            notifyMgr.notify(100101, mBuilder.build());
    }

    public static void showMissedCallNotification(Context context, String number, int missed_calls) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CallBlocker");
        Intent resultIntent = new Intent(context, MainActivity.class);

        String title = context.getResources().getString(R.string.missed_call_title);
        String message = String.format(context.getResources().getString(R.string.missed_one_call_message), 1);
        // A missed_calls value of 1 or less, including 0, shows the singular message with 1; any
        // value above 1 shows the count.
        if (missed_calls > 1) {
            message = String.format(context.getResources().getString(R.string.missed_calls_message), missed_calls);
        }
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, AppUtils.getPendingIntentFlags())).setSmallIcon(R.drawable.ic_push_blocked)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_blocked_new));

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.qualetor.callblocker_notfication_N";
            String description = "Call Block";
            // This method asks for default importance on the same channel id that the other two
            // create with minimum importance.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            if (notifyMgr != null) {
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                notifyMgr.createNotificationChannel(mChannel);
                mBuilder.setChannelId(id);
            }
        }
        if (notifyMgr != null)
            notifyMgr.notify(100102, mBuilder.build());
    }
}
