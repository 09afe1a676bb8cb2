/*
 * Stand-in for Firebase Authentication (a sign-in service): a signed-in user, known by phone
 * number.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String phoneNumber;

    public FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
