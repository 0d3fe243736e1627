/*
 * Extracts an archive in the background while a modal progress dialog is shown. When it finishes,
 * it starts a FilesListTask on the extract location, using the app's chosen order and the
 * activity's show_hidden extra, so the extracted files appear in the list. Then it closes the
 * progress dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.fileutils.ArchiveHelper;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class ArchiveExtractTask extends
		AsyncTask<Object, Void, Integer> {

	private final static int RESULT_OK = 1;

	private MyFragment listFragment;

	private ProgressDialog extractProgressDialog;

	/**
	 * Passed straight to ArchiveHelper.extract, where it decides whether existing files are
	 * replaced.
	 */
	private boolean overwrite = true;

	private String extractLocation;

	public ArchiveExtractTask(MyFragment listFragment, boolean overwrite, String extractLocation) {
		this.listFragment = listFragment;
		this.overwrite = overwrite;
		this.extractLocation = extractLocation;
	}

	@Override
	protected void onPreExecute() {
		extractProgressDialog = ProgressDialog.show(listFragment.getActivity(),
				"", "Extract...", true);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// params[0] must be the archive File; any other type makes the cast throw.
		File file = (File) params[0];
		try {
			// Errors are printed and not reported back, so this method returns RESULT_OK whether
			// or not extraction succeeds.
			ArchiveHelper.mInstance.extract(extractLocation, file, overwrite);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return RESULT_OK;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == RESULT_OK) {
			BtFileTransferApp app = (BtFileTransferApp) listFragment
					.getActivity().getApplication();
			boolean isShowHidden = listFragment.getActivity().getIntent()
					.getBooleanExtra("show_hidden", false);
			// Lists the extract location instead of the folder the user was viewing, so the list
			// moves to where the files were extracted.
			FilesListTask fileList = new FilesListTask(
					app.getOrderSelected(), this.listFragment,
					this.extractLocation,
					app.getImageLoader(), isShowHidden, 0);

			fileList.execute(ShowAppEnum.ALL);

		}
		// The dialog is dismissed only if it is still showing, and any exception from dismiss is
		// caught so a closed window does not crash the callback.
		if (this.extractProgressDialog != null
				&& this.extractProgressDialog.isShowing()) {
			try {
				this.extractProgressDialog.dismiss();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}

	}

}
