/*
 * Copies or moves a list of Drive items into a destination folder in the background, with a
 * progress dialog counting one step per item. A move is done as a server-side copy followed by
 * deleting the source. Afterwards the shared copy list on GDriveFilesListFragment is cleared, a
 * toast reports the outcome, and when started from the options menu the destination folder is
 * listed again.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.util.Arrays;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.GDriveActivity;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class PasteGDriveItemTask extends AsyncTask<Object, Void, Integer> {
	private static final int RESULT_OK = 1;
	private static final int PERMISSION_DENIED = 2;
	private static final int PASTE_FAILED = 3;
	private List<GDriveFileItem> mFiles;
	private GDriveItem mDestDir;
	private GDriveFilesListFragment listFragment;
	/**
	 * When true, a successful paste reloads the destination listing.
	 */
	private boolean viaOptionsMenu = false;
	private Drive drive;
	private boolean move = false;
	private ProgressDialog progressDialog;
	private String toastMsg;
	public PasteGDriveItemTask(Drive drive, String toastMsg, boolean move, GDriveFilesListFragment listFragment, GDriveItem destDir, List<GDriveFileItem> files, boolean viaOptionsMenu) {
		this.drive = drive;
		this.listFragment = listFragment;
		this.mDestDir = destDir;
		this.mFiles = files;
		this.move = move;
		this.viaOptionsMenu = viaOptionsMenu;	
		// Built here with the fragment's activity, so the fragment must be attached when the task
		// is constructed.
		progressDialog = new ProgressDialog(listFragment.getActivity());
		progressDialog.setMax(mFiles.size());
		this.toastMsg = toastMsg;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Copying...");
		// A single item shows a spinner; several items show a bar from 0 to the item count, for
		// example 0 of 4 rising to 4 of 4.
		if (mFiles.size() == 1) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		progressDialog.setMax(mFiles.size());
		progressDialog.setProgress(0);
		progressDialog.show();
	}



	@Override
	protected Integer doInBackground(Object... params) {			
		// Only the last item's outcome is returned: a read-only or failed item after a successful
		// one yields PERMISSION_DENIED or PASTE_FAILED, and vice versa.
		int result = RESULT_OK;	
		try {
			for (GDriveFileItem srcFile : mFiles) {
				try {
					// Read-only items are skipped without any Drive request.
					if(!srcFile.isReadOnly()){
						// Move is copy plus delete of the source; if the delete fails, the copy
						// remains and the paste is reported as failed.
						if (move) {
							File copiedFile = new File();
							copiedFile.setTitle(srcFile.getName());
							copiedFile.setDescription(srcFile.getName());
							// Without a destination id the copy is sent with no parent set.
							if ( mDestDir != null && mDestDir.getId().length() > 0) {
								ParentReference newParent = new ParentReference().setId(mDestDir.getId());
								copiedFile.setParents(Arrays.asList(newParent));
							}							
							drive.files().copy(srcFile.getId(), copiedFile).execute();
							drive.files().delete(srcFile.getId()).execute();							
						} else {						
							File copiedFile = new File();
							copiedFile.setTitle(srcFile.getName());
							copiedFile.setDescription(srcFile.getName());
							if ( mDestDir != null && mDestDir.getId().length() > 0) {
								ParentReference newParent = new ParentReference().setId(mDestDir.getId());
								copiedFile.setParents(Arrays.asList(newParent));
							}
							drive.files().copy(srcFile.getId(), copiedFile).execute();						
						}
						result = RESULT_OK;
					} else {
						result = PERMISSION_DENIED;
					}
				} catch (Exception e) {							
					e.printStackTrace();
					result = PASTE_FAILED;
				}
			
				// Advances for skipped and failed items too, not only for pasted ones.
				progressDialog.incrementProgressBy(1);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		
		} 
	
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {	
		// Cleared before the cancel check, so the pending copy list is emptied even when the task
		// was cancelled.
		GDriveFilesListFragment.copyPaths.clear();
		if (!isCancelled()) {
	
			if ( result == RESULT_OK) {
				// Reloads the destination folder with the app's current sort order and the
				// activity's show_hidden extra; the listing task casts the activity to
				// GDriveActivity.
				if(viaOptionsMenu){
					BtFileTransferApp btFileTransferApp = ((BtFileTransferApp) listFragment.getActivity().getApplication());
					boolean showHidden = listFragment.getActivity().getIntent().getBooleanExtra("show_hidden", false);
					GDriveFilesListTask gDriveFilesListTask = new GDriveFilesListTask(((GDriveActivity)listFragment.getActivity()),
							btFileTransferApp.getOrderSelected(), listFragment, mDestDir.getId(),
							btFileTransferApp.getDrive(), showHidden,0,false);
					gDriveFilesListTask.execute(new ShowAppEnum[] {ShowAppEnum.ALL});
				}				
				// Shown only on RESULT_OK; the other two result codes have fixed messages.
				Toast.makeText(listFragment.getActivity(), toastMsg, Toast.LENGTH_LONG).show();			
			} else if (result == PERMISSION_DENIED) {
				Toast.makeText(listFragment.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
			} else if (result == PASTE_FAILED) {
				Toast.makeText(listFragment.getActivity(), "Unable to Paste File", Toast.LENGTH_LONG).show();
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

}
