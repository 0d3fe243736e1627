/*
 * Shows a license text from the app's assets in a dialog until the user accepts it, and remembers
 * the acceptance in a private preferences file. show returns at once when the flag is already set.
 * Otherwise the dialog's buttons decide: accept stores the flag, while refusing or cancelling
 * closes the calling activity. readEula and readCredits load asset text the same way, and both
 * close their reader through closeStream.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class Eula {
    /**
     * Preferences file name, key of the accepted flag, and asset name of the license text.
     */
    private static final String PREFERENCES_EULA = "eula";
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String ASSET_EULA = "EULA";

    /**
     * Shows the EULA until it is accepted; refusing it closes the activity. Returns true once it
     * has been accepted.
     */
    static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
                Activity.MODE_PRIVATE);
        if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.eula_title);
        // The dialog is cancelable, so the back key can dismiss it; the cancel listener treats
        // that as a refusal.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                accept(preferences);
            }
        });
        builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refuse(activity);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                refuse(activity);
            }
        });
        builder.setMessage(readEula(activity));
        builder.create().show();
        // False only means the dialog is now showing. A later accept stores the flag without
        // telling the caller, so the next call to show returns true.
        return false;
    }

    private static void accept(SharedPreferences preferences) {
        // commit writes the flag synchronously.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    private static void refuse(Activity activity) {
        activity.finish();
    }

    private static CharSequence readEula(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // Every line, the last included, gets a newline, so the message keeps its line
                // breaks.
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty message instead of an error.
            return "";
        } finally {
            // Runs on both paths; in stays null if opening the asset failed, and closeStream
            // allows for that.
            closeStream(in);
        }
    }

    /**
     * Same as readEula but for the "CREDITS" asset, and callable from other classes in the
     * package.
     */
    protected static CharSequence readCredits(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("CREDITS")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Skips a null stream and swallows IOException, so closing cannot replace the text already
     * returned.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
