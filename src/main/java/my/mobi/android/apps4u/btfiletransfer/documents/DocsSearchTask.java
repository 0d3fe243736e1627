/*
 * Runs the document search through SearchTask and turns its results into the adapter of the
 * fragment that started it. onPostExecute runs on the UI thread and chooses a list or grid adapter
 * according to the fragment's type.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.search.SearchTask;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class DocsSearchTask extends SearchTask {

	public DocsSearchTask(MyFragment listFragment,
			List<File> searchDirectories, ImageLoader imageLoader, boolean showHidden, FilenameFilter fileExtnFilter,int order) {
		super(listFragment, searchDirectories, imageLoader, showHidden, fileExtnFilter, order);
		
		
	}
	
	
	@Override
	protected void onPostExecute(List<FileItem> fileItems) {
		// Results are dropped when the owning fragment cancelled the task, such as from onDestroy.
		if(!this.isCancelled()){
			SearchBaseAdapter adapter;
			// Any support ListFragment gets a DocsListAdapter. Any other MyFragment is cast to
			// GridFragment, so a different implementation would throw ClassCastException.
			if(listFragment instanceof android.support.v4.app.ListFragment){
				adapter = new DocsListAdapter(listFragment.getActivity(), imageLoader, fileItems, order);
				((android.support.v4.app.ListFragment)listFragment).setListAdapter(adapter);
			}else{
				adapter = new DocsGridAdapter(listFragment.getActivity(), imageLoader, fileItems, order);
				((GridFragment)listFragment).setGridAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			
			
		}
		
        	
     }

}
