/*
 * Handles the end of a document delete: a successful result drops the deleted items from the
 * fragment's adapter, a permission failure shows a toast, and any open progress dialog is then
 * dismissed.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class DocsDeleteFileTask extends DeleteTask {
	
	public DocsDeleteFileTask(MyFragment listFragment, List<FileItem> fileItems,
			boolean rootEnabled) {
		super(listFragment, fileItems, rootEnabled);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result == DELETE_SUCESSFUL){
			SearchBaseAdapter docsListAdapter = listFragment.getAdapter();
			docsListAdapter.remove(fileItems);
		}else if(result == PERMISSION_DENIED){
			Toast.makeText(listFragment.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
		}
		// This runs for every result code, and an exception from dismiss is printed rather than
		// thrown.
		if (progressDialog != null && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
