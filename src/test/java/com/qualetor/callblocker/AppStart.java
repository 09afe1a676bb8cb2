/*
 * The single test builds the launcher intent, resolves it against the package manager and then
 * follows the screens. It builds and sets up each activity, idles the main looper, prints the
 * visible texts, and takes the activity that screen started as the next one. main runs that test
 * through JUnitCore and turns the result into the exit code.
 */
package com.qualetor.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as the phone's launcher does, from the manifest's launcher
 * activity, and prints each screen that shows with its visible texts. Not a test: the README's
 * start command runs main().
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // After the failure traces are printed, the exit code is 0 only when the test passed and 1
        // otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first matching activity is used; found.get(0) throws IndexOutOfBoundsException when
        // none declares the launcher category.
        Intent next = launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
        // The walk stops after three screens, or sooner when a screen starts no activity.
        for (int screen = 0; next != null && screen < 3; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // This advances the paused looper's clock by six seconds, running posted tasks and any
            // delayed ones that fall due within that time.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // This takes the earliest started intent not yet consumed, or null when there is none,
            // which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth-first, so a parent's text prints before its children's.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
