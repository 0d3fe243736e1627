package my.mobi.android.apps4u.btfiletransfer.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Base of the gallery fragments: they bring the gallery menu (share, download, delete).
 */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.gallery_menu, menu);
	}
}
