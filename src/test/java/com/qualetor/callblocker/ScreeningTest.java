/*
 * Tests CallScreenService.screen for numbers written straight into the BLOCK_LIST table. Each
 * block method is checked in turn. Method 0 ends the call, records it and posts a notification.
 * Method 1 silences the call and records it only after it ends and an idle phone-state broadcast
 * arrives. Method 2 answers and ends the call, and records it once the call log holds it. Further
 * tests check that a white-listed number passes, and that do-not-disturb mode silences every
 * number except those in DISTURB_LIST. TelecomRecorder counters build up within a test, so each
 * step compares against values read just before it.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.services.CallScreenService;
import com.qualetor.callblocker.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import store.WhiteListStore;
import db.AppDatabase;
import preference.ModePreference;
import db.BlockedLogStore;
import store.BlockCallStore;

/** Job 9: incoming calls screened by the service, blocked per the block mode and recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelecomRecorder.class)
public class ScreeningTest {
    static final String SPAMMER = "+15550100020";
    static final String SILENCED = "+15550100021";
    static final String ANSWERED = "+15550100022";
    private CallScreenService service;

    @Before
    public void setUp() {
        TestSupport.grantEverything();
        FakePhone.install();
        TelecomRecorder.clear();
        TestSupport.freshCallCard();
        // All three numbers are inserted through AppDatabase before the service is created, so
        // they are in the block list from the first screen call.
        for (String number : new String[]{SPAMMER, SILENCED, ANSWERED}) {
            BlockCall entry = new BlockCall();
            entry.setNumber(number);
            entry.setType(10001);
            AppDatabase.get().insert(AppDatabase.BLOCK_LIST, null, AppDatabase.values(entry));
        }
        service = Robolectric.buildService(CallScreenService.class).create().get();
    }

    @Test
    public void blockedNumberIsEndedPerTheModeRecordedAndNotified() throws InterruptedException {
        AppPrefs.setBlockMethod(0);
        long now = System.currentTimeMillis();
        // A blocked-type entry is put in the call log before screening. The ended counter is read
        // first so the wait can look for exactly one more.
        FakePhone.addCall(SPAMMER, null, CallLog.Calls.BLOCKED_TYPE, now, 0);
        int ended = TelecomRecorder.ended;
        service.screen(SPAMMER);
        TestSupport.waitFor(() -> BlockedLogStore.getInstance().getAll().size() == 1 && TelecomRecorder.ended == ended + 1);
        assertEquals(SPAMMER, BlockedLogStore.getInstance().getAll().get(0).getNumber());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(100101) != null);

        AppPrefs.setBlockMethod(1);
        int silenced = TelecomRecorder.silenced;
        service.screen(SILENCED);
        TestSupport.waitFor(() -> TelecomRecorder.silenced == silenced + 1);
        // The looper is advanced 2 seconds, the test sleeps 500 ms for background work, then idles
        // again. After that, the blocked log must still hold only the first call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Nothing is recorded while the silenced call rings; once it ends it is in the call log and
        // the phone is idle.
        assertEquals(1, BlockedLogStore.getInstance().getAll().size());
        // The call ends as a missed call in the log, followed by an idle phone-state broadcast.
        // The new record is read at index 0, so getAll lists the newest record first.
        FakePhone.addCall(SILENCED, null, CallLog.Calls.MISSED_TYPE, now + 1000, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        TestSupport.waitFor(() -> BlockedLogStore.getInstance().getAll().size() == 2);
        assertEquals(SILENCED, BlockedLogStore.getInstance().getAll().get(0).getNumber());

        AppPrefs.setBlockMethod(2);
        int answered = TelecomRecorder.answered;
        int endedBefore = TelecomRecorder.ended;
        service.screen(ANSWERED);
        TestSupport.waitFor(() -> TelecomRecorder.answered == answered + 1 && TelecomRecorder.ended == endedBefore + 1);
        // The answered-and-ended call reaches the log with duration 1, which is what lets the
        // third record appear.
        FakePhone.addCall(ANSWERED, null, CallLog.Calls.INCOMING_TYPE, now + 2000, 1);
        TestSupport.waitFor(() -> BlockedLogStore.getInstance().getAll().size() == 3);
        assertEquals(ANSWERED, BlockedLogStore.getInstance().getAll().get(0).getNumber());
    }

    @Test
    public void whiteListedNumberPasses() {
        // The number stays in the block list (isBlocked still holds), yet a white-list entry is
        // enough for it to pass with no end and no record.
        BlockCall white = new BlockCall();
        white.setNumber(SPAMMER);
        WhiteListStore.getInstance().addAsync(white, ok -> { });
        TestSupport.waitFor(() -> WhiteListStore.getInstance().contains(SPAMMER));
        service.screen(SPAMMER);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, TelecomRecorder.ended);
        assertTrue(BlockedLogStore.getInstance().getAll().isEmpty());
        assertTrue(BlockCallStore.getInstance().isBlocked(SPAMMER));
    }

    @Test
    public void doNotDisturbSilencesAllButItsAllowedNumbers() {
        // In do-not-disturb mode, an unlisted number is silenced at once without waiting. The
        // allowed number, even after 3 seconds of looper time, adds no silence and no end.
        ModePreference.setEnabled(true);
        BlockCall allowed = new BlockCall();
        allowed.setNumber("+15550100060");
        AppDatabase.get().insert(AppDatabase.DISTURB_LIST, null, AppDatabase.values(allowed));
        service.screen("+15550100061");
        assertEquals(1, TelecomRecorder.silenced);
        service.screen("+15550100060");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, TelecomRecorder.silenced);
        assertEquals(0, TelecomRecorder.ended);
    }
}
