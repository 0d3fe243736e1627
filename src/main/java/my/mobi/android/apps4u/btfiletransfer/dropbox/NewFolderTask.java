/*
 * Creates a Dropbox folder or an empty file off the UI thread and shows the result in the list.
 * onPreExecute puts up a blocking progress dialog, doInBackground calls the Dropbox API and builds
 * a DropboxFileItem from the returned entry, and onPostExecute either adds that item to the
 * adapter or shows a toast, then removes the dialog. The item is written on the worker thread and
 * read only after doInBackground has returned, so the two never use it at the same time.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.ByteArrayInputStream;

import my.mobi.android.apps4u.btfiletransfer.R;

@SuppressWarnings("unused")
public class NewFolderTask extends AsyncTask<Object, Void, Integer> {
	private DropboxAPI<AndroidAuthSession> mApi;
	private Activity activity;

	private ProgressDialog progressDialog;
	private DropboxFileItem dropboxFileItem;
	private DropboxBaseAdapter dropboxBaseAdapter;
	private String fileName;

	private static final int RESULT_OK = 1;
	/**
	 * Returned for every failure in doInBackground, not only for a name clash.
	 */
	private static final int FILE_ALREADY_EIXT = 3;

	public NewFolderTask(Activity activity, DropboxAPI<AndroidAuthSession> mApi, DropboxBaseAdapter dropboxBaseAdapter,
			String fileName) {
		super();
		this.activity = activity;
		this.mApi = mApi;
		this.dropboxBaseAdapter = dropboxBaseAdapter;
		this.fileName = fileName;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "Creating File...", true);
	}

	@Override
	protected Integer doInBackground(Object... params) {

		// Callers must pass the full Dropbox path first and an Integer type second; these casts
		// run outside the try, so wrong arguments are not turned into a result code.
		String completePath = (String) params[0];
		int type = (Integer) params[1];
		try {

			// type 1 creates a folder, anything else an empty file
			if (type == 1) {
				Entry entry = mApi.createFolder(completePath);
				dropboxFileItem = new DropboxFileItem(this.fileName, true, completePath);
				dropboxFileItem.setLastModified(RESTUtility.parseDate(entry.modified));
			} else {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(new byte[1]);
				Entry entry = mApi.putFile(completePath, byteArrayInputStream, 0, null, null);
				dropboxFileItem = new DropboxFileItem(this.fileName, false, completePath);
				dropboxFileItem.setLastModified(RESTUtility.parseDate(entry.modified));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return FILE_ALREADY_EIXT;
		}

		return RESULT_OK;
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (result == RESULT_OK) {
			dropboxBaseAdapter.add(dropboxFileItem);
		} else if (result == FILE_ALREADY_EIXT) {
			Toast.makeText(activity, R.string.file_already_exist, Toast.LENGTH_LONG).show();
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
