/*
 * Runs the inherited delete and, when it reports back through onPostExecute, removes the deleted
 * items from the fragment's adapter or shows a permission toast, then closes any progress dialog
 * still showing.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class MusicDeleteFileTask extends DeleteTask {

	public MusicDeleteFileTask(MyFragment fragment, List<FileItem> files, boolean rootEnabled) {
		super(fragment, files, rootEnabled);
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Any other result code leaves the list as it is and shows no message.
		if (result == DELETE_SUCESSFUL) {
			SearchBaseAdapter musicListAdapter = listFragment.getAdapter();
			musicListAdapter.remove(fileItems);
		} else if (result == PERMISSION_DENIED) {
			Toast.makeText(listFragment.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
		}
		// An exception from dismiss is printed and swallowed so it cannot escape onPostExecute.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
