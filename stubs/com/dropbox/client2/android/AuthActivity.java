/*
 * Stand-in for the Dropbox Core SDK v1's AuthActivity, which no registry here serves: an empty
 * activity, declared in the manifest for the scheme db-<app key> because DropboxActivity checks
 * that some activity handles it. Sign-in itself happens in AndroidAuthSession.
 */
package com.dropbox.client2.android;

import android.app.Activity;

public class AuthActivity extends Activity {
}
