/*
 * Shows the APK file list screen. On its first creation it loads a banner ad, styles the action
 * bar, and adds an ApkFilesListFragment to the files container. The "STORAGE_PATHS" list and the
 * "show_hidden" flag from the launching intent are passed on as that fragment's arguments. The
 * options menu either finishes the activity or opens the system Bluetooth settings; any other item
 * goes to the superclass.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import my.mobi.android.apps4u.btfiletransfer.R;

public class ApkFilesActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apk_files);
        // Any failure while finding the ad view or loading the ad is caught and printed, so the
        // rest of the screen setup still runs.
        try {
            // Look up the AdView as a resource and load a request.
            AdView adView = (AdView) this.findViewById(R.id.adView);
            // addTestDevice marks the emulator and each listed device ID to receive test ads
            // instead of live ones.
            final AdRequest adRequestSmartBanner = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("AA27FC2B6099F77BD09A06D63C524EEF")
                    .addTestDevice("675697A0AF3C7FB2D2DEC2604BA7E7E4")
                    .addTestDevice("8AE72B6C79F77C7920A4F168BD6E1C8D")
                    .addTestDevice("0F4F4F364D3E2E09435D3081C9E8246F")
                    .addTestDevice("0AC32E63EA27B4DA75A9856CAFCE44B9")
                    .addTestDevice("1FDBB73CDEFB33663720814C970DBC07")
                    .build();
            adView.loadAd(adRequestSmartBanner);
        }catch (Throwable t) {
            t.printStackTrace();
        }

        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Apk Files");
        actionbar.setIcon(R.drawable.apk);
        actionbar.setDisplayShowTitleEnabled(true);
        // Turning on the up arrow makes tapping it arrive in onOptionsItemSelected as
        // android.R.id.home.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.color.color_apps));
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and adding another here would stack a second
        // list in files_container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            ArrayList<String> storagePaths = getIntent().getStringArrayListExtra("STORAGE_PATHS");
            arguments.putStringArrayList("STORAGE_PATHS", storagePaths);
            // A missing extra defaults to false, so hidden files are left out unless the caller
            // asks for them.
            arguments.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            Fragment fragment = new ApkFilesListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.files_container, fragment)
                    .commit();
        }
	}



        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.apk_files_option_menu, menu);
            // Returning true makes the inflated menu visible.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // consumed starts as true so both handled cases report the event as used; only the
            // default case asks the superclass.
            boolean consumed = true;
            int id = item.getItemId();
            switch(id) {

                case android.R.id.home:
                    // Up simply finishes this activity, which returns to whatever screen started
                    // it.
                    finish();
                    break;
                case R.id.action_bluetooth_admin: {
                    Intent intentOpenBluetoothSettings = new Intent();
                    // ACTION_BLUETOOTH_SETTINGS opens the system screen where Bluetooth can be
                    // switched on and devices paired.
                    intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intentOpenBluetoothSettings);
                }

                break;

                default:
                    consumed = super.onOptionsItemSelected(item);
                    break;
            }
            return consumed;
        }

    @Override
    public void onPause() {
        super.onPause();

    }

	@Override
	protected void onResume() {
		super.onResume();

	}




	@Override
	protected void onDestroy() {
		super.onDestroy();

    }


}
