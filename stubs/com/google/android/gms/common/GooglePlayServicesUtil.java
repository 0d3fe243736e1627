/*
 * Stand-in for play-services-base's GooglePlayServicesUtil (not served here): only the error
 * dialog an activity shows for a GooglePlayServicesAvailabilityException's status code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * A dialog that tells the user what is wrong with Google Play services, or null when
     * errorCode is 0 (success). requestCode is kept for the real API's sake: this dialog starts
     * nothing.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case 0:
                return null;
            case 1:
                message = "Google Play services is missing on this device.";
                break;
            case 2:
                message = "This app needs a newer version of Google Play services.";
                break;
            case 3:
                message = "Google Play services is disabled.";
                break;
            case 9:
                message = "The installed Google Play services is not genuine.";
                break;
            default:
                message = "Google Play services is not available (error " + errorCode + ").";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
