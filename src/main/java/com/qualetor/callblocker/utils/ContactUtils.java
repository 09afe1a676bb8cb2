package com.qualetor.callblocker.utils;

import android.content.Context;
import android.text.TextUtils;

import calllog.CallLogHelper;

public class ContactUtils {

    /** True when the number belongs to a contact on the phone. */
    public static boolean isContact(Context context, String number) {
        return !TextUtils.isEmpty(CallLogHelper.lookupContactName(context, number));
    }
}
