/*
 * Stand-in for play-services-auth's UserRecoverableAuthException (Google sign-in, not served
 * here): a sign-in error the user can mend through the screen its intent starts.
 * google-api-client-android wraps it in a UserRecoverableAuthIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** A copy of the intent that starts the screen where the user mends the error, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
