/*
 * Finishes a photo delete on the UI thread. It takes the result code from the inherited background
 * work, updates the fragment's adapter or warns the user, and then closes the progress dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.photo;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class PhotoDeleteFileTask extends DeleteTask{

	public PhotoDeleteFileTask(MyFragment listFragment, List<FileItem> fileItems, boolean rootEnabled) {
		super(listFragment, fileItems, rootEnabled);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// On success, the items given at construction are removed from the adapter that the
		// fragment returns from getAdapter.
		if(result == DELETE_SUCESSFUL){
			SearchBaseAdapter photoListAdapter = listFragment.getAdapter();
			photoListAdapter.remove(fileItems);
		}else if(result == PERMISSION_DENIED){
			Toast.makeText(listFragment.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
		}
		
		// Any other result code only closes the dialog. Dismiss is wrapped because it can throw if
		// the hosting window is already gone.
		if(progressDialog != null && progressDialog.isShowing()){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
}
