/*
 * Tests MainActivity's ViewPager with its LTabIndicator tab strip, and the settings on the block
 * tab. openMain grants phone permissions and installs FakePhone. It builds the activity through an
 * ActivityController kept in a field, so a test can pause and resume it, then idles the main
 * looper so posted work is done before any assertion. Settings are checked through AppPrefs, the
 * store the blocker reads.
 */
package com.qualetor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.view.Ltabindicator.LTabIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 5: the main screen's two tabs, and the block tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        TestSupport.grantPhonePermissions();
        FakePhone.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsBothTabsAndSwitchesBetweenThem() {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The strip's first child holds one view per tab, so its child count is the tab count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.call_log_list).isShown());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.btn_add_v2).isShown());
    }

    @Test
    public void tabStripReselectsOnlyTheShownTabAndKeepsToTheTabsItMade() {
        LTabIndicator strip = main.findViewById(R.id.main_tabs);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        List<Integer> reselected = new ArrayList<>();
        // The listener records each tab index passed to it. The first click on tab 1 moves the
        // pager away from tab 0 and is a plain selection. The second click lands on the tab
        // already shown and reports 1.
        strip.setOnTabReselectedListener(reselected::add);
        tabs.getChildAt(1).performClick();
        assertTrue(reselected.isEmpty());
        tabs.getChildAt(1).performClick();
        assertEquals(List.of(1), reselected);

        // A new strip bound to a three-page adapter must still make two tab views. This asserts
        // that the strip's tab count does not follow the pager's page count.
        ViewPager threePages = new ViewPager(main);
        threePages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        LTabIndicator wide = new LTabIndicator(main);
        wide.setViewPager(threePages);
        assertEquals(2, ((ViewGroup) wide.getChildAt(0)).getChildCount());
    }

    @Test
    public void blockTabStoresItsSwitchesAndModeWhereTheBlockerReadsThem() {
        // Notification access is granted first. Tapping the contacts-block row then turns on the
        // spammers block preference and checks the switch. Picking mode item 1 stores block method
        // 1.
        TestSupport.grantNotificationAccess();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);

        main.findViewById(R.id.layout_contacts_block).performClick();
        assertTrue(AppPrefs.getOpenSpammersBlockSwitch());
        assertTrue(((SwitchCompat) main.findViewById(R.id.btn_restore_call_history_block_v2)).isChecked());

        main.findViewById(R.id.layout_any_temp_block_v2).performClick();
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(modes).clickOnItem(1);
        assertEquals(1, AppPrefs.getBlockMethod());
    }

    @Test
    public void aModePickedBeforeNotificationAccessIsAppliedWhenTheUserComesBack() {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Without notification access, picking item 2 leaves the stored method at 0. Once access
        // is granted, a pause and resume applies the held choice and stores 2.
        main.findViewById(R.id.layout_any_temp_block_v2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(0, AppPrefs.getBlockMethod());
        TestSupport.grantNotificationAccess();
        controller.pause().resume();
        assertEquals(2, AppPrefs.getBlockMethod());
    }
}
