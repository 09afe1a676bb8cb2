/*
 * Decides how the app starts: the first-run path shows a statement screen, and later launches move
 * on to the main screen by themselves after a delay. On first run (stored old version code 0), a
 * tap on the forbid view goes straight to MainActivity if every permission is held. Otherwise it
 * starts a chain: the call-screening role request (result code 1), then phone permissions, then
 * the notification permission on Android 13+, then MainActivity. On later launches, onResume posts
 * a 5-second runnable that calls enterMainActivity unless an app-open ad is showing. onPause
 * clears the shared delayedJudge flag so a covered screen does not move on.
 */
package com.qualetor.callblocker.activity;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.utils.AdSdkInitializer;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppStartupHelper;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.NotificationHelper;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.WindowHelper;
import consent.ConsentHelper;
import preference.ModePreference;

import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity, and the delayed runnable in onResume runs there.
     */
    private Handler delayedHandler = new Handler();
    private FrameLayout viewForbid;
    private TextView idText, statementText, privacyText;
    private TimerTask timerTask;
    /**
     * Must be true for the delayed runnable to do anything. onPause, the runnable itself and
     * enterMainActivity each clear it, so the screen is entered at most once per resume.
     */
    private boolean delayedJudge = true;
    /**
     * Set in initViews and read through getInstance, so other code can reach the most recently
     * created start screen.
     */
    private static StartActivity instance;

    /**
     * Set to true just before the screen moves on by itself, and reset to false in onStart and on
     * onResume's later-launch path.
     */
    public static boolean instantStart = false;
    public static boolean lockTask = false;
    /** Set by AppOpenManager once an app open ad has shown over this screen. */
    public static boolean adShown = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        // Any exception during setup is printed and not rethrown, so a failure in initViews skips
        // initData and leaves the activity running.
        try {
            WindowHelper.install(this);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.mainBackColor));
            super.onCreate(savedInstance);
            initViews();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Assigned before the first-run check, so getInstance works on both paths.
        instance = this;
        // The layout is inflated and the view fields are bound only when the stored old version
        // code is 0. On other launches these fields stay null, and onResume reads them only under
        // the same check.
        if (AppPrefs.getOldVersionCode() == 0) {
            setContentView(R.layout.activity_start);
            viewForbid = findViewById(R.id.view_forbid_condition);
            idText = findViewById(R.id.text_idview);
            statementText = findViewById(R.id.text_statement);
            privacyText = findViewById(R.id.text_private);

            Typeface robotoRegular = AppFonts.robotoRegular();
            idText.setTypeface(robotoRegular);
            statementText.setTypeface(robotoRegular);
            privacyText.setTypeface(robotoRegular, Typeface.BOLD);

            viewForbid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if permissions are already granted
                    if (PermissionUtils.hasAllPermissions(StartActivity.this)) {
                        // Fast path: every permission is already held, so the role and permission
                        // requests are skipped entirely.
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        AnalyticsLogger.getInstance().logEvent("firstIntoHomeCount");
                        finish();
                    } else {
                        // Start the permission request flow
                        checkDialerAndProceed();
                    }
                }
            });
        }

        // Check notification listener access
        if (PermissionUtils.isNotificationListenerEnabled()) {
            AppUtils.checkNotificationListener(this);
        }

        AdSdkInitializer.init();

        // Set up disturb notification if needed
        if (ModePreference.isEnabled()) {
            // Runs on both launch paths whenever the mode preference is enabled.
            NotificationHelper.showDisturbNotification(StartActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the role request started in requestCallScreeningRole, and results with
        // any other code are ignored here.
        if (requestCode == 1) {
            // Check if the call screening role was granted
            if (PermissionUtils.isCallScreeningRoleHeld(getApplicationContext())) {
                if (PermissionUtils.hasOverlayPermission()) {
                    AnalyticsLogger.getInstance().logEvent("dialershowopendraw");
                }
                AnalyticsLogger.getInstance().logEvent("gotoshowdialerok");

                // Check if we already have permissions
                if (PermissionUtils.hasCorePermissions(getApplicationContext()) &&
                    PermissionUtils.hasContactsPermission(getApplicationContext())) {
                    // We already have permissions, proceed to MainActivity
                    AppStartupHelper.init(StartActivity.this);
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                    AnalyticsLogger.getInstance().logEvent("firstIntoHomeCount");
                    finish();
                } else {
                    checkDialerAndProceed();
                }
            } else {
                // Role refused: phone permissions are still requested, and on grant the app
                // proceeds to the main screen without the role.
                PermissionUtils.requestPhonePermissions(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Request notification permission for Android 13+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // The notification request (code 10001) is only launched here.
                            // startActivity and finish run right after it, without waiting for its
                            // answer.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(
                                        StartActivity.this,
                                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        10001);
                            }
                        }

                        // Proceed to main activity
                        AppStartupHelper.init(StartActivity.this);
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        AnalyticsLogger.getInstance().logEvent("firstIntoHomeCount");
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending 5-second runnable from navigating while another screen covers this
        // one.
        delayedJudge = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppPrefs.getOldVersionCode() == 0) {
            // First-time launch
            AppUtils.initFirstLaunch(this);
            statementText.setVisibility(View.VISIBLE);
            viewForbid.setVisibility(View.VISIBLE);
            statementText.setMovementMethod(LinkMovementMethod.getInstance());
            // Stores the current time on every resume of the first-run screen, so a later resume
            // overwrites the earlier value.
            AppPrefs.setAddappUpTime(System.currentTimeMillis());
        } else {
            // Not first-time launch
            delayedJudge = true;
            // Each resume re-arms the flag and posts a fresh runnable, so a screen that is paused
            // and resumed gets a new 5-second wait. A runnable from before the pause finds the
            // flag cleared only if it fires before the next resume.
            instantStart = false;
            // Enter the main screen after 5 seconds unless an app open ad is being shown
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LogUtils.debuggable) {
                        LogUtils.logError("AppOpenManager", "delayedJudge:" + delayedJudge);
                    }
                    if (delayedJudge) {
                        delayedJudge = false;
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        // Cases: no ad loaded → enter; ad loaded but not showing → enter; ad
                        // showing → nothing happens. Because the flag was already cleared above,
                        // this runnable will not try again.
                        if (BlockerApplication.getInstance().appOpenManager.appOpenAd == null) {
                            instantStart = true;
                            enterMainActivity();
                        } else if (!BlockerApplication.getInstance().appOpenManager.isShowingAd) {
                            instantStart = true;
                            enterMainActivity();
                        }
                    }
                }
            }, 5000L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with the reset in onResume, this makes instantStart true only after an
        // automatic entry in the current start.
        instantStart = false;
    }

    /**
     * Clears delayedJudge and cancels the timer task first so a pending delayed runnable cannot
     * enter a second time. This activity finishes once the main screen is started.
     */
    public void enterMainActivity() {
        // Clean state and transition to main activity
        delayedJudge = false;
        if (null != timerTask) {
            timerTask.cancel();
        }
        instantStart = true;

        // With every permission held the main screen opens at once. Otherwise navigation waits for
        // ConsentHelper's onGranted, and only that path logs firstIntoHomeCount.
        if (PermissionUtils.hasAllPermissions(this)) {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.act_in, R.anim.act_out);
            finish();
        } else {
            ConsentHelper.request(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                    AnalyticsLogger.getInstance().logEvent("firstIntoHomeCount");
                    finish();
                }
            });
        }
    }

    protected void initData() {
        // Also called again right before each permission-path navigation, so it runs more than
        // once in a first-run session.
        AppStartupHelper.init(this);
        CountryUtils.preload();
    }

    public void checkDialerAndProceed() {
        // No role yet: the role dialog is launched and its answer returns through onActivityResult
        // code 1. With the role held, phone permissions are requested next.
        if (!PermissionUtils.isCallScreeningRoleHeld(getApplicationContext())) {
            requestCallScreeningRole();
            AnalyticsLogger.getInstance().logEvent("gotoshowdialer");
        } else {
            // We already have call screening role, now request phone permissions
            PermissionUtils.requestPhonePermissions(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // Request notification permission for Android 13+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    StartActivity.this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    10001);
                        }
                    }

                    // Proceed to main activity
                    AppStartupHelper.init(StartActivity.this);
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                    AnalyticsLogger.getInstance().logEvent("firstIntoHomeCount");
                    finish();
                }
            });
        }
    }

    public void requestCallScreeningRole() {
        // Below Android Q no intent is started, onActivityResult never runs, and the screen stays
        // as it is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns null until initViews first runs, and after that the most recently created instance.
     */
    public static StartActivity getInstance() {
        return instance;
    }
}
