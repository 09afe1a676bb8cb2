package com.qualetor.callblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver for local broadcasts that hands each one to its callback. */
public class LocalBroadcastReceiver extends BroadcastReceiver {
    private final ReceiverCallback callback;

    public LocalBroadcastReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onReceive(intent);
    }

    public interface ReceiverCallback {
        void onReceive(Intent intent);
    }
}
