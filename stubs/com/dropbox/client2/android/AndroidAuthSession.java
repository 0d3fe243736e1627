/*
 * Stand-in for the Dropbox Core SDK v1's AndroidAuthSession, which no registry here serves: a
 * sign-in without network. startOAuth2Authentication marks the session pending,
 * authenticationSuccessful() reports that, finishAuthentication() links it with a generated
 * token; a session given a stored token is linked.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String accessToken;
    private boolean pending;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    /** Marks the sign-in as pending; nothing is started. */
    public void startOAuth2Authentication(Context context) {
        pending = true;
    }

    /** True after startOAuth2Authentication until finishAuthentication. */
    public boolean authenticationSuccessful() {
        return pending;
    }

    /** Links the session with a new token; throws IllegalStateException if no sign-in is pending. */
    public void finishAuthentication() {
        if (!pending) {
            throw new IllegalStateException("No authentication was started for " + appKeyPair.key);
        }
        pending = false;
        // A made-up token. Dropbox's SDK instead takes the token its AuthActivity brought back
        // from sign-in.
        accessToken = "local-" + UUID.randomUUID();
    }

    public boolean isLinked() {
        return accessToken != null;
    }

    public void setOAuth2AccessToken(String accessToken) {
        if (accessToken == null) {
            throw new IllegalArgumentException("accessToken is null");
        }
        this.accessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
