/*
 * Drives StartActivity in its two launch modes. On a first launch it shows the welcome statement
 * and a start button. The button asks for the call screening role and then for permissions, after
 * which the activity opens MainActivity and finishes. MainActivity records the first run, so later
 * StartActivity launches skip the welcome and open the main screen after a splash delay.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** Jobs 1 and 2: the first launch's welcome and permission flow, and a returning launch. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void firstLaunchAsksRoleThenPermissionsThenOpensMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.text_statement).getVisibility());
        View startButton = start.findViewById(R.id.view_forbid_condition);
        assertEquals(View.VISIBLE, startButton.getVisibility());

        // The role request is answered only after holdScreeningRole, so the activity sees the role
        // held when the OK result arrives.
        startButton.performClick();
        Intent roleRequest = shadowOf(start).getNextStartedActivityForResult().intent;
        TestSupport.holdScreeningRole(start);
        shadowOf(start).receiveResult(roleRequest, Activity.RESULT_OK, null);

        // Granting the permissions the activity last requested, and returning the result, is what
        // moves it on to MainActivity.
        TestSupport.grantRequestedPermissions(start);
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The main screen records the first run, so the welcome is not shown again.
        Robolectric.buildActivity(MainActivity.class).setup();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a later launch the welcome layout is not inflated, so its start button cannot be
        // found at all.
        assertNull(again.findViewById(R.id.view_forbid_condition));
    }

    @Test
    public void returningLaunchOpensMainAfterSplash() {
        // Phone permissions are granted up front so that a returning launch has nothing to ask
        // for.
        TestSupport.grantPhonePermissions();
        Robolectric.buildActivity(MainActivity.class).setup();

        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        assertNull(start.findViewById(R.id.text_statement));
        // Moves the clock five seconds forward so that the splash delay runs out before the next
        // activity is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
