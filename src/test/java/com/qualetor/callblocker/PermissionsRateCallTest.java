/*
 * Covers PermissionManageActivity, RateDialogActivity and CallHelper.callWithDefaultSim. With
 * phone permissions and the screening role held, the permission screen hides its dial and
 * autostart rows and shows the overlay row. Its button then requests
 * ACTION_MANAGE_OVERLAY_PERMISSION for a result. A second test checks that the screen starts one
 * Timer- thread and that the thread ends after destroy. The last two tests check that star 4 opens
 * the store page, and that two active SIMs make a call go through a picker.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.activity.PermissionManageActivity;
import com.qualetor.callblocker.activity.dialog.RateDialogActivity;
import com.qualetor.callblocker.utils.CallHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Jobs 17, 18 and 19: the permission checklist, the rating prompt, and calling with a SIM choice.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsRateCallTest {

    @Test
    public void permissionScreenHidesGrantedRowsAndRequestsMissingOnes() {
        TestSupport.grantPhonePermissions();
        TestSupport.holdScreeningRole(RuntimeEnvironment.getApplication());
        PermissionManageActivity screen = Robolectric.buildActivity(PermissionManageActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_dial).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_overlay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_autostart).getVisibility());
        screen.findViewById(R.id.button_overlay).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
    }

    @Test
    public void leavingThePermissionScreenEndsItsPoll() throws InterruptedException {
        // Threads alive before the screen is built are taken away, so only new ones named "Timer-"
        // (java.util.Timer's default thread name) remain. Exactly one is expected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<PermissionManageActivity> screen = Robolectric.buildActivity(PermissionManageActivity.class).setup();
        List<Thread> polls = new ArrayList<>(Thread.getAllStackTraces().keySet());
        polls.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("Timer-"));
        assertEquals(1, polls.size());
        screen.pause().stop().destroy();
        // The join is limited to 5 seconds so the test can't hang. A dead thread afterwards shows
        // that destroy ended the poll.
        polls.get(0).join(5000);
        assertFalse(polls.get(0).isAlive());
    }

    @Test
    public void aStarOpensTheStorePage() {
        RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        rate.findViewById(R.id.btn_star_image_4).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.qualetor.callblocker"), store.getData());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void dualSimCallShowsThePickerAndCallsOnThePickedSim() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // Two active subscriptions in slots 0 and 1 make the device dual-SIM, which is the case
        // that brings up the picker.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // RateDialogActivity serves only as an Activity to host the picker dialog.
        RateDialogActivity host = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        CallHelper.callWithDefaultSim(host, null, "+15550100006");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call +15550100006 with", shadowOf(picker).getTitle().toString());
        RecyclerView sims = picker.findViewById(R.id.sim_list);
        // rowTexts runs before the SIM rows' children are counted and clicked, as with the other
        // lists.
        TestSupport.rowTexts(sims);
        assertEquals(2, sims.getChildCount());
        sims.getChildAt(1).findViewById(R.id.sim_card_item_content).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number's '+' is percent-encoded as %2B in the tel: URI.
        assertEquals("tel:%2B15550100006", call.getData().toString());
    }
}
