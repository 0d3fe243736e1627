/*
 * Finishes a video deletion on the UI thread. On success it drops the deleted items from the
 * fragment's adapter, and on a permission failure it shows a long toast. Either way it closes any
 * progress dialog still showing.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class VideoDeleteFileTask extends DeleteTask {

    public VideoDeleteFileTask(MyFragment listFragment,
	    List<FileItem> fileItems, boolean rootEnabled) {
	super(listFragment, fileItems, rootEnabled);
    }


    @Override
    protected void onPostExecute(Integer result) {
	if (result == DELETE_SUCESSFUL) {
	    SearchBaseAdapter videoListAdapter = listFragment.getAdapter();
	    videoListAdapter.remove(fileItems);

	} else if (result == PERMISSION_DENIED) {
	    Toast.makeText(listFragment.getActivity(),
		    "Permission Denied", Toast.LENGTH_LONG)
		    .show();
	}
	
	// Dismissal can throw once the hosting window is gone, so it is guarded and the error is only
	// printed.
	if (progressDialog != null && progressDialog.isShowing()) {
	    try {
		progressDialog.dismiss();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}	
    }
}
