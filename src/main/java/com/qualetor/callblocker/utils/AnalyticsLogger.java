/*
 * Wraps FirebaseAnalytics behind one lazily created logger. getInstance builds that logger from
 * the application object, and logEvent asks getAnalytics for the Firebase instance, which is
 * fetched on first use and then cached. If the fetch throws, the field stays null, the event is
 * dropped without error, and the next logEvent tries the fetch again.
 */
package com.qualetor.callblocker.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualetor.callblocker.BlockerApplication;

/**
 * Wrapper for Firebase Analytics that provides convenient logging methods.
 * Lazily initializes the FirebaseAnalytics instance.
 */
public class AnalyticsLogger
{
    private FirebaseAnalytics analytics;

    private final Context appContext;

    private static AnalyticsLogger instance;

    public AnalyticsLogger(Context context)
    {
        this.appContext = context;
    }

    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            try {
                analytics = FirebaseAnalytics.getInstance(appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return analytics;
    }

    public static AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger(BlockerApplication.getInstance());
        }
        return instance;
    }

    /** Does nothing while FirebaseAnalytics cannot be obtained. */
    public void logEvent(String eventName){
        FirebaseAnalytics firebaseAnalytics = getAnalytics();
        if (firebaseAnalytics != null) {
            // Events are sent with a null parameter bundle, so only the event name is recorded.
            firebaseAnalytics.logEvent(eventName, null);
        }
    }
}
