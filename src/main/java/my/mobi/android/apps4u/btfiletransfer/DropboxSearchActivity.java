package my.mobi.android.apps4u.btfiletransfer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxSearchFragment;

/**
 * Hosts the Dropbox search: the search field is in the fragment's action bar menu.
 */
public class DropboxSearchActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dropbox_search);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.dropbox_search_container, new DropboxSearchFragment()).commit();
		}
	}
}
