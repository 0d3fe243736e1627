/*
 * Stand-in for play-services-auth's GoogleAuthUtil (Google sign-in, not served here): hands out
 * OAuth2 access tokens for the Google accounts ("com.google") held by the AccountManager. A token
 * is made from the account name, the scope and a count that invalidateToken raises, so no server
 * is asked; an account the AccountManager does not hold gets a GoogleAuthException.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final String TOKEN_PREFIX = "ya29.";

    /** How many times the tokens of each account have been invalidated. */
    private static final Map<String, Integer> generations = new HashMap<String, Integer>();

    private GoogleAuthUtil() {
    }

    /**
     * Returns an access token of the Google account named accountName for scope (e.g.
     * "oauth2:https://www.googleapis.com/auth/drive").
     *
     * @throws GoogleAuthException if the AccountManager holds no Google account of that name
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Unlike the library's version, this one works on the main thread and never throws
        // UserRecoverableAuthException, because it never asks for consent.
        if (accountName == null || !hasAccount(context, accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || scope.length() == 0) {
            throw new GoogleAuthException("BadScope");
        }
        synchronized (generations) {
            Integer generation = generations.get(accountName);
            return TOKEN_PREFIX + encode(accountName) + "." + (generation == null ? 0 : generation)
                    + "." + Integer.toHexString(scope.hashCode());
        }
    }

    /** Makes token unusable: the next getToken for its account returns a different one. */
    public static void invalidateToken(Context context, String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return;
        }
        String[] parts = token.substring(TOKEN_PREFIX.length()).split("\\.");
        if (parts.length != 3) {
            return;
        }
        String accountName;
        try {
            accountName = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return;
        }
        synchronized (generations) {
            Integer generation = generations.get(accountName);
            int current = generation == null ? 0 : generation;
            if (String.valueOf(current).equals(parts[1])) {
                generations.put(accountName, current + 1);
            }
        }
    }

    private static boolean hasAccount(Context context, String accountName) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equals(accountName)) {
                return true;
            }
        }
        return false;
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
