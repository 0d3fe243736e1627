/*
 * Deletes a batch of file items on a background thread while an indeterminate progress dialog is
 * shown, and returns one status code for the whole batch. Each item is tried first through java.io
 * or commons-io. If that fails and root is enabled, a command built for the item's absolute path
 * is run through an "su" shell. Subclasses handle the result in onPostExecute and must dismiss the
 * dialog.
 */
package my.mobi.android.apps4u.fileutils.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.su.DeleteDirCommand;
import my.mobi.android.apps4u.fileutils.su.DeleteFileCommand;
import my.mobi.android.apps4u.fileutils.su.Shell;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;

public class DeleteTask extends
		AsyncTask<Object, Void, Integer> {

	protected ProgressDialog progressDialog;
	protected List<FileItem> fileItems;
	protected MyFragment listFragment;
	private boolean rootEnabled;
	/**
	 * The codes are 1, 2 and 4. REQUIRE_ROOT_ACCESS is private, so subclasses can only compare
	 * against the other two by name.
	 */
	public static final int DELETE_SUCESSFUL = 1;
	public static final int PERMISSION_DENIED = 2;
	private static final int REQUIRE_ROOT_ACCESS = 4;

	public DeleteTask(MyFragment listFragment, List<FileItem> fileItems, boolean rootEnabled) {
		this.listFragment = listFragment;
		this.fileItems = fileItems;
		this.rootEnabled = rootEnabled;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(listFragment.getActivity(), "",
				"Deleting...", true);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Starting at success means an empty list, or one whose items no longer exist, returns
		// DELETE_SUCESSFUL. Each later branch overwrites result, so the code returned is the last
		// existing item's: items [a refused, b deleted] return DELETE_SUCESSFUL.
		int result = DELETE_SUCESSFUL;
		for(FileItem fileItem : fileItems){
			// Paths that no longer exist are skipped and leave result unchanged.
			if (fileItem.file.exists()) {
				if (fileItem.file.isFile()) {
					boolean deleted = fileItem.file.delete();
					if(!deleted){
						// The su fallback reports REQUIRE_ROOT_ACCESS when the shell run fails.
						if(rootEnabled){
							DeleteFileCommand deleteFileCommand = new DeleteFileCommand();
							String[] commands = deleteFileCommand.buildCommand(fileItem.file.getAbsolutePath());
							Shell shell = new Shell("su");
							boolean success = shell.run(commands).success();
							if(success){
								result = DELETE_SUCESSFUL;
							}
							else{
								result = REQUIRE_ROOT_ACCESS;
							}
						}
						else{
							// A plain file without root gives REQUIRE_ROOT_ACCESS, while a
							// directory without root gives PERMISSION_DENIED.
							result = REQUIRE_ROOT_ACCESS;
						}
					}
					else{
						result = DELETE_SUCESSFUL;
					}
				}else if(fileItem.file.isDirectory()){
					if(fileItem.file.canWrite()){
						try {
							// A writable directory is removed recursively. A failure partway reports
							// permission denied.
							FileUtils.deleteDirectory(fileItem.file);
						} catch (Exception e) {
							e.printStackTrace();
							result = PERMISSION_DENIED;
						}
					}else{
						if(rootEnabled){
							DeleteDirCommand deleteDirCommand = new DeleteDirCommand();
							Shell shell = new Shell("su");
							boolean success = shell.run(deleteDirCommand.buildCommand(fileItem.file.getAbsolutePath())).success();
							if (success) {
								result = DELETE_SUCESSFUL;
							}else{
								result = REQUIRE_ROOT_ACCESS;
							}
						}
						else {
							result = PERMISSION_DENIED;
						}
					}
				}else{
					// An existing path that is neither a regular file nor a directory is not
					// attempted.
					result = PERMISSION_DENIED;
				}
			}
						
		}
		return result;
	}
}
