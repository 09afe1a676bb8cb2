/*
 * Sends phone-state and outgoing-call broadcasts through the application and checks which
 * after-call popup the app starts. Each test waits for the next started activity and reads its
 * "hanguptype" extra; two tests also build HangupActivity from that intent to read what it shows.
 * setUp stores a ContactSearchStore entry for +15550100041, so the card has a name to show, and
 * calls TestSupport.freshCallCard before any broadcast.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.qualetor.callblocker.activity.HangupActivity;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.TimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import db.ContactSearchStore;

/**
 * Job 12: the after-call popup for an ended outgoing call and for a missed call, and its switch.
 */
@RunWith(RobolectricTestRunner.class)
public class HangupTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.grantEverything();
        FakePhone.install();
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshCallCard();
        SearchContacts dentist = new SearchContacts();
        dentist.setOld_tel_number("+15550100041");
        dentist.setSearchNmae("City Dental");
        dentist.setBelong_area("Boston");
        ContactSearchStore.getInstance().insert(dentist);
    }

    /**
     * Broadcasts a phone-state change with the given state and number, then idles the main looper
     * so the receivers run before the next step.
     */
    private void phone(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The outgoing number arrives only in the new-outgoing-call broadcast; the off-hook and idle
     * states that follow carry no number.
     */
    private void callOut(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void endedOutgoingCallShowsThePopupWithTheNumbersDetails() {
        // The dialed number matches the stored entry, so the card is expected to show the name
        // "City Dental".
        callOut("+15550100041");
        Intent popup = awaitPopup();
        assertEquals("outHangup", popup.getStringExtra("hanguptype"));
        HangupActivity card = Robolectric.buildActivity(HangupActivity.class, popup).setup().get();
        assertEquals("City Dental", ((TextView) card.findViewById(R.id.hangup_alert_txt_name)).getText().toString());
    }

    @Test
    public void answeredCallPopupShowsWhenTheLastCallWas() {
        // The call is logged two minutes back, so the relative time on the card comes from this
        // call rather than from the moment of the test.
        long when = System.currentTimeMillis() - 120_000;
        FakePhone.addCall("+15550100041", null, CallLog.Calls.INCOMING_TYPE, when, 60);
        // Ringing, then off hook, then idle makes an answered incoming call, expected as
        // "initiativeHangup".
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+15550100041");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15550100041");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "+15550100041");
        Intent popup = awaitPopup();
        assertEquals("initiativeHangup", popup.getStringExtra("hanguptype"));
        HangupActivity card = Robolectric.buildActivity(HangupActivity.class, popup).setup().get();
        // The expected text comes from the same TimeFormatter call, so the check does not depend
        // on its wording.
        assertEquals(TimeFormatter.formatRelativeTime(new Date(when)),
                ((TextView) card.findViewById(R.id.hangup_alert_txt_area)).getText().toString());
    }

    @Test
    public void missedCallShowsTheMissedPopupAndNotification() {
        FakePhone.addCall("+15550100043", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        // Ringing straight to idle, with no off-hook state, is expected as unanswered; the missed
        // call is logged first.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+15550100043");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "+15550100043");
        assertEquals("unAnswerHangup", awaitPopup().getStringExtra("hanguptype"));
        // Notification 100102 is expected alongside the popup.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100102));
    }

    @Test
    public void outgoingSwitchOffSuppressesThePopup() {
        AppPrefs.setShowDialogForOutgoing(false);
        callOut("+15550100041");
        // Three seconds of looper time let any delayed start run before the check that nothing was
        // started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda keeps the first non-null
     * one in the array for the caller.
     */
    private Intent awaitPopup() {
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
