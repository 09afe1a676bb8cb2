/* Stand-in for FirebaseUI Auth (a sign-in service): the outcome of its sign-in screen. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in the result, or null when the user backed out of sign-in. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra("error_code")) return null;
        return new IdpResponse(new FirebaseUiException(data.getIntExtra("error_code", 0)));
    }

    public FirebaseUiException getError() {
        return error;
    }
}
