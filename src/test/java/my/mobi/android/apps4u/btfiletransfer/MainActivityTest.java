/*
 * Tests MainActivity's launch and menu actions under Robolectric: the EULA gate stored in the eula
 * preferences, the left pane on phone and tablet layouts, settings, renaming the Bluetooth adapter
 * and the credits dialog. start() and leftPane() are shared with GDriveTest, which reaches the
 * Drive screen through MainActivity. Tests that build the activity without start() see the EULA,
 * because each test begins with empty preferences.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import my.mobi.android.apps4u.btfiletransfer.fragments.LeftPaneFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Accepts the EULA, then starts MainActivity as the launcher does. */
    public static MainActivity start() {
        // Setting the flag first keeps the EULA dialog from appearing over the activity.
        acceptEula();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void acceptEula() {
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE)
                .edit().putBoolean("eula.accepted", true).commit();
    }

    public static ListView leftPane(MainActivity activity) {
        LeftPaneFragment fragment = (LeftPaneFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.left_pane_container);
        return fragment.getListView();
    }

    @Test
    public void startsWithTheLeftPaneOnAPhone() {
        MainActivity activity = start();
        // The default qualifiers select the phone layout, which has no two-pane container.
        assertNull(activity.findViewById(R.id.twopaneLayout));
        ListView list = leftPane(activity);
        assertEquals(11, list.getAdapter().getCount());
        // getChildAt works because setup() has already laid out the list; row 1 is labelled Files.
        assertEquals("Files", ((TextView) list.getChildAt(1).findViewById(R.id.left_pane_name)).getText());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void startsWithTwoPanesOnATablet() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.twopaneLayout));
        // In the tablet layout, row 1 starts out checked.
        assertTrue(leftPane(activity).isItemChecked(1));
    }

    @Test
    public void eulaShowsOnceAndIsAccepted() {
        // Built without acceptEula, so the EULA dialog is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertTrue(shadowOf(eula).getMessage().toString().contains("License agreement"));
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // Clearing the recorded dialogs lets the second launch show that no EULA appears once it
        // has been accepted.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheEulaClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Read with a default of false, so this passes only if refusing never stored an accepted
        // flag.
        assertFalse(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
    }

    @Test
    public void settingsAreWrittenAndReadBack() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Checking each box persists it straight to the default preferences, which are read back
        // below without any explicit save.
        for (String key : new String[] {"delete_confirmation", "root_explorer", "show_all_apps", "show_hidden"}) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean("show_hidden", false));
        assertTrue(preferences.getBoolean("delete_confirmation", false));
    }

    @Test
    public void bluetoothNameIsSetAndAnEmptyNameRefused() {
        MainActivity activity = start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.setName("old name");
        shadowOf(activity).clickMenuItem(R.id.action_bluetooth_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.InputEditText);
        assertEquals("old name", name.getText().toString());
        // An empty name is refused with a toast and leaves the adapter's name unchanged.
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("old name", adapter.getName());
        assertEquals("Empty Bluetooth Name", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_bluetooth_name);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.InputEditText)).setText("my phone");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("my phone", adapter.getName());
    }

    @Test
    public void creditsAreShown() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_credits);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only one expected credit is checked in the dialog's message.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Picasso"));
    }
}
