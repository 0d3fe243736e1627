/*
 * Gives other code a fragment's host activity and its list adapter.
 */
package my.mobi.android.apps4u.fileutils.applist;

import android.app.Activity;
import android.widget.BaseAdapter;

public interface MyAppsFragment {
	Activity getActivity();
	BaseAdapter getAdapter();
}
