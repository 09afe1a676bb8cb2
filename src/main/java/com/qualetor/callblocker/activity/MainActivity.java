/*
 * Main screen: a ViewPager with the call-log tab at index 0 and the block tab at index 1, plus
 * buttons into search, settings and a call filter. Both fragments are held as fields from
 * construction, so intents and the filter dialog can set the call-log tab's filterType before its
 * views exist. The list refreshes only once the fragment's adapter is present. initData records
 * the first run through a saved version code and on later creations may open the rate dialog;
 * initData and onNewIntent both switch to blocked calls when the intent carries "blockedCount".
 * onResume recreates the screen once after a language change.
 */
package com.qualetor.callblocker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.activity.dialog.RateDialogActivity;
import com.qualetor.callblocker.activity.search.SearchActivity;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.NotificationHelper;
import com.qualetor.callblocker.view.Ltabindicator.LTabIndicator;

import app.adapter.TabPagerAdapter;
import blocksettings.BlockSettingsFragment;
import blocksettings.CallLogFragment;

/**
 * The main screen: the call-log tab and the block tab, with the ways into search, the call-log
 * filter and settings. Reaching it records the first run, so the welcome shows no more.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created with the activity, not in initViews, so showCalls can set filterType on it at any
     * time; its adapter stays null until the fragment has built its views.
     */
    private final CallLogFragment callLogFragment = new CallLogFragment();
    private final BlockSettingsFragment blockSettingsFragment = new BlockSettingsFragment();
    private ViewPager pager;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.main_title)).setTypeface(AppFonts.robotoRegular(), Typeface.BOLD);
        findViewById(R.id.main_search).setOnClickListener(this);
        findViewById(R.id.main_filter).setOnClickListener(this);
        findViewById(R.id.main_settings).setOnClickListener(this);

        // The order of addFragment fixes the page indices; showCalls relies on the call-log tab
        // being page 0.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(callLogFragment, getString(R.string.tab_call_log));
        adapter.addFragment(blockSettingsFragment, getString(R.string.tab_block));
        pager = findViewById(R.id.main_pager);
        pager.setAdapter(adapter);
        ((LTabIndicator) findViewById(R.id.main_tabs)).setViewPager(pager);
    }

    @Override
    protected void initData() {
        super.initData();
        // A saved code of 0 means none was stored yet, so this is the first run; saving one sends
        // every later creation to the else branch.
        if (AppPrefs.getOldVersionCode() == 0) {
            AppPrefs.saveOldVersionCode();
        } else if (!AppPrefs.isShowRateDialog()) {
            startActivity(new Intent(this, RateDialogActivity.class));
        }
        // The launch intent is checked too, so opening the app from the notification lands on
        // blocked calls.
        showBlockedCalls(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showBlockedCalls(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before recreate, so the new instance's onResume does not recreate it
        // again.
        if (AppUtils.languageChanged) {
            AppUtils.languageChanged = false;
            recreate();
            return;
        }
        // Skipped until the fragment has its adapter, so the first resume before its views exist
        // does nothing here.
        if (callLogFragment.adapter != null) {
            callLogFragment.onNotificationPermissionChanged(10002);
        }
    }

    /**
     * Opened from the "calls blocked" notification: the count starts again and the blocked calls
     * show.
     */
    private void showBlockedCalls(Intent intent) {
        // Only intents that carry "blockedCount" change the view; other launches keep the current
        // tab and filter.
        if (intent != null && intent.hasExtra("blockedCount")) {
            // The shared count starts again from zero.
            NotificationHelper.blockedCallCount = 0;
            showCalls(4);
        }
    }

    /**
     * Shows the call-log tab with one filter: 0 all, 1 incoming, 2 outgoing, 3 missed, 4 blocked.
     */
    private void showCalls(int filterType) {
        // Switches to page 0 first, so the filter always applies to a visible call-log tab.
        pager.setCurrentItem(0);
        // Stored even when the adapter is not built yet; refreshList runs only once it exists.
        callLogFragment.filterType = filterType;
        if (callLogFragment.adapter != null) {
            callLogFragment.refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_search) {
            startActivity(new Intent(this, SearchActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.main_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.main_filter) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.filter_calls)
                    .setSingleChoiceItems(R.array.call_filters, callLogFragment.filterType, (dialog, which) -> {
                        // The dialog closes before the list reloads.
                        dialog.dismiss();
                        showCalls(which);
                    })
                    .show();
        }
    }
}
