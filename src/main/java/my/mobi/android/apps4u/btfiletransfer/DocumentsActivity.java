/*
 * Shows the documents screen, reusing FileTransferActivity's fields and search setup. onCreate
 * loads a banner ad, hands the docs container id to the superclass and adds a list or grid
 * documents fragment chosen by viewMode. Each new fragment gets the intent's "STORAGE_PATHS" list
 * and its "show_hidden" flag, false if absent, as arguments. The view menu action flips mainView,
 * saves "view_mode" and replaces the fragment with one in the other mode, built from the same
 * intent extras.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import my.mobi.android.apps4u.btfiletransfer.documents.DocsGridFragment;
import my.mobi.android.apps4u.btfiletransfer.documents.DocsListFragment;

public class DocumentsActivity extends FileTransferActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docs);
		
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
		
		setContainerId(R.id.docs_container);
		mSearchView = (SearchView) findViewById(R.id.search_view);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.docu);
		actionBar.setTitle("Documents");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_docs));

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the earlier fragment with its arguments.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			ArrayList<String> storagePaths = getIntent()
					.getStringArrayListExtra("STORAGE_PATHS");
			args.putStringArrayList("STORAGE_PATHS", storagePaths);
			args.putBoolean("show_hidden", getIntent().getBooleanExtra(
					"show_hidden", false));
			Fragment frag;
			// Here too only "list_view", in any letter case, selects the list fragment; any other
			// value selects the grid.
			if (viewMode.equalsIgnoreCase("list_view")) {
				frag = new DocsListFragment();
			} else {
				frag = new DocsGridFragment();

			}

			frag.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.docs_container, frag).commit();
		}
		
		// This runs on every creation, unlike the fragment add above, so the search view is
		// configured after recreation too.
		setupSearchView("Search Documents");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.docs_option_menu, menu);

		try {
			MenuItem actionView = menu.findItem(R.id.action_view);
			if (actionView != null) {
				// Re-reading the preference keeps mainView and the icon in line with the saved
				// mode; true means the grid is showing.
				viewMode = preferences.getString("view_mode", defaultView);
				if (viewMode.equalsIgnoreCase("list_view")) {
					mainView = false;
					actionView.setIcon(R.drawable.ic_action_view_as_list);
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
			// The arguments are rebuilt from the intent so the new fragment gets the same storage
			// paths and hidden-file setting as the first one.
			Bundle args = new Bundle();
			ArrayList<String> storagePaths = getIntent()
					.getStringArrayListExtra("STORAGE_PATHS");
			args.putStringArrayList("STORAGE_PATHS", storagePaths);
			args.putBoolean("show_hidden", getIntent().getBooleanExtra(
					"show_hidden", false));
			if (mainView) {
				item.setIcon(R.drawable.ic_action_view_as_list);
				mainView = false;
				SharedPreferences.Editor editor = preferences.edit();
				// The mode is committed before the swap so a later onCreate opens in the chosen
				// mode. Unlike the apps screen, the search view is left as it is in both modes.
				editor.putString("view_mode", "list_view");
				editor.commit();
				nextFrag = new DocsListFragment();
			} else {
				item.setIcon(R.drawable.ic_action_view_as_grid);
				mainView = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("view_mode", "grid_view");
				editor.commit();
				nextFrag = new DocsGridFragment();
			}
			nextFrag.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.docs_container, nextFrag).commit();

			break;

		default:
			// Every other item is left to the superclass.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
