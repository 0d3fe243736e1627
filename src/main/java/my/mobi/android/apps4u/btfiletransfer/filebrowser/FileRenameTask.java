/*
 * Renames one file off the UI thread and, on success, swaps the renamed entry into the fragment's
 * list adapter. The task is built with the fragment, the current item and its list position, then
 * executed with the File, its parent path and the new name. onPreExecute shows a spinner dialog;
 * doInBackground tries a plain rename when the file is writable and otherwise a su shell rename if
 * root is enabled; onPostExecute updates the adapter and closes the dialog, with newFileItem
 * carrying the result from the background step to the UI step.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;
import my.mobi.android.apps4u.fileutils.su.RenameCommand;
import my.mobi.android.apps4u.fileutils.su.Shell;

import org.apache.commons.io.FileItem;

class FileRenameTask extends AsyncTask<Object, Void, Integer> {

    /**
     * Result codes returned by doInBackground and compared in onPostExecute.
     */
    private static final int RESULT_OK = 1;
    private static final int FILESYSTEM_NOT_WRITEABLE = 2;
    private static final int FILE_NOT_EXIST = 3;
    private static final int REQUIRE_ROOT_ACCESS = 4;

    private ProgressDialog progressDialog;
    private FileItem curreFileItem;
    private FileItem newFileItem;
    private int position;
    private MyFragment listFragment;
    private boolean rootEnabled;

    public FileRenameTask(MyFragment listFragment, FileItem item, int position, boolean rootEnabled) {
        this.listFragment = listFragment;
        curreFileItem = item;
        this.position = position;
        this.rootEnabled = rootEnabled;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(listFragment.getActivity(), "", "", true);
    }

    /**
     * Expects params as (File, parent path, new name). For example "/sdcard/Docs" and "b.txt" give
     * the target "/sdcard/Docs/b.txt". A null or missing file yields FILE_NOT_EXIST, and a
     * read-only file without root yields FILESYSTEM_NOT_WRITEABLE.
     */
    @Override
    protected Integer doInBackground(Object... params) {
        Integer result;
        File file = (File) params[0];
        String oldParentPath = params[1].toString();
        String newFileName = params[2].toString();

        if (file != null && file.exists()) {
            String newPath = oldParentPath + "/" + newFileName;
            File newFile = new File(newPath);
            boolean canWrite = file.canWrite();
            // A rename would replace another file of the new name, so a name in use is refused,
            // except a change of case only.
            boolean nameInUse = newFile.exists() && !newFileName.equalsIgnoreCase(file.getName());
            if (canWrite) {
                // A rename that did not happen is reported as not writable, and the list is left.
                boolean renamed = !nameInUse && file.renameTo(newFile);
                newFileItem = new FileItem(newFile, false);
                result = renamed ? RESULT_OK : FILESYSTEM_NOT_WRITEABLE;
            } else if (rootEnabled) {
                newFileItem = new FileItem(newFile, false);
                RenameCommand renameCommand = new RenameCommand();
                String[] buildCommand = renameCommand.buildCommand(file.getAbsolutePath(), newPath);
                Shell shell = new Shell("su");
                boolean success = !nameInUse && shell.run(buildCommand).success();
                result = success ? RESULT_OK : REQUIRE_ROOT_ACCESS;
            } else {
                result = FILESYSTEM_NOT_WRITEABLE;
            }
        } else {
            result = FILE_NOT_EXIST;
        }

        return result;
    }

    /**
     * Only RESULT_OK changes the list: the old item at position is replaced by newFileItem and the
     * adapter is told to redraw. Every result reaches the dialog dismissal below.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (result == RESULT_OK) {
            SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
            filesListAdapter.update(curreFileItem, newFileItem, position);
            filesListAdapter.notifyDataSetChanged();
        } else if (result == FILE_NOT_EXIST) {

        }

        // Dismissal is guarded and its exceptions are logged, so a dialog that is already gone
        // does not end the callback with an exception.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
