/*
 * Lists the setup steps the blocker needs (the call screening role, drawing over other apps,
 * notifications, exemption from battery optimization and an auto-start tip) and sends the user to
 * the matching system screen for each. initView builds the rows, marks granted ones with a done
 * icon and hides rows whose permission is already held. For the overlay and battery steps a shared
 * static Timer polls every 500 ms until the grant appears. The overlay poll then closes this
 * screen and reopens it with a "drawShow" extra that onResume handles, while the battery poll
 * switches its row to the done icon on the UI thread.
 */
package com.qualetor.callblocker.activity;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.SimUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionManageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private TextView dialerTitleText;
    private TextView dialerDescText;
    private Button dialerButton;
    private ImageButton dialerDoneIcon;
    private TextView overlayTitleText;
    private TextView overlayDescText;
    private Button overlayButton;
    private ConstraintLayout overlayLayout;
    private ImageButton overlayDoneIcon;
    private TextView notificationTitleText;
    private Button notificationButton;
    private TextView notificationDescText;
    private ImageButton notificationDoneIcon;
    private TextView batteryTitleText;
    private Button batteryButton;
    private TextView batteryDescText;
    private ImageButton batteryDoneIcon;
    private TextView autoStartTitleText;
    private TextView autoStartDescText;
    private Button autoStartButton;
    /**
     * Static, so the timer and task outlive this instance. Each new schedule, from a button or
     * from initView, first cancels the previous timer and task held here.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    private ConstraintLayout autoStartLayout;

    private ConstraintLayout dialerLayout;
    private ConstraintLayout batteryLayout;
    private ConstraintLayout notificationLayout;

    /**
     * Static, so once the auto-start button is tapped the tip stays hidden for the rest of the
     * process, even when this screen is reopened; it is true again after the process restarts.
     */
    public static boolean autoStartTipEnabled = true;


    /**
     * Matched in onActivityResult to recognise the result of the role request.
     */
    private static final int REQUEST_CODE_DIALER_ROLE = 1;

    /**
     * Posted with runOnUiThread from the battery poll, because that poll runs on the Timer's own
     * thread and may not change views directly.
     */
    Runnable batteryDoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (batteryDoneRunnable != null) {
                batteryDoneIcon.setVisibility(View.VISIBLE);
                batteryButton.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void initData() {
        super.initData();

        // isRtl comes from BaseActivity; turning the back arrow by 180 degrees points it the right
        // way in right-to-left layouts. This needs backButton, which initView sets.
        if (isRtl) {
            backButton.setRotation(180);
        }
    }

    /**
     * RoleManager exists only from Android Q on, so below Q this does nothing and no result comes
     * back.
     */
    public void requestCallScreeningRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(intent, REQUEST_CODE_DIALER_ROLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome is judged by asking again whether the role is held, not by resultCode, so a
        // grant made by any route still flips the row to done.
        if (requestCode == REQUEST_CODE_DIALER_ROLE) {
            if (PermissionUtils.isCallScreeningRoleHeld(this)) {
                AnalyticsLogger.getInstance().logEvent("manageshowdialerok");

                dialerDoneIcon.setVisibility(View.VISIBLE);
                dialerButton.setVisibility(View.GONE);

                // The overlay row is refreshed here too, in case that permission was granted while
                // the role dialog was open.
                if (PermissionUtils.hasOverlayPermission()) {
                    overlayDoneIcon.setVisibility(View.VISIBLE);
                    overlayButton.setVisibility(View.GONE);
                    AnalyticsLogger.getInstance().logEvent("managedialershowopendraw");

                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_autostart: {
                AnalyticsLogger.getInstance().logEvent("autostartphonebutton");
                DeviceUtils.openAutoStartSettings(this);
                // Hiding the row, clearing the pref and clearing the static flag together keep the
                // tip from coming back. The cleared pref also lets isAllPermissionGranted become
                // true.
                autoStartLayout.setVisibility(View.GONE);
                AppPrefs.setAutoStartPhone(false);
                PermissionManageActivity.autoStartTipEnabled = false;
            }
            break;

            case R.id.button_dialer: {
                // The request is made only on Q and above and only while the role is not held, so
                // a second tap after a grant does nothing. Any exception from the request is
                // printed and swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!PermissionUtils.isCallScreeningRoleHeld(getApplicationContext())) {
                        try {
                            requestCallScreeningRole();
                            AnalyticsLogger.getInstance().logEvent("manageshowdialer");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                break;
            }
            case R.id.button_overlay: {
                // Both checks must report no permission before the settings screen opens, so if
                // either one sees the grant, the tap does nothing.
                if (!PermissionUtils.hasOverlayPermission() && !Settings.canDrawOverlays(this)) {
                    try {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 10021);
                        AnalyticsLogger.getInstance().logEvent("managedraw");

                        // timer and timerTask are static and shared with the battery poll and the
                        // initView poll, so any earlier poll is stopped before this one replaces
                        // it.
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }

                        // Poll until the overlay permission is granted, then reopen this screen
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread every 500 ms, starting at once. When
                                // the grant is seen, the poll stops itself and this screen is
                                // replaced by a fresh one carrying "drawShow", which onResume uses
                                // to show the overlay row again.
                                if (isOverlayGranted()) {
                                    timerTask.cancel();
                                    timer.cancel();
                                    PermissionManageActivity.this.finish();

                                    AnalyticsLogger.getInstance().logEvent("managedrawok");

                                    Intent intent = new Intent(getApplicationContext(), PermissionManageActivity.class);
                                    intent.putExtra("drawShow", true);
                                    startActivity(intent);
                                }
                            }
                        };
                        timer.schedule(timerTask, 0, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Posted 300 ms later so the tip appears over the settings screen just opened.
                    // This sits outside the try, so it runs even when opening settings failed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            PermisionTipActivity.launch(getApplicationContext(), BlockerApplication.getInstance().getString(R.string.permission_overlay_title));
                        }
                    }, 300);
                }
                break;
            }
            case R.id.button_noitification:
                openNotificationSettings();
                break;
            case R.id.button_battery: {
                // The exemption is checked twice, first through DeviceUtils and then directly
                // through PowerManager, and the system request dialog opens only when both report
                // that the app is not exempt.
                if (!DeviceUtils.isIgnoringBatteryOptimizations(getApplicationContext())) {
                    try {
                        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 10001);
                            AnalyticsLogger.getInstance().logEvent("managepower");

                            if (timerTask != null) {
                                timerTask.cancel();
                                timer.cancel();
                            }
                            // Poll until battery optimizations are ignored, then update the UI
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Polls every 500 ms from the start. When the exemption is
                                    // seen, the poll cancels itself and hands the view change to
                                    // batteryDoneRunnable on the UI thread.
                                    if (isBatteryIgnored()) {
                                        timerTask.cancel();
                                        timer.cancel();
                                        AnalyticsLogger.getInstance().logEvent("managepowerok");
                                        runOnUiThread(batteryDoneRunnable);
                                    }
                                }
                            };
                            timer.schedule(timerTask, 0, 500);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            }
            case R.id.icon_back: {
                // When AppUtils.returnToMain is set, MainActivity is started before this screen
                // finishes, so the user lands there rather than on whatever lay below.
                if (AppUtils.returnToMain) {
                    startActivity(new Intent(PermissionManageActivity.this, MainActivity.class));
                }
                PermissionManageActivity.this.finish();
                PermissionManageActivity.this.overridePendingTransition(R.anim.push_from_zero, R.anim.push_to_down);
            }
        }
    }

    /**
     * Opens the app's own notification settings. The package is given under both the older
     * "app_package" key and the android.provider.extra.APP_PACKAGE key, plus the uid, to cover
     * different Android versions. If starting it throws, it falls back to the app's general
     * details page.
     */
    private void openNotificationSettings() {
        ApplicationInfo appInfo;
        appInfo = getApplicationInfo();

        try {
            AnalyticsLogger.getInstance().logEvent("topnotificationgoto");

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", appInfo.packageName);
            intent.putExtra("android.provider.extra.APP_PACKAGE", appInfo.packageName);
            intent.putExtra("app_uid", appInfo.uid);
            startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", appInfo.packageName, null));
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // POST_NOTIFICATIONS exists only from Tiramisu on. Checking it on each resume hides the
        // row once the user returns from settings with the permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                AnalyticsLogger.getInstance().logEvent("topnotificationok");
                notificationLayout.setVisibility(View.GONE);
            }
        }

        // initView hides the overlay row when the permission is held. For a screen reopened by the
        // overlay poll, the row is shown again so the user sees its done icon, which initView has
        // already made visible while hiding the button.
        if (getIntent().getBooleanExtra("drawShow", false)) {

            if (isOverlayGranted()) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAutoStartIfNeeded() {
        // The auto-start tip is needed when any of the three SimUtils checks reports true. It is
        // shown only while autoStartTipEnabled has not been cleared by the auto-start button.
        boolean needAutoStart = SimUtils.hasAutoStartManager() || SimUtils.hasStartupManager() || SimUtils.hasLaunchManager();
        if (needAutoStart && PermissionManageActivity.autoStartTipEnabled) {
            // Setting the pref to true keeps isAllPermissionGranted false until the user taps the
            // auto-start button.
            AppPrefs.setAutoStartPhone(true);
            autoStartLayout.setVisibility(View.VISIBLE);
            AnalyticsLogger.getInstance().logEvent("autostartphone");
        }


    }

    @Override
    protected void initView() {
        setContentView(R.layout.manage);
        dialerLayout = findViewById(R.id.layout_dial);
        overlayLayout = findViewById(R.id.layout_overlay);
        batteryLayout = findViewById(R.id.layout_battery);
        autoStartLayout = findViewById(R.id.layout_autostart);
        notificationLayout = findViewById(R.id.layout_notification);
        dialerDoneIcon = findViewById(R.id.button_done_dialer);
        overlayDoneIcon = findViewById(R.id.button_done_overlay);
        batteryDoneIcon = findViewById(R.id.button_done_battery);
        notificationDoneIcon = findViewById(R.id.button_done_notification);
        dialerButton = findViewById(R.id.button_dialer);
        overlayButton = findViewById(R.id.button_overlay);
        batteryButton = findViewById(R.id.button_battery);
        autoStartButton = findViewById(R.id.button_autostart);
        notificationButton = findViewById(R.id.button_noitification);

        titleText = findViewById(R.id.title_manage);
        dialerTitleText = findViewById(R.id.title_dialer);
        dialerDescText = findViewById(R.id.desc_dialer);
        overlayTitleText = findViewById(R.id.title_overlay);
        overlayDescText = findViewById(R.id.desc_overlay);
        notificationTitleText = findViewById(R.id.title_notification);
        notificationDescText = findViewById(R.id.desc_notification);
        batteryTitleText = findViewById(R.id.title_battery);
        batteryDescText = findViewById(R.id.desc_battery);
        autoStartTitleText = findViewById(R.id.title_autostart);
        autoStartDescText = findViewById(R.id.desc_autostart);
        Typeface bold = AppFonts.robotoBold();
        Typeface regular = AppFonts.robotoRegular();
        dialerTitleText.setTypeface(regular);
        autoStartTitleText.setTypeface(regular);
        dialerDescText.setTypeface(regular);
        overlayTitleText.setTypeface(regular);
        autoStartDescText.setTypeface(regular);
        overlayDescText.setTypeface(regular);
        batteryTitleText.setTypeface(regular);
        batteryDescText.setTypeface(regular);
        notificationTitleText.setTypeface(regular);
        notificationDescText.setTypeface(regular);
        titleText.setTypeface(bold);
        backButton = findViewById(R.id.icon_back);
        backButton.setOnClickListener(this);

        dialerButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        batteryButton.setOnClickListener(this);
        autoStartButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);

        // For each step a granted state swaps the button for the done icon. Rows granted at this
        // point are hidden entirely further down, so done icons matter mainly for grants made
        // while the screen is open.
        if (!DeviceUtils.isIgnoringBatteryOptimizations(getApplicationContext())) {
            batteryButton.setText(R.string.permission_button);
        } else {
            batteryButton.setVisibility(View.GONE);
            batteryDoneIcon.setVisibility(View.VISIBLE);
        }

        if (!PermissionUtils.isCallScreeningRoleHeld(getApplicationContext())) {
            dialerButton.setText(R.string.permission_button);
            dialerDoneIcon.setVisibility(View.GONE);
        } else {
            dialerButton.setVisibility(View.GONE);
            dialerDoneIcon.setVisibility(View.VISIBLE);
        }

        if (!PermissionUtils.hasOverlayPermission()) {
            overlayButton.setText(R.string.permission_always_button);
        } else {
            overlayDoneIcon.setVisibility(View.VISIBLE);
            overlayButton.setVisibility(View.GONE);
        }
        // The notification row exists only on Tiramisu and above. When the permission is already
        // granted the whole row is hidden rather than marked done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationLayout.setVisibility(View.VISIBLE);
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationButton.setText(R.string.permission_always_button);
                notificationDoneIcon.setVisibility(View.GONE);
            } else {
                notificationLayout.setVisibility(View.GONE);
                notificationDoneIcon.setVisibility(View.VISIBLE);
                notificationButton.setVisibility(View.GONE);
            }

        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        // Replaces any poll left running by an earlier instance or a button, since the fields are
        // static.
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This poll stops only when isAllPermissionGranted holds, which includes the
                // auto-start pref being false.
                if (isAllPermissionGranted()) {
                    timerTask.cancel();
                    timer.cancel();
                } else {
                    CallLogBean callLogBean = new CallLogBean();
                    callLogBean.setLayoutType(10002);

                }
            }
        };
        timer.schedule(timerTask, 0, 500);

        // These checks run after the button setup above, so a row that is already satisfied
        // disappears even though its done icon was set.
        if (isOverlayGranted()) {
            overlayLayout.setVisibility(View.GONE);
        }

        if (isDialerRoleGranted()) {
            dialerLayout.setVisibility(View.GONE);
        }

        if (isBatteryIgnored()) {
            batteryLayout.setVisibility(View.GONE);
        }

        showAutoStartIfNeeded();

    }

    public boolean isOverlayGranted() {
        if (PermissionUtils.hasOverlayPermission()) {
            return true;
        }
        return false;
    }

    public boolean isBatteryIgnored() {
        if (DeviceUtils.isIgnoringBatteryOptimizations(this)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll ends with the screen; a new screen starts its own.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public boolean isAllPermissionGranted() {
        // All five conditions must hold. For example, with every permission and the role granted
        // but the auto-start pref still true after showAutoStartIfNeeded, the result is false and
        // the initView poll keeps running.
        if (PermissionUtils.hasAllPermissions(this) && PermissionUtils.isCallScreeningRoleHeld(this) && PermissionUtils.hasOverlayPermission() && DeviceUtils.isIgnoringBatteryOptimizations(this) && !AppPrefs.isAutoStartPhone()) {
            return true;
        }
        return false;
    }

    public boolean isDialerRoleGranted() {
        if (PermissionUtils.isCallScreeningRoleHeld(this)) {
            return true;
        }
        return false;
    }

}
