package my.mobi.android.apps4u.btfiletransfer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveSearchFragment;

/**
 * Hosts the Drive title search, on the Drive that GDriveActivity handed to the application.
 */
public class GDriveSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdrive);
        getSupportActionBar().setIcon(R.drawable.gdrive);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gdrive_container, new GDriveSearchFragment()).commit();
        }
    }
}
