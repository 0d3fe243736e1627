package my.mobi.android.apps4u.btfiletransfer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: delete confirmation, root explorer, all apps and hidden files.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
