/*
 * Downloads one Dropbox item in the background and hands the local copy to the Bluetooth send
 * helper. onPreExecute shows an indeterminate progress dialog on the fragment's activity,
 * doInBackground downloads to the given path, and onPostExecute sends the file only when a path
 * came back, then dismisses the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;

public class DownloadAndSendViaBT extends AsyncTask<DropboxFileItem, Void, String> {
	private MyFragment dropboxFilesListFragment;
	private DropboxFileItem dropboxFileItem;
	private ProgressDialog progressDialog;
	private String path;

	public DownloadAndSendViaBT(DropboxFileItem dropboxFileItem,
			             MyFragment dropboxFilesListFragment,
			             String path) {
		this.dropboxFilesListFragment = dropboxFilesListFragment;
		this.dropboxFileItem = dropboxFileItem;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		progressDialog =
		ProgressDialog.show(dropboxFilesListFragment.getActivity(), "",
					"Dowloading...", true);
	}

	@Override
	protected String doInBackground(DropboxFileItem... values) {
		return DropboxUtils.downloadFile(dropboxFileItem, path, dropboxFilesListFragment.getActivity());
	}

	@Override
	protected void onPostExecute(String downloadFilePath) {
		if (downloadFilePath != null) { //downloaded file else nothing.
			File file = new File(downloadFilePath);
			// The MIME type passed is always "text/plain", whatever the file actually holds.
			Utils.sendUsingBluetooth(dropboxFilesListFragment.getActivity(), file, "text/plain");
		}
		// dismiss() can throw once the owning activity's window is gone, so the exception is
		// logged instead of ending the UI thread.
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
