package com.qualetor.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** What the phone's user does in the tests: grants roles and permissions. */
public final class TestSupport {
    static final String[] PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS};

    private TestSupport() {
    }

    public static void holdScreeningRole(Context context) {
        RoleManager roles = context.getSystemService(RoleManager.class);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    }

    public static void grantPhonePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_PERMISSIONS);
    }

    /** A new incoming-call card for this test's application (the card is one per process). */
    public static void freshCallCard() {
        try {
            java.lang.reflect.Field instance = app.overlay.CallBlockerOverlay.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background work finishes (10 s at
     * most).
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of a list's rows, laid out as on a 1080 x 4000 screen, one line per row. */
    public static java.util.List<String> rowTexts(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append(' ');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * Lets the app's notification listener run, as the system's notification access screen does.
     */
    public static void grantNotificationAccess() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + com.qualetor.callblocker.services.NLService.class.getName());
    }

    /**
     * Everything the permission checklist asks for: the phone permissions, the screening role,
     * overlay and battery.
     */
    public static void grantEverything() {
        grantPhonePermissions();
        android.app.Application app = RuntimeEnvironment.getApplication();
        holdScreeningRole(app);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Grants what the activity last asked for and hands the answer back to it. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
