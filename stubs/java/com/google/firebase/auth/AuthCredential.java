/*
 * Stand-in for Firebase Authentication (a sign-in service): a sign-in credential of one provider.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
