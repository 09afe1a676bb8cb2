/*
 * Stand-in for Google's User Messaging Platform (the ad consent service). No consent form is
 * required here, so ads may be requested; the ad stand-in never fills them.
 */
package com.google.android.ump;

public class ConsentInformation {
    public boolean canRequestAds() {
        return true;
    }
}
