/*
 * Stand-in for FirebaseUI Auth's sign-in screen (a sign-in service that can't be reached here). It
 * asks nothing: it answers at once with the FirebaseAuth stand-in's current user, if there is one.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {
    /** The action the sign-in intent carries; the app's manifest declares this screen for it. */
    public static final String ACTION = "com.firebase.ui.auth.SIGN_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(FirebaseAuth.getInstance().getCurrentUser() != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
