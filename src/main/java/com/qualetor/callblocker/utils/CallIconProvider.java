/*
 * Caches themed drawable resource IDs for call-log type icons and two floating-window logos, and
 * hands them out from a lazily built singleton. All IDs are resolved once, in the private
 * constructor, from the application's theme. getDrawableForType maps a call type to one cached ID
 * and loads it with the caller's context. The IDs stay fixed for the life of an instance, so a
 * theme change shows only after clearInstance and the next getInstance.
 */
package com.qualetor.callblocker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;

import theme.ThemeUtils;

/**
 * Singleton provider that manages call type icons with theme support.
 * Loads themed drawable resources on each initialization.
 */
public class CallIconProvider {

    private static CallIconProvider instance = null;

    /**
     * Each field holds the ID returned by ThemeUtils.getThemeResource for a theme attribute, with
     * the named drawable passed as the fallback.
     */
    private int iconNotAnswered = 0;
    private int iconOutgoing = 0;
    private int iconIncoming = 0;
    private int iconType1000 = 0;
    private int iconType1001 = 0;

    /**
     * The floating-window logos are exposed only as raw resource IDs through the getters below;
     * callers load the drawables themselves.
     */
    private int floatingIcon = 0;
    private int floatingIconAlt = 0;

    private CallIconProvider() {
        // Every lookup uses the application object as context, so the IDs reflect the application
        // theme, not any activity theme.
        iconNotAnswered = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.call_type_not_answered_drawable,
                R.drawable.call_type_not_answered);
        iconOutgoing = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.call_type_outgoing_drawable,
                R.drawable.call_type_outgoing);
        iconIncoming = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.call_type_incoming_drawable,
                R.drawable.call_type_incoming);
        iconType1000 = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.call_type_contact_drawable,
                R.drawable.call_type_contact);
        iconType1001 = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.call_type_unknown_drawable,
                R.drawable.call_type_unknown);
        floatingIcon = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.block_float_logo,
                R.drawable.xuanfuwindow);
        floatingIconAlt = ThemeUtils.getThemeResource(BlockerApplication.getInstance(),
                R.attr.block_float_logo_red,
                R.drawable.xuanfu_red);
    }

    public static synchronized CallIconProvider getInstance() {
        if (instance == null) {
            instance = new CallIconProvider();
        }
        return instance;
    }

    /**
     * Mapping: 3 (missed) is not answered, 2 outgoing, 1000 contact, 1001 unknown. Types 0, 1, 5, 9
     * and any unmapped value get the incoming icon. A null context returns null.
     */
    public Drawable getDrawableForType(Context context, int callType) {
        if (context != null) {
            // For example, callType 3 returns the not-answered icon and 1001 the unknown icon,
            // while an unlisted value such as 7 falls past the switch to the incoming icon. The
            // explicit cases for 0, 1, 5 and 9 give the same result as that fallback.
            switch (callType) {
                case CallLog.Calls.MISSED_TYPE:
                    return ContextCompat.getDrawable(context, iconNotAnswered);
                case CallLog.Calls.OUTGOING_TYPE:
                    return ContextCompat.getDrawable(context, iconOutgoing);
                case 0:
                    return ContextCompat.getDrawable(context, iconIncoming);
                case CallLog.Calls.INCOMING_TYPE:
                    return ContextCompat.getDrawable(context, iconIncoming);
                case CallLog.Calls.REJECTED_TYPE:
                    return ContextCompat.getDrawable(context, iconIncoming);
                case 1000:
                    return ContextCompat.getDrawable(context, iconType1000);
                case 1001:
                    return ContextCompat.getDrawable(context, iconType1001);
                case 9:
                    return ContextCompat.getDrawable(context, iconIncoming);
            }
            return ContextCompat.getDrawable(context, iconIncoming);
        }
        return null;
    }

    /**
     * Resets the singleton so themes are re-evaluated on next access
     */
    public static void clearInstance() {
        // Instances already held by callers keep their old IDs; only the next getInstance builds a
        // fresh one.
        instance = null;
    }


    public int getFloatingIcon() {
        return floatingIcon;
    }

    public int getFloatingIconAlt() {
        return floatingIconAlt;
    }

}
