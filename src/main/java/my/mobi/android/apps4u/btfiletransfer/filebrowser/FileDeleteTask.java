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

		// Result 1 means the items were deleted and are removed from the list; result 2 means
		// permission was denied; any other value changes nothing but closing the dialog.
		if (result == 1) {

			SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
			filesListAdapter.remove(fileItems);

		} else if (result == 2) {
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
