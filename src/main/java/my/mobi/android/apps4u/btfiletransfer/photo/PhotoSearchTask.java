/*
 * Runs the shared SearchTask search for images, then wraps the files it found in an adapter that
 * suits the host fragment. A ListFragment gets a PhotoListAdapter; any other host gets a
 * PhotoGridAdapter on its grid.
 */
package my.mobi.android.apps4u.btfiletransfer.photo;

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

public class PhotoSearchTask extends SearchTask{


	
	public PhotoSearchTask(MyFragment listFragment,
			List<File> searchDirectories, ImageLoader imageLoader,
			boolean showHidden, FilenameFilter fileExtnFilter, int order) {
		super(listFragment, searchDirectories, imageLoader, showHidden, fileExtnFilter, order);		
	}
	
	
	@Override
		protected void onPostExecute(List<FileItem> fileItems) {
			// The results of a cancelled search are dropped, so a destroyed fragment gets no
			// adapter.
			if(!isCancelled())
			{
				SearchBaseAdapter adapter;
				if(listFragment instanceof ListFragment)
				{
					adapter = new PhotoListAdapter(listFragment.getActivity(),
							imageLoader, fileItems,order);
					((ListFragment) listFragment).setListAdapter(adapter);
				}
				else
				{
					// Any host that is not a ListFragment is cast to GridFragment, so other
					// MyFragment types would throw ClassCastException.
					adapter = new PhotoGridAdapter(listFragment.getActivity(),
							imageLoader, fileItems,order);
					((GridFragment) listFragment).setGridAdapter(adapter);
				}
				adapter.notifyDataSetChanged();				
			}
		}
}
