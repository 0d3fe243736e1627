/*
 * Lets shared code reach a fragment's host Activity and its search adapter.
 */
package my.mobi.android.apps4u.fileutils;

import android.app.Activity;

import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

public interface MyFragment {
	
	Activity getActivity();
	public SearchBaseAdapter getAdapter();

}
