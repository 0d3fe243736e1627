package my.mobi.android.apps4u.btfiletransfer;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.SearchView;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

/**
 * Base of the category screens: reads the "view_mode" preference, and lets a search box filter by
 * name the list or grid of the fragment in the container.
 */
public class FileTransferActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener {

	/**
	 * True while the grid is shown.
	 */
	protected boolean mainView = false;
	protected SearchView mSearchView;
	protected SharedPreferences preferences;
	protected String viewMode;
	protected String defaultView = "list_view";
	private int containerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		viewMode = preferences.getString("view_mode", defaultView);
	}

	protected void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	/**
	 * Sets up mSearchView to filter the fragment in the container.
	 * 
	 * @param queryText hint shown in the empty search field
	 */
	protected void setupSearchView(String queryText) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setIconified(false);
		mSearchView.setQueryHint(queryText);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.clearFocus();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return onQueryTextChange(query);
	}

	/**
	 * A non-empty query filters the adapter by name; an empty one shows every item again.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		MyFragment fragment = (MyFragment) getSupportFragmentManager()
				.findFragmentById(containerId);
		SearchBaseAdapter adapter = fragment.getAdapter();
		if (adapter != null && query != null) {
			if (query.length() >= 1) {
				adapter.getFilter().filter(query);
			} else {
				adapter.reloadToMasterList();
				adapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Other items go on to the fragments.
		return super.onOptionsItemSelected(item);
	}
}
