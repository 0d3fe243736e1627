/*
 * Shows the installed-apps screen, hosting either a list or a grid fragment in the apps container
 * according to the "view_mode" preference. onCreate reads that preference, loads a banner ad and
 * adds the first fragment. The options menu's view action flips mainView, saves the new mode and
 * swaps the fragment. In list mode the SearchView is wired to this activity, whose query callbacks
 * filter the list adapter and hide or show the list header; in grid mode the search view is
 * hidden. The menu also opens the system Bluetooth settings and closes the screen on Up.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SearchView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import my.mobi.android.apps4u.btfiletransfer.applist.AppGridFragment;
import my.mobi.android.apps4u.btfiletransfer.applist.AppListAdaptor;
import my.mobi.android.apps4u.btfiletransfer.applist.AppListFragment;
import my.mobi.android.apps4u.fileutils.applist.MyAppsFragment;

public class AppsListActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener{

	/**
	 * True while the grid view is showing. It is set from the preference in onCreateOptionsMenu
	 * and flipped by the view action, which uses it to pick the other mode.
	 */
	protected boolean mainView = false;
	protected SearchView mSearchView;
	private SharedPreferences preferences;
	private String viewMode;
	/**
	 * Fallback for "view_mode" when nothing is saved, so a first launch opens the list.
	 */
	private String defaultView =  "list_view";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);

		// Ad loading is wrapped so that any failure, even an Error, is only printed and the rest
		// of the screen is still set up.
		try {
			// Look up the AdView as a resource and load a request.
			AdView mAdView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("AA27FC2B6099F77BD09A06D63C524EEF")
					.addTestDevice("675697A0AF3C7FB2D2DEC2604BA7E7E4")
					.addTestDevice("8AE72B6C79F77C7920A4F168BD6E1C8D")
					.addTestDevice("0F4F4F364D3E2E09435D3081C9E8246F")
					.addTestDevice("0AC32E63EA27B4DA75A9856CAFCE44B9")
					.addTestDevice("1FDBB73CDEFB33663720814C970DBC07").build();
			mAdView.loadAd(adRequest);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		mSearchView = (SearchView) findViewById(R.id.search_view);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.apps);
		actionBar.setTitle("Apps");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_apps));

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		viewMode = preferences.getString("view_mode", defaultView);

		Fragment frag;
		// Only "list_view", in any letter case, picks the list; every other saved value, such as
		// "grid_view", falls to the grid.
		if(viewMode.equalsIgnoreCase("list_view")){
			frag = new AppListFragment();
			setupSearchView("Search Apps");
			findViewById(R.id.apps_container).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_card));
		}
		else{
			mSearchView.setVisibility(View.GONE);
			frag = new AppGridFragment();

		}

		// On recreation the fragment manager restores the earlier fragment, so a new one is added
		// only on the first creation; the search box above is set up on every creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.apps_container,
							frag).commit();
		}
	}

	/**
	 * This is a method for creating our searchable view.
	 * 
	 * @param queryText hint shown in the empty search field
	 */
	protected void setupSearchView(String queryText) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		// The view is iconified by default but expanded at once, so the field shows open with its
		// hint. clearFocus then keeps it from taking focus on start.
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setIconified(false);
		mSearchView.setQueryHint(queryText);
		// Registering this activity routes typing and submits to the two callbacks below.
		mSearchView.setOnQueryTextListener(this);
		mSearchView.clearFocus();
	}

	/**
	 * onQueryTextSubmit method of our searchView listener.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Null or empty submits do nothing. Only an AppListAdaptor is filtered, so in grid mode a
		// submit leaves the adapter untouched.
		if (query != null && query.length() >= 1) {
			MyAppsFragment currentFragment = (MyAppsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.apps_container);
			BaseAdapter currentAdapter = currentFragment.getAdapter();
			if(currentAdapter instanceof AppListAdaptor){
				AppListAdaptor appListAdaptor = (AppListAdaptor) currentAdapter;
				appListAdaptor.getFilter().filter(query);
				AppListFragment appFrag = (AppListFragment)currentFragment;
				appFrag.hideHeader();
			}
			
		}
		// Returning false leaves the SearchView to perform its default submit action.
		return false;
	}

	/**
	 * onQueryTextChange method in our search-view listener.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		AppListFragment appListFrag = (AppListFragment)getSupportFragmentManager()
				.findFragmentById(R.id.apps_container);
		AppListAdaptor appListAdaptor = (AppListAdaptor)appListFrag.getAdapter();
		// A non-empty query, such as "ma", filters the adapter and hides the header. Clearing the
		// field to "" restores the full list and shows the header again. A null query changes
		// nothing.
		if (query != null && query.length() >= 1) {
			
			if(appListAdaptor != null){
				appListAdaptor.getFilter().filter(query);
				appListFrag.hideHeader();
			}
		} else if(query != null && query.length() == 0){
			if(appListAdaptor != null){
				// The master list is restored before notifyDataSetChanged so that the redraw shows
				// every app again.
				appListAdaptor.reloadToMasterList();
				appListAdaptor.notifyDataSetChanged();
				appListFrag.showHeader();
			}
			
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apps_option_menu, menu);

		try {
			MenuItem actionView = menu.findItem(R.id.action_view);
			if (actionView != null) {
				// The preference is re-read so that the icon and mainView match the saved mode
				// whenever the menu is built.
				viewMode = preferences.getString("view_mode", defaultView);
				if (viewMode.equalsIgnoreCase("list_view")) {
					mainView = false;
					actionView.setIcon(R.drawable.ic_action_view_as_list);
					// setBackground needs API 16 (Jelly Bean); older versions fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		                  findViewById(R.id.apps_container).setBackground(getResources().getDrawable(R.drawable.background_card));
		               else
		            	   findViewById(R.id.apps_container).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_card));
				} else {
					mainView = true;
					actionView.setIcon(R.drawable.ic_action_view_as_grid);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_view:
			Fragment nextFrag;
			if (mainView) {
				item.setIcon(R.drawable.ic_action_view_as_list);
				mainView = false;
				// The new mode is committed synchronously before the fragment swap, so the next
				// onCreate or menu build reads it.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("view_mode", "list_view");
				editor.commit();
				nextFrag = new AppListFragment();
				// The search view is set up again and made visible, since grid mode hid it.
				setupSearchView("Search Apps");
				mSearchView.setVisibility(View.VISIBLE);
			} else {
				item.setIcon(R.drawable.ic_action_view_as_grid);
				mainView = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("view_mode", "grid_view");
				editor.commit();
				mSearchView.setVisibility(View.GONE);
				nextFrag = new AppGridFragment();
			}
			// replace removes the current fragment from the container, so only the newly chosen
			// view is shown.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.apps_container, nextFrag).commit();

			break;
		case R.id.action_bluetooth_admin:
			Intent bluetoothIntent = new Intent();
			bluetoothIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(bluetoothIntent);
			break;
		case android.R.id.home:
			this.finish();
			break;
		default:
			// Unhandled items go to the superclass; handled ones return true below.
			return super.onOptionsItemSelected(item);
		}

		return true;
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
