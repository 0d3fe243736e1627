/*
 * Completes a deletion run for the zip files screen: a successful result removes the deleted items
 * from the fragment's adapter, a permission-denied result shows a toast, and any other result
 * changes nothing on screen. In every case a progress dialog that is still showing is then closed.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ZipFilesDeleteFileTask extends DeleteTask {

	public ZipFilesDeleteFileTask(MyFragment listFragment,
			List<FileItem> fileItems, boolean rootEnabled) {
		super(listFragment, fileItems, rootEnabled);
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (result == DELETE_SUCESSFUL) {
			SearchBaseAdapter zipFilesListAdapter = listFragment
					.getAdapter();
			zipFilesListAdapter.remove(fileItems);
		} else if (result == PERMISSION_DENIED) {
			Toast.makeText(listFragment.getActivity(), "Permission Denied",
					Toast.LENGTH_LONG).show();
		}

		// Errors from dismiss are printed and swallowed so they cannot escape onPostExecute.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
