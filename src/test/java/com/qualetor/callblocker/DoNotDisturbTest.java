/*
 * Exercises the do-not-disturb screens end to end. Turning the mode on posts an ongoing
 * notification, a number added through AddNameWhiteActivity appears in the allow list and in
 * DisturbListStore, and the notification's first action turns the mode off and removes the
 * notification. The second test checks that picking a logged call with no number adds nothing.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.provider.CallLog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.disturb.DisturbCustomActivity;
import com.qualetor.callblocker.activity.disturb.NoDisturbActivity;
import com.qualetor.callblocker.activity.disturb.white.AddContactsWhiteActivity;
import com.qualetor.callblocker.activity.disturb.white.AddNameWhiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import preference.ModePreference;
import store.DisturbListStore;

/** Job 8: do not disturb, its allow list and its notification's stop action. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbTest {

    @Test
    public void turnsOnWithItsNotificationTakesAllowedNumbersAndStopsFromTheNotification() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NoDisturbActivity dnd = Robolectric.buildActivity(NoDisturbActivity.class).setup().get();
        // The tap switches the mode on and is expected to post notification 100103.
        dnd.findViewById(R.id.disturb_row).performClick();
        assertTrue(ModePreference.isActiveNow());
        Notification ongoing = shadowOf(notifications).getNotification(100103);
        assertNotNull(ongoing);

        // The allow-list screen is created before the add screen, so its list is already showing
        // when the number is saved and must update to one row.
        DisturbCustomActivity allowed = Robolectric.buildActivity(DisturbCustomActivity.class).setup().get();
        AddNameWhiteActivity add = Robolectric.buildActivity(AddNameWhiteActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.blocking_number)).setText("+15550100011");
        add.findViewById(R.id.add_blacklist_btn).performClick();
        // The add screen finishes itself after saving; waiting for that keeps the later checks
        // after the write.
        TestSupport.waitFor(add::isFinishing);
        RecyclerView list = allowed.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(DisturbListStore.getInstance().contains("+15550100011"));

        // Sending the action's PendingIntent only queues its delivery; idling the main looper runs
        // it before the checks.
        ongoing.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(ModePreference.isEnabled());
        assertNull(shadowOf(notifications).getNotification(100103));
    }

    @Test
    public void aCallWithoutANumberCannotBeAllowed() {
        TestSupport.grantPhonePermissions();
        FakePhone.install();
        // A logged call whose number is null, the only row the picker should list.
        FakePhone.addCall(null, null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 0);
        AddContactsWhiteActivity picker = Robolectric.buildActivity(AddContactsWhiteActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyler_fileformat);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row texts are read, though the result is unused, before the first child is clicked.
        TestSupport.rowTexts(list);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // After the tap on the number-less row, the picker stays open and the store stays empty.
        assertFalse(picker.isFinishing());
        assertTrue(DisturbListStore.getInstance().getAll().isEmpty());
    }
}
