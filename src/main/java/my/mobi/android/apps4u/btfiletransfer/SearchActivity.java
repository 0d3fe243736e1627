package my.mobi.android.apps4u.btfiletransfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import my.mobi.android.apps4u.btfiletransfer.search.SearchFragment;
import my.mobi.android.apps4u.btfiletransfer.search.SearchGridFragment;

/**
 * Search results, started by SearchDialog with the extras queryString and STORAGE_PATHS, which the
 * fragments read from this activity's intent.
 */
public class SearchActivity extends FileTransferActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			Fragment frag;
			if (viewMode.equalsIgnoreCase("list_view")) {
				frag = new SearchFragment();
			} else {
				frag = new SearchGridFragment();
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.search_container, frag).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_option_menu, menu);
		return true;
	}
}
