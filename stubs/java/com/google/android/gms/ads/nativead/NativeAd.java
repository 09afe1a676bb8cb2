/*
 * Stand-in for the Google Mobile Ads SDK (an ad service): a native ad (none is ever served here).
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
