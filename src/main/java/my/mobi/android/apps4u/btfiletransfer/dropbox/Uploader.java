/*
 * Uploads a list of local files one after another into a Dropbox folder, then reloads that
 * folder's listing. Each file's name goes to the dialog message through publishProgress, and the
 * API's progress listener updates the horizontal bar in kilobytes. When the loop ends,
 * onPostExecute starts a DropboxFilesListTask with the stored sort order and hidden-file flag,
 * then closes the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class Uploader extends AsyncTask<Object, String, Integer> {
	
	private DropboxAPI<AndroidAuthSession> mApi;
	private DropboxFilesListFragment dropboxFilesListFragment;
	private List<File> files;
	private String directoryPath;
	private ProgressDialog progressDialog;
	private int orderSelected;
	private boolean showHidden;

	private static final int RESULT_OK = 1;	
	
	public Uploader(int orderSelected ,boolean showHidden,final DropboxAPI<AndroidAuthSession> mApi, DropboxFilesListFragment dropboxFilesListFragment, List<File> files, String directoryPath) {
		super();
		this.showHidden = showHidden;
		this.orderSelected = orderSelected;
		this.mApi = mApi;
		this.files = files;		
		this.directoryPath = directoryPath;
		this.dropboxFilesListFragment = dropboxFilesListFragment;
		// The dialog is built from the fragment's activity at construction, before onPreExecute
		// configures and shows it.
		this.progressDialog = new ProgressDialog(dropboxFilesListFragment.getActivity());		
	}	
	

	@Override
	protected void onPreExecute() {
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Uploading…");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
		// Shows the progress and the maximum as KB counts, as set in onProgress.
		progressDialog.setProgressNumberFormat("%1d KB / %2d KB");
	}

	@Override
	protected Integer doInBackground(Object... params) {

		InputStream inputStream;

		for (File file : files) {
			publishProgress(file.getName());

			inputStream = null;
			progressDialog.setProgress(0);
			try {
				inputStream = new FileInputStream(file);
				// directoryPath is joined to the name with no separator, so it must end with one:
				// "/docs/" and "a.txt" give "/docs/a.txt". The declared length is the file size on
				// disk.
				mApi.putFile(directoryPath + file.getName(),inputStream, file.length(), null,new ProgressListener() {
					@Override
					public void onProgress(long bytes, long total) {
						// Divided before the cast, so files over 2 GB still fit the int; for
						// example, 5,000 bytes becomes 4 KB.
						int kilobytes = (int) (total / 1024);
						progressDialog.setMax(kilobytes);
						// Bytes sent so far use the same scale; for example, 2,048 bytes shows as
						// 2.
						kilobytes = (int) (bytes / 1024);
						progressDialog.setProgress(kilobytes);
					}
				});

			} catch (Throwable e) {
				e.printStackTrace();

			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}

		}

		return RESULT_OK;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		progressDialog.setMessage("Uploading...:" + progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == RESULT_OK) {
			DropboxFilesListTask dropboxFilesListTask = new DropboxFilesListTask(orderSelected,dropboxFilesListFragment, directoryPath, mApi,
					showHidden, 0);
			dropboxFilesListTask.execute(ShowAppEnum.ALL);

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
