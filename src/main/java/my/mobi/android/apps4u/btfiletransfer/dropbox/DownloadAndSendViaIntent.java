/*
 * Downloads one Dropbox item in the background and then offers the local copy to other apps
 * through an ACTION_SEND intent. onPreExecute shows an indeterminate progress dialog,
 * doInBackground downloads to the given path, and onPostExecute builds and starts the share intent
 * only when a path came back, then dismisses the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import my.mobi.android.apps4u.fileutils.MyFragment;

public class DownloadAndSendViaIntent extends AsyncTask<DropboxFileItem, Void, String> {
	private MyFragment dropboxFilesListFragment;
	private DropboxFileItem dropboxFileItem;
	private ProgressDialog progressDialog;
	private String path;

	public DownloadAndSendViaIntent(DropboxFileItem dropboxFileItem,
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
			Uri u = Uri.fromFile(new File(downloadFilePath));
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The type is fixed to text/plain regardless of the file's content, and it decides
			// which apps can receive the intent.
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "File:" + file.getName());
			share.putExtra(Intent.EXTRA_STREAM, u);
			share.putExtra(Intent.EXTRA_TEXT, "Content");
			
			// A failure to start the intent, such as no app handling it, is logged, and the
			// progress dialog is still dismissed below.
			try{
				dropboxFilesListFragment.getActivity().startActivity(share);
			}catch(Throwable th){
				th.printStackTrace();
			}
		}
		// dismiss() can throw once the owning window is gone, so the exception is logged rather
		// than propagated.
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
