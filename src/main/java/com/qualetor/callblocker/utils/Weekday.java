/*
 * Each constant holds a string resource, listed Sunday first, so ordinal 0 is Sunday.
 */
package com.qualetor.callblocker.utils;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;

/** A day of the week, named in the app's language. */
public enum Weekday {
    SUNDAY(R.string.sunday), MONDAY(R.string.monday), TUESDAY(R.string.tuesday),
    WEDNESDAY(R.string.wednesday), THURSDAY(R.string.thursday), FRIDAY(R.string.friday),
    SATURDAY(R.string.saturday);

    private final int nameRes;

    Weekday(int nameRes) {
        this.nameRes = nameRes;
    }

    /**
     * The name is looked up on every call through the language context, so it follows a language
     * change.
     */
    public String getDisplayName() {
        return BlockerApplication.getInstance().languageContext.getString(nameRes);
    }
}
