package com.qualetor.callblocker.services;

import android.content.Intent;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.qualetor.callblocker.activity.dialog.EndCallFailureDialogActivity;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.CallEndHelper;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.NotificationHelper;

import app.overlay.CallBlockerOverlay;
import callcheck.CallBlockChecker;
import callcheck.CallLogLoader;
import preference.ModePreference;
import storage.BlockCallSaver;

/**
 * The call-screening service that the call-screening role binds. Every call is let through to the
 * phone at once; an incoming call that the rules block is then ended, silenced, or answered and
 * ended, per the block mode, and recorded. One that passes gets the caller-ID card.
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
        if (ModePreference.isActiveNow() && !BlockCallSaver.getInstance().contains(number)) {
            DeviceUtils.silenceRinger(this);
            return;
        }
        CallBlockChecker.checkNumber(number, (block, isContact) -> {
            if (!block) {
                CallBlockerOverlay.getInstance().showCallInfo(number, 1);
                return;
            }
            CallBlockChecker.applyMode(this);
            if (CallEndHelper.endCallFailed) {
                CallEndHelper.endCallFailed = false;
                startActivity(new Intent(this, EndCallFailureDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            CallLogLoader.scheduleLoad(AppPrefs.getBlockMethod(), log -> {
                if (log != null && AppPrefs.getOpenNotificationBlockSwitch()) {
                    NotificationHelper.showBlockedNotification(this, number);
                }
            });
        });
    }
}
