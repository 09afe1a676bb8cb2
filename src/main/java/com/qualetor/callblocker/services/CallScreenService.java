package com.qualetor.callblocker.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;

import com.qualetor.callblocker.activity.dialog.EndCallFailureDialogActivity;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.CallEndHelper;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.NotificationHelper;

import app.overlay.CallBlockerOverlay;
import callcheck.CallBlockChecker;
import callcheck.CallLogLoader;
import preference.ModePreference;
import store.DisturbListStore;

/**
 * The call-screening service that the call-screening role binds. Every call is let through to the
 * phone at once; an incoming call that the rules block is then ended, silenced, or answered and
 * ended, per the block mode, and recorded once it has ended. One that passes gets the caller-ID
 * card.
 */
public class CallScreenService extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details details) {
        String number = details.getHandle() == null ? null : details.getHandle().getSchemeSpecificPart();
        respondToCall(details, new CallResponse.Builder().build());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || details.getCallDirection() == Call.Details.DIRECTION_INCOMING) {
            screen(number);
        }
    }

    /** Decides on an incoming call from this number and carries the decision out. */
    public void screen(final String number) {
        if (ModePreference.isActiveNow() && !DisturbListStore.getInstance().contains(number)) {
            DeviceUtils.silenceRinger(this);
            return;
        }
        CallBlockChecker.checkNumber(number, (block, isContact) -> {
            if (!block) {
                CallBlockerOverlay.getInstance().showCallInfo(number, CallLog.Calls.INCOMING_TYPE);
                return;
            }
            CallBlockChecker.applyMode(this);
            if (CallEndHelper.endCallFailed) {
                CallEndHelper.endCallFailed = false;
                startActivity(new Intent(this, EndCallFailureDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            final int mode = AppPrefs.getBlockMethod();
            if (mode == 1) {
                recordWhenIdle(number, mode);
            } else if (mode == 2) {
                // applyMode ends the answered call a second later; the record follows that end.
                new Handler(Looper.getMainLooper()).postDelayed(() -> record(number, mode), 1000);
            } else {
                record(number, mode);
            }
        });
    }

    /** Records a silenced call once the phone is back to idle, when that call has ended. */
    private void recordWhenIdle(final String number, final int mode) {
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                    getApplicationContext().unregisterReceiver(this);
                    record(number, mode);
                }
            }
        }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /** Records the newest call-log row, the ended blocked call, and notifies of it. */
    private void record(final String number, int mode) {
        CallLogLoader.scheduleLoad(mode, log -> {
            if (log != null && AppPrefs.getOpenNotificationBlockSwitch()) {
                NotificationHelper.showBlockedNotification(this, number);
            }
        });
    }
}
