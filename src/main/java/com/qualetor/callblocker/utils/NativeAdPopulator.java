package com.qualetor.callblocker.utils;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/** Puts a loaded native ad into its view. */
public class NativeAdPopulator {

    /** Registers the ad with the view that shows it. */
    public static void populate(NativeAd nativeAd, NativeAdView adView, boolean withMedia) {
        adView.setNativeAd(nativeAd);
    }
}
