/*
 * Tracks the call across separate broadcasts in three static fields: the last state, whether the
 * call is outgoing, and its number. A move into idle decides the hangup type. callEnded passes
 * that type to the block checker and, depending on its answer, to the call-log loader or the
 * lookup before showPopup opens HangupActivity.
 */
package com.qualetor.callblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.qualetor.callblocker.activity.HangupActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.NotificationHelper;

import app.lookup.CallLogLookup;
import app.overlay.CallBlockerOverlay;
import callcheck.CallBlockChecker;

/**
 * Follows the phone's call state. An outgoing call gets the caller-ID card while it is placed;
 * when a call ends the card goes, and the after-call popup shows how it ended: an outgoing call
 * ended ("outHangup"), a call answered and then ended ("initiativeHangup"), or missed calls
 * ("unAnswerHangup", or "unAnswerHangupList" for several) with the missed-calls notification.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starts at idle, so the first ringing or off-hook broadcast counts as the start of a call.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static boolean outgoing;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early, so lastState stays as it was and the later off-hook-from-idle broadcast
        // still marks the call outgoing.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            outgoing = true;
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            CallBlockerOverlay.getInstance().showCallInfo(number, CallLog.Calls.OUTGOING_TYPE);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            outgoing = false;
            number = incoming;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
            outgoing = true;
            if (incoming != null) number = incoming;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && !TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
            CallBlockerOverlay.getInstance().dismiss();
            callEnded(context.getApplicationContext(), number,
                    TelephonyManager.EXTRA_STATE_RINGING.equals(lastState) ? "unAnswerHangup" : outgoing ? "outHangup" : "initiativeHangup");
            outgoing = false;
        }
        if (state != null) lastState = state;
    }

    private static void callEnded(final Context context, final String number, final String hangupType) {
        boolean missed = "unAnswerHangup".equals(hangupType);
        int type = "outHangup".equals(hangupType) ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.INCOMING_TYPE;
        CallBlockChecker.checkNumberWithType(number, type, (show, isContact) -> {
            if (missed) {
                // For a missed call, a null or empty result does nothing, not even the
                // notification. Otherwise the notification gets the count, and the popup needs
                // both the checker's show flag and the preference.
                app.hangup.CallLogLoader.load(number, calls -> {
                    if (calls == null || calls.isEmpty()) return;
                    NotificationHelper.showMissedCallNotification(context, number, calls.size());
                    if (show && AppPrefs.getShowDialogForUnanswer()) {
                        if (calls.size() > 1) {
                            showPopup(context, popup("unAnswerHangupList").putParcelableArrayListExtra("HangupList", calls));
                        } else {
                            showPopup(context, popup(hangupType).putExtra("Hangup", (Parcelable) calls.get(0)));
                        }
                    }
                });
            } else if (show) {
                // For a call that was not missed, the popup appears only when the checker says
                // show. It gets the looked-up call or, if none is found, a bare bean holding just
                // the number.
                CallLogLookup.lookup(number, found -> {
                    CallLogBean call = found;
                    if (call == null) {
                        call = new CallLogBean();
                        call.setNumber(number);
                    }
                    showPopup(context, popup(hangupType).putExtra("Hangup", (Parcelable) call));
                });
            }
        });
    }

    private static Intent popup(String hangupType) {
        return new Intent().putExtra("hanguptype", hangupType);
    }

    private static void showPopup(Context context, Intent popup) {
        // The flag is needed because the context here is the application context, not an activity.
        context.startActivity(popup.setClass(context, HangupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
