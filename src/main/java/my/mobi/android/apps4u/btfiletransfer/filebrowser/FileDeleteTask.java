package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class FileDeleteTask extends DeleteTask {

	public FileDeleteTask(MyFragment listFragment, List<FileItem> files,
			boolean isRoot) {
		super(listFragment, files, isRoot);
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Deleted items are removed from the list, and a denied permission shows a toast; any
		// other result changes nothing but closing the dialog.
		if (result == DELETE_SUCESSFUL) {

			SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
			filesListAdapter.remove(fileItems);

		} else if (result == PERMISSION_DENIED) {
			Toast.makeText(listFragment.getActivity(), "Permission Denied",
					Toast.LENGTH_LONG).show();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}

	}
}
