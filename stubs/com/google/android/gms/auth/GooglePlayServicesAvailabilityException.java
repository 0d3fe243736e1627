/*
 * Stand-in for play-services-auth's GooglePlayServicesAvailabilityException (Google sign-in, not
 * served here): Google Play services is missing or unusable. google-api-client-android wraps it
 * in a GooglePlayServicesAvailabilityIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    /** The status code to pass to GooglePlayServicesUtil.getErrorDialog. */
    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
