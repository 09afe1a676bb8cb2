package com.qualetor.callblocker.utils;

import com.qualetor.callblocker.BlockerApplication;

/** Starts the ads side of the app: from here on the app-open ad may be requested. */
public class AdSdkInitializer {

    public static void init() {
        BlockerApplication.getInstance().appOpenAdEnabled = true;
    }
}
