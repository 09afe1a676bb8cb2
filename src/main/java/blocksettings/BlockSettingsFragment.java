/*
 * Builds the call-blocking settings screen hosted by MainActivity. The root view is inflated once
 * and cached; bindViews looks up every control, sets fonts and click listeners and registers a
 * local broadcast receiver, and refreshBlockCount fills in the block-list count and syncs five
 * switches from AppPrefs. A row click in onClick flips an AppPrefs flag and shows the new value on
 * the matching switch, while the floating action menu and list buttons open other activities. The
 * block-mode dialog stores mode 0, 1 or 2 at once, or without consent keeps it in
 * pendingModeChange and pendingMode for onResume to apply. onAttach must run first, because every
 * later path uses mainActivity and the padding values it computes.
 */
package blocksettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.activity.addblock.AddContactsBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBeginBlockActivity;
import com.qualetor.callblocker.activity.addblock.AddNameBlockActivity;
import com.qualetor.callblocker.activity.block.BlockActivity;
import com.qualetor.callblocker.activity.disturb.NoDisturbActivity;
import com.qualetor.callblocker.activity.white.WhiteActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.receivers.LocalBroadcastReceiver;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.DensityUtils;
import store.BlockCallStore;
import store.BlockCallCallback;
import broadcast.BroadcastActions;
import consent.ConsentHelper;

import java.util.ArrayList;

/**
 * Acts as the single click listener for every row and FAB button it binds, and onClick tells them
 * apart by view id.
 */
public class BlockSettingsFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Set in onAttach by casting the host context, so the fragment only works inside a
     * MainActivity. It is the Context for intents, dialogs, strings and the broadcast manager.
     */
    private MainActivity mainActivity;
    private FrameLayout blockListButton;
    private TextView blockedCountText;
    private TextView blockListLabel;
    /**
     * Created and registered once in bindViews and unregistered in onDestroy; the null check there
     * covers a fragment whose view was never created.
     */
    private LocalBroadcastReceiver refreshReceiver;
    private SwitchCompat nonContactsSwitch;
    private ConstraintLayout anyNumbersRow;
    private SwitchCompat anyNumbersSwitch;
    private ConstraintLayout spammersRow;
    private SwitchCompat spammersSwitch;
    private ConstraintLayout nonContactsRow;

    private FrameLayout whiteListButton;
    private TextView callLogText;
    private TextView missedCallText;
    private TextView incomingCallText;

    private TextView smsTitleText;
    private TextView callTitleText;
    private TextView callsLogMoreText;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton addNameButton;
    private FloatingActionButton addCallLogButton;
    private FloatingActionButton addContactsButton;
    private FloatingActionButton addNameBeginButton;
    private ConstraintLayout blockModeRow;
    private ConstraintLayout internationalRow;
    private TextView blockModeLabel;
    private TextView blockModeText;
    // Set when a block mode was picked that still needs ConsentHelper's approval
    private boolean pendingModeChange = false;
    /**
     * Block method waiting for onResume to apply: 1 for silence or 2 for answer-then-end. It is
     * only read while pendingModeChange is true.
     */
    private int pendingMode = 0;
    private SwitchCompat internationalSwitch;
    private SwitchCompat hiddenSwitch;
    private ConstraintLayout internationalLayout;
    private ConstraintLayout noDisturbRow;
    private ConstraintLayout hiddenRow;
    private TextView whiteTitleText;
    private TextView whiteNumbersText;
    private TextView startSchedText;
    private TextView schedWhiteText;
    private TextView clearedCallHistoryText;
    private TextView emptyHistoryText;
    private TextView callLogLabel;
    private TextView missedCallLabel;
    private TextView incomingCallLabel;
    private TextView callsLogMoreLabel;
    private TextView callTitleLabel;
    private TextView smsTitleLabel;
    private TextView noSmsTitleText;
    private TextView noCallTitleText;
    /**
     * Pixel values of 16dp and 66dp computed in onAttach; applyBottomPadding adds its extra space
     * on top of the bottom one.
     */
    private int fabMenuPaddingRight;
    private int fabMenuPaddingBottom;

    /**
     * Copies five AppPrefs flags onto their switches and sets each content description to the on
     * or off string, so screen readers announce the state. The pairs are anyNumbersSwitch with the
     * all-block flag, spammersSwitch with spammers, nonContactsSwitch with un-contacts,
     * internationalSwitch with international and hiddenSwitch with hide. It only reads prefs and
     * never writes them.
     */
    private void refreshSwitchStates() {
        if (AppPrefs.getOpenAllBlockSwitch()) {
            anyNumbersSwitch.setChecked(true);
            anyNumbersSwitch.setContentDescription(getString(R.string.state_on));
        } else {
            anyNumbersSwitch.setChecked(false);
            anyNumbersSwitch.setContentDescription(getString(R.string.state_off));
        }

        if (AppPrefs.getOpenSpammersBlockSwitch()) {
            spammersSwitch.setChecked(true);
            spammersSwitch.setContentDescription(getString(R.string.state_on));
        } else {
            spammersSwitch.setChecked(false);
            spammersSwitch.setContentDescription(getString(R.string.state_off));
        }

        if (AppPrefs.getOpenUnContactsBlockSwitch()) {
            nonContactsSwitch.setChecked(true);
            nonContactsSwitch.setContentDescription(getString(R.string.state_on));
        } else {
            nonContactsSwitch.setChecked(false);
            nonContactsSwitch.setContentDescription(getString(R.string.state_off));
        }

        if(AppPrefs.getOpenInternationalBlockSwitch()){
            internationalSwitch.setChecked(true);
            internationalSwitch.setContentDescription(getString(R.string.state_on));
        } else {
            internationalSwitch.setChecked(false);
            internationalSwitch.setContentDescription(getString(R.string.state_off));
        }

        if(AppPrefs.getOpenHideBlockSwitch()){
            hiddenSwitch.setChecked(true);
            hiddenSwitch.setContentDescription(getString(R.string.state_on));
        } else {
            hiddenSwitch.setChecked(false);
            hiddenSwitch.setContentDescription(getString(R.string.state_off));
        }
    }

    /**
     * Must run after rootView is inflated and mainActivity is set, because every lookup goes
     * through rootView and the content description and receiver use mainActivity. Several ids do
     * not match their field names: spammersRow comes from layout_contacts_block and hiddenSwitch
     * from btn_start_sched_block_v2, and onClick must switch on these same ids. Some fields are
     * bound to one id twice, such as callLogText and callLogLabel, so both names refer to a single
     * TextView.
     */
    private void bindViews() {
        this.callTitleText = rootView.findViewById(R.id.tv_call_title_v2);
        this.smsTitleText = rootView.findViewById(R.id.tv_sms_title_v2);
        this.callLogText = rootView.findViewById(R.id.btn_call_log_v2);
        this.nonContactsSwitch = rootView.findViewById(R.id.btn_restore_contacts_block_v2);
        this.nonContactsRow = rootView.findViewById(R.id.layout_restore_call_history_block);
        this.spammersSwitch = rootView.findViewById(R.id.btn_restore_call_history_block_v2);
        this.spammersRow = rootView.findViewById(R.id.layout_contacts_block);
        this.anyNumbersSwitch = rootView.findViewById(R.id.btn_contacts_block_v2);
        this.anyNumbersRow = rootView.findViewById(R.id.layout_any_numbers_block_v2);
        this.blockListButton = rootView.findViewById(R.id.btn_add_v2);
        this.blockedCountText = rootView.findViewById(R.id.btn_numbers_blocked_v2);
        this.blockListLabel = rootView.findViewById(R.id.tv_your_block_list_v2);
        this.callsLogMoreText = rootView.findViewById(R.id.btn_calls_log_more_v2);
        this.blockModeRow = rootView.findViewById(R.id.layout_any_temp_block_v2);
        this.blockModeLabel = rootView.findViewById(R.id.tv_time_block_v2);
        this.blockModeText = rootView.findViewById(R.id.btn_temp_block_v2);
        this.whiteTitleText = rootView.findViewById(R.id.btn_white_v2);
        this.whiteNumbersText = rootView.findViewById(R.id.btn_numbers_white_v2);
        this.startSchedText = rootView.findViewById(R.id.btn_start_sched_v2);
        this.schedWhiteText = rootView.findViewById(R.id.btn_sched_white_v2);
        this.hiddenSwitch = rootView.findViewById(R.id.btn_start_sched_block_v2);
        this.hiddenRow = rootView.findViewById(R.id.layout_sched_black_v2);
        this.internationalRow = rootView.findViewById(R.id.layout_start_sched_block_v2);
        this.smsTitleLabel = rootView.findViewById(R.id.tv_sms_title_v2);
        this.callTitleLabel = rootView.findViewById(R.id.tv_call_title_v2);
        this.noCallTitleText = rootView.findViewById(R.id.tv_no_call_title_v2);
        this.noSmsTitleText = rootView.findViewById(R.id.tv_no_sms_title_v2);
        this.emptyHistoryText = rootView.findViewById(R.id.tv_empty_history_v2);
        this.missedCallLabel = rootView.findViewById(R.id.btn_missed_call_v3);
        this.clearedCallHistoryText = rootView.findViewById(R.id.btn_cleard_call_history_v3);
        this.incomingCallLabel = rootView.findViewById(R.id.btn_incoming_call_v3);
        this.callLogLabel = rootView.findViewById(R.id.btn_call_log_v2);
        this.callsLogMoreLabel = rootView.findViewById(R.id.btn_calls_log_more_v2);
        this.fabMenu = rootView.findViewById(R.id.fab);
        this.addNameButton = rootView.findViewById(R.id.fab_sub1);
        this.addCallLogButton = rootView.findViewById(R.id.fab_sub2);
        this.addContactsButton = rootView.findViewById(R.id.fab_sub3);
        this.addNameBeginButton = rootView.findViewById(R.id.fab_sub4);
        this.noDisturbRow = rootView.findViewById(R.id.layout_sched_white_v2);
        this.whiteListButton = rootView.findViewById(R.id.btn_restore_history_v2);
        this.missedCallText = rootView.findViewById(R.id.btn_missed_call_v3);
        this.incomingCallText = rootView.findViewById(R.id.btn_incoming_call_v3);
        this.internationalSwitch = rootView.findViewById(R.id.btn_start_sched_white_v2);
        this.internationalLayout = rootView.findViewById(R.id.layout_start_sched_block_v2);

        // One Typeface from AppFonts goes on every label below; views bound under two field names
        // simply get it twice.
        Typeface robotoRegular = AppFonts.robotoRegular();
        this.callLogLabel.setTypeface(robotoRegular);
        this.noCallTitleText.setTypeface(robotoRegular);
        this.noSmsTitleText.setTypeface(robotoRegular);
        this.smsTitleLabel.setTypeface(robotoRegular);
        this.callTitleLabel.setTypeface(robotoRegular);
        this.callsLogMoreLabel.setTypeface(robotoRegular);
        this.incomingCallLabel.setTypeface(robotoRegular);
        this.missedCallLabel.setTypeface(robotoRegular);
        this.clearedCallHistoryText.setTypeface(robotoRegular);
        this.emptyHistoryText.setTypeface(robotoRegular);

        // The FAB labels take Roboto from the menu's menu_labels_customFont in the layout.

        this.blockedCountText.setTypeface(robotoRegular);
        this.blockListLabel.setTypeface(robotoRegular);
        this.callLogText.setTypeface(robotoRegular);
        this.missedCallText.setTypeface(robotoRegular);
        this.incomingCallText.setTypeface(robotoRegular);
        this.whiteNumbersText.setTypeface(robotoRegular);
        this.whiteTitleText.setTypeface(robotoRegular);
        this.smsTitleText.setTypeface(robotoRegular);
        this.callTitleText.setTypeface(robotoRegular);
        this.startSchedText.setTypeface(robotoRegular);
        this.schedWhiteText.setTypeface(robotoRegular);
        this.blockModeLabel.setTypeface(robotoRegular);
        this.blockModeText.setTypeface(robotoRegular);

        this.fabMenu.setContentDescription(this.mainActivity.getString(R.string.add_to_block_list));

        this.addNameBeginButton.setOnClickListener(this);
        this.addNameButton.setOnClickListener(this);
        this.addCallLogButton.setOnClickListener(this);
        this.addContactsButton.setOnClickListener(this);
        // A touch outside the open menu closes it, in addition to the explicit close(true) that
        // each FAB handler calls.
        this.fabMenu.setClosedOnTouchOutside(true);
        // Listeners go on the rows, not on the switches, so the row click handled in onClick is
        // what flips a switch and its stored flag.
        this.hiddenRow.setOnClickListener(this);
        this.blockListButton.setOnClickListener(this);
        this.internationalRow.setOnClickListener(this);
        this.noDisturbRow.setOnClickListener(this);

        this.nonContactsRow.setOnClickListener(this);
        this.spammersRow.setOnClickListener(this);
        this.anyNumbersRow.setOnClickListener(this);
        this.whiteListButton.setOnClickListener(this);
        this.blockModeRow.setOnClickListener(this);

        // internationalLayout is bound to the same id as internationalRow, so this sets the same
        // listener on the same view again.
        this.internationalLayout.setOnClickListener(this);
        // Any ACTION_BLOCK_LIST_CHANGED local broadcast reloads the blocked count and re-syncs the
        // switches.
        this.refreshReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent) {
                BlockSettingsFragment.this.refreshBlockCount();
            }
        });
        // It is registered on mainActivity's LocalBroadcastManager. onDestroy unregisters it
        // through the same instance.
        LocalBroadcastManager.getInstance(this.mainActivity).registerReceiver(this.refreshReceiver, new IntentFilter(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
        AppUtils.checkStatus(this.mainActivity);
    }

    /**
     * Starts a BlockCallStore load and writes the count into blockedCountText from the callback.
     * Three entries give the your_block_list string followed by " (3)"; a null or empty list gives
     * " (0)". The callback skips the update while mainActivity is null. refreshSwitchStates runs
     * as soon as load returns, whether or not onLoaded has fired by then.
     */
    private void refreshBlockCount() {
        BlockCallStore.load(new BlockCallCallback() {
            @Override
            public void onLoaded(ArrayList<BlockCall> arrayList) {
                if (BlockSettingsFragment.this.mainActivity != null) {
                    if (arrayList != null && arrayList.size() > 0) {
                        String text = mainActivity.getString(R.string.your_block_list) + " (" + arrayList.size() + ")";
                        blockedCountText.setText(text);
                    } else {
                        String text = mainActivity.getString(R.string.your_block_list) + " (0)";
                        blockedCountText.setText(text);
                    }
                }
            }
        });
        this.refreshSwitchStates();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The view is inflated and bound only on the first call, and later calls return the same
        // rootView. bindViews and the receiver registration therefore happen once per fragment
        // instance.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_block_settings, viewGroup, false);
            this.bindViews();
            this.refreshBlockCount();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.refreshReceiver != null) {
            // Unregistering here rather than in onDestroyView keeps the receiver live while the
            // cached view is detached, which matches the once-only registration in bindViews.
            LocalBroadcastManager.getInstance(this.mainActivity).unregisterReceiver(this.refreshReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached rootView from its old parent lets onCreateView return it again,
        // since Android refuses to add a view that still has a parent. Any exception is only
        // printed.
        try {
            View view = this.rootView;
            if (view != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this.rootView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs blockFragmentShowCount each time the fragment is reported visible; becoming hidden
        // logs nothing.
        if (isVisibleToUser) {
            AnalyticsLogger.getInstance().logEvent("blockFragmentShowCount");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each branch writes back the value it read and shows its label: 0 hang-up, 1 silence, 2
        // answer-then-end. A stored value outside 0 to 2 leaves blockModeText as it is.
        if (AppPrefs.getBlockMethod() == 1) {
            AppPrefs.setBlockMethod(1);
            this.blockModeText.setText(getString(R.string.block_mode_silence));
        } else if (AppPrefs.getBlockMethod() == 2) {
            AppPrefs.setBlockMethod(2);
            this.blockModeText.setText(getString(R.string.block_mode_answer_end));
        } else if (AppPrefs.getBlockMethod() == 0) {
            AppPrefs.setBlockMethod(0);
            this.blockModeText.setText(getString(R.string.block_mode_hang_up));
        }
        // The pending mode is applied, and its flag cleared, only once notification access is
        // granted. The analytics event fires only the first time notificationManagerOpened becomes
        // true in this application instance.
        if (pendingModeChange && PermissionUtils.isNotificationListenerEnabled()) {
            pendingModeChange = false;
            AppPrefs.setBlockMethod(pendingMode);
            // pendingMode is only ever set to 1 or 2, so any value other than 1 shows the
            // answer-then-end label.
            this.blockModeText.setText(getString(pendingMode == 1 ? R.string.block_mode_silence : R.string.block_mode_answer_end));
            if (!BlockerApplication.getInstance().notificationManagerOpened) {
                AnalyticsLogger.getInstance().logEvent("openNotificationManagerCount");
            }
            BlockerApplication.getInstance().notificationManagerOpened = true;
        }
    }

    /**
     * Padding is rebuilt from the base values on every call, so repeated calls replace the extra
     * bottom space instead of adding to it. With extraBottom = 20 the bottom padding is the 66dp
     * base plus 20px. Before the views are bound, fabMenu is null and the call does nothing.
     */
    public void applyBottomPadding(int extraBottom) {
        if (fabMenu != null) {
            fabMenu.setPadding(0, 0, fabMenuPaddingRight, fabMenuPaddingBottom + extraBottom);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles one bound view id. FAB cases close the menu first, and most launches
        // use the act_in/act_out transition.
        switch (v.getId()) {
            // layout_contacts_block is the spammers row. The pref is flipped first, and then the
            // switch and its spoken state follow.
            case R.id.layout_contacts_block:
                if(AppPrefs.getOpenSpammersBlockSwitch()){
                    AppPrefs.setOpenSpammersBlockSwitch(false);
                    this.spammersSwitch.setChecked(false);
                    this.spammersSwitch.setContentDescription(this.getString(R.string.state_off));
                } else {
                    AppPrefs.setOpenSpammersBlockSwitch(true);
                    this.spammersSwitch.setChecked(true);
                    this.spammersSwitch.setContentDescription(this.getString(R.string.state_on));
                }
                break;

            case R.id.btn_add_v2:
                startActivity(new Intent(mainActivity, BlockActivity.class));
                mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            // This id is the non-contacts row. With contacts permission the flag toggles at once;
            // otherwise the permission is requested, and the same toggle runs only in onGranted,
            // which also logs contactsPermissionsGetCount.
            case R.id.layout_restore_call_history_block:
                if(PermissionUtils.hasContactsPermission(mainActivity)){
                    if(AppPrefs.getOpenUnContactsBlockSwitch()){
                        AppPrefs.setOpenUnContactsBlockSwitch(false);
                        nonContactsSwitch.setChecked(false);
                        nonContactsSwitch.setContentDescription(this.getString(R.string.state_off));
                    } else {
                        AppPrefs.setOpenUnContactsBlockSwitch(true);
                        nonContactsSwitch.setChecked(true);
                        nonContactsSwitch.setContentDescription(this.getString(R.string.state_on));
                    }
                }
                else{
                    PermissionUtils.requestContactsPermission(this.mainActivity, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if(AppPrefs.getOpenUnContactsBlockSwitch()){
                                AppPrefs.setOpenUnContactsBlockSwitch(false);
                                nonContactsSwitch.setChecked(false);
                                nonContactsSwitch.setContentDescription(getString(R.string.state_off));
                            } else {
                                AppPrefs.setOpenUnContactsBlockSwitch(true);
                                nonContactsSwitch.setChecked(true);
                                nonContactsSwitch.setContentDescription(getString(R.string.state_on));
                            }
                            AnalyticsLogger.getInstance().logEvent("contactsPermissionsGetCount");
                        }
                    });
                }
                break;

            case R.id.fab_sub4:
                if(fabMenu != null){
                    fabMenu.close(true);
                }
                // On API 26 and 27 only (Android 8.0 and 8.1), the add screens need
                // ConsentHelper.hasConsent. Without it the menu is still closed but no activity
                // starts, and other versions skip the check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                    if(!ConsentHelper.hasConsent(mainActivity)){
                        return;
                    }
                }
                startActivity(new Intent(mainActivity, AddNameBeginBlockActivity.class));
                mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            case R.id.fab_sub1:
                if(fabMenu != null){
                    fabMenu.close(true);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                    if(!ConsentHelper.hasConsent(mainActivity)){
                        return;
                    }
                }
                startActivity(new Intent(mainActivity, AddNameBlockActivity.class));
                mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            // layout_sched_black_v2 is the hidden-number row, paired with hiddenSwitch.
            case R.id.layout_sched_black_v2:
                if(AppPrefs.getOpenHideBlockSwitch()){
                    AppPrefs.setOpenHideBlockSwitch(false);
                    this.hiddenSwitch.setChecked(false);
                    this.hiddenSwitch.setContentDescription(this.getString(R.string.state_off));
                } else {
                    AppPrefs.setOpenHideBlockSwitch(true);
                    this.hiddenSwitch.setChecked(true);
                    this.hiddenSwitch.setContentDescription(this.getString(R.string.state_on));
                }
                break;

            case R.id.fab_sub3:
                // Unlike the other FAB cases, the contacts permission is checked before the menu
                // closes, so without permission the menu stays open until onGranted closes it.
                // Both paths open AddContactsBlockActivity with blocktype "contacts".
                if(PermissionUtils.hasContactsPermission(this.mainActivity)){
                    if(fabMenu != null){
                        fabMenu.close(true);
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                        if(!ConsentHelper.hasConsent(mainActivity)){
                            return;
                        }
                    }
                    final Intent intent = new Intent(mainActivity, AddContactsBlockActivity.class);
                    intent.putExtra("addtitle", this.getString(R.string.add_from_contacts));
                    intent.putExtra("blocktype", "contacts");
                    this.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                }
                else{
                    PermissionUtils.requestContactsPermission(this.mainActivity, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            AnalyticsLogger.getInstance().logEvent("contactsPermissionsGetCount");
                            if(fabMenu != null){
                                fabMenu.close(true);
                            }

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                                if(!ConsentHelper.hasConsent(mainActivity)){
                                    return;
                                }
                            }

                            final Intent intent = new Intent(mainActivity, AddContactsBlockActivity.class);
                            intent.putExtra("addtitle", BlockSettingsFragment.this.getString(R.string.add_from_contacts));
                            intent.putExtra("blocktype", "contacts");
                            BlockSettingsFragment.this.startActivity(intent);
                            BlockSettingsFragment.this.mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });
                }
                break;

            case R.id.fab_sub2:
                if(fabMenu != null){
                    fabMenu.close(true);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                    if(!ConsentHelper.hasConsent(mainActivity)){
                        return;
                    }
                }
                // fab_sub2 opens the same activity as fab_sub3; only the addtitle and blocktype
                // extras, here "calllog", tell the two apart.
                final Intent intent = new Intent(this.mainActivity, AddContactsBlockActivity.class);
                intent.putExtra("addtitle", this.getString(R.string.add_from_call_log));
                intent.putExtra("blocktype", "calllog");
                this.startActivity(intent);
                mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            case R.id.layout_any_numbers_block_v2:
                if (AppPrefs.getOpenAllBlockSwitch()) {
                    AppPrefs.setOpenAllBlockSwitch(false);
                    this.anyNumbersSwitch.setChecked(false);
                    this.anyNumbersSwitch.setContentDescription(this.getString(R.string.state_off));
                } else {
                    AppPrefs.setOpenAllBlockSwitch(true);
                    this.anyNumbersSwitch.setChecked(true);
                    this.anyNumbersSwitch.setContentDescription(this.getString(R.string.state_on));
                }
                break;

            // internationalLayout has the same id as internationalRow, so a click lands here only
            // once and toggles the flag once.
            case R.id.layout_start_sched_block_v2:
                if(AppPrefs.getOpenInternationalBlockSwitch()){
                      AppPrefs.setOpenInternationalBlockSwitch(false);
                      this.internationalSwitch.setChecked(false);
                      this.internationalSwitch.setContentDescription(this.getString(R.string.state_off));
                  } else {
                      AppPrefs.setOpenInternationalBlockSwitch(true);
                      this.internationalSwitch.setChecked(true);
                      this.internationalSwitch.setContentDescription(this.getString(R.string.state_on));
                  }
                break;

            case R.id.btn_restore_history_v2:
                // WhiteActivity opens without the custom transition that the other launches use.
                startActivity(new Intent(mainActivity, WhiteActivity.class));
                break;

            case R.id.layout_sched_white_v2:
                startActivity(new Intent(mainActivity, NoDisturbActivity.class));
                mainActivity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            case R.id.layout_any_temp_block_v2:
                // Offers three modes in list order: hang-up, silence, answer-then-end. The choice
                // is matched by its label text rather than by index.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
                final ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(this.getString(R.string.block_mode_hang_up));
                arrayList.add(this.getString(R.string.block_mode_silence));
                arrayList.add(this.getString(R.string.block_mode_answer_end));

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.mainActivity, android.R.layout.simple_list_item_1, arrayList);
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Hang-up is stored at once. For example, picking silence without consent
                        // sets pendingModeChange and pendingMode to 1 while blockModeText keeps
                        // its old label, and the next onResume with notification listener access
                        // enabled stores 1 and shows the silence label.
                        if (which < arrayList.size()) {
                            String selected = arrayList.get(which);
                            // Modes 1 and 2 are only applied once ConsentHelper allows it
                            if (BlockSettingsFragment.this.getString(R.string.block_mode_silence).equals(selected)) {
                                if (ConsentHelper.hasConsent(BlockSettingsFragment.this.mainActivity)) {
                                    AppPrefs.setBlockMethod(1);
                                    blockModeText.setText(getString(R.string.block_mode_silence));
                                } else {
                                    pendingModeChange = true;
                                    pendingMode = 1;
                                }
                            } else if (BlockSettingsFragment.this.getString(R.string.block_mode_hang_up).equals(selected)) {
                                AppPrefs.setBlockMethod(0);
                                blockModeText.setText(getString(R.string.block_mode_hang_up));
                            } else if (BlockSettingsFragment.this.getString(R.string.block_mode_answer_end).equals(selected)) {
                                if (ConsentHelper.hasConsent(BlockSettingsFragment.this.mainActivity)) {
                                    AppPrefs.setBlockMethod(2);
                                    blockModeText.setText(getString(R.string.block_mode_answer_end));
                                } else {
                                    pendingModeChange = true;
                                    pendingMode = 2;
                                }
                            }
                        }
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host. The padding is computed here
        // because converting dp to px needs a context.
        mainActivity = (MainActivity) context;
        this.fabMenuPaddingRight = DensityUtils.dpToPx(mainActivity, 16f);
        this.fabMenuPaddingBottom = DensityUtils.dpToPx(mainActivity, 66f);
    }
}
