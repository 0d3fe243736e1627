/*
 * Runs the shared SearchTask file search and, when it finishes without being cancelled, puts the
 * found FileItems in an ApkFilesListAdapter. That adapter uses the task's image loader and sort
 * order, and it is set as the fragment's list adapter.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.support.v4.app.ListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.search.SearchTask;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ApkFilesSearchTask extends SearchTask {


	public ApkFilesSearchTask(MyFragment listFragment,
			List<File> searchDirectories, ImageLoader imageLoader,
			boolean showHidden, FilenameFilter fileExtnFilter, int order) {

		super(listFragment, searchDirectories, imageLoader, showHidden,
				fileExtnFilter, order);

	}

	@Override
    protected void onPostExecute(List<FileItem> list) {

		// A cancelled task drops its result, so nothing is attached to a fragment that is being
		// destroyed.
		if (!isCancelled()) {
			SearchBaseAdapter searchAdapter = null;
			if (listFragment instanceof ListFragment) {

				searchAdapter = new ApkFilesListAdapter(
						listFragment.getActivity(), imageLoader, list, order);
				((ListFragment) listFragment).setListAdapter(searchAdapter);
			} else {
					searchAdapter = new ApkFilesListAdapter(
						listFragment.getActivity(), imageLoader, list, order);
				((ListFragment) listFragment).setListAdapter(searchAdapter);
			}

			// Tells the list to redraw from the newly set adapter's data.
			searchAdapter.notifyDataSetChanged();

		}
	}

}
