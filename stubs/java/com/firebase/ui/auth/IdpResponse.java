/* Stand-in for FirebaseUI Auth (a sign-in service): the outcome of its sign-in screen. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    /** The response in the result; the sign-in stand-in's result carries none, so this is null. */
    public static IdpResponse fromResultIntent(Intent data) {
        return null;
    }

    /** The stand-in reports no sign-in errors. */
    public FirebaseUiException getError() {
        return null;
    }
}
