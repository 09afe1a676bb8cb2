/* Stand-in for the Google Mobile Ads SDK (an ad service): the native mediation adapter type. */
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
