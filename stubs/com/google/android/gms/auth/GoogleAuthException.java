/*
 * Stand-in for play-services-auth's GoogleAuthException (Google sign-in, not served here): the
 * checked error GoogleAuthUtil.getToken throws, which google-api-client-android's
 * GoogleAccountCredential wraps in a GoogleAuthIOException.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
