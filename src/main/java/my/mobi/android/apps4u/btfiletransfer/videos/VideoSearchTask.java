/*
 * Uses SearchTask for the video search and changes only how the found files are shown. If the task
 * was not cancelled, onPostExecute wraps the files in a VideoListAdapter for a ListFragment host
 * or a VideoGridAdapter otherwise, installs that adapter and refreshes it.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.support.v4.app.ListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.search.SearchTask;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class VideoSearchTask extends SearchTask {

	public VideoSearchTask(MyFragment f, List<File> seachDirectories,
			ImageLoader imageLoader, boolean showHidden,
			FilenameFilter fileExtnFilter, int order) {
		super(f, seachDirectories, imageLoader, showHidden, fileExtnFilter, order);
	}

	@Override
	protected void onPostExecute(List<FileItem> fileItems) {
		if (!isCancelled()) {
			SearchBaseAdapter adapter = null;
			// Any host that is not a ListFragment is cast to GridFragment, so the fragment passed
			// in must be one of the two.
			if (this.listFragment instanceof ListFragment) {
				adapter = new VideoListAdapter(
						listFragment.getActivity(),
						imageLoader, fileItems, order);
				((ListFragment) this.listFragment).setListAdapter(adapter);
			} else {
				adapter = new VideoGridAdapter(
						listFragment.getActivity(),
						imageLoader, fileItems, order);
				((GridFragment) this.listFragment).setGridAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}

	}

}
