/*
 * Stand-in for Firebase Authentication (a sign-in service): a TOTP (authenticator app) second
 * factor.
 */
package com.google.firebase.auth;

public class TotpMultiFactorInfo extends MultiFactorInfo {
    public TotpMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp, Object totpInfo) {
        super(uid, displayName, enrollmentTimestamp);
    }
}
