/*
 * Handles a finished DeleteTask batch on the UI thread. Success removes every requested item from
 * the fragment's adapter, and PERMISSION_DENIED shows a toast. Any other code, such as 4, shows
 * nothing.
 */
package my.mobi.android.apps4u.fileutils.search;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;

import org.apache.commons.io.FileItem;

public class SearchDeleteFileTask extends DeleteTask {

	public SearchDeleteFileTask(MyFragment listFragment, List<FileItem> fileItems, boolean rootEnabled) {
		super(listFragment, fileItems, rootEnabled);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Integer result) {
		if (result == DELETE_SUCESSFUL) {
			SearchBaseAdapter searchAdaptor = listFragment.getAdapter();			
			searchAdaptor.remove(fileItems);
		} else if(result == PERMISSION_DENIED){
			Toast.makeText(listFragment.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
		}
		
		// The dialog is dismissed whatever the result, and a dismiss failure is only printed.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
