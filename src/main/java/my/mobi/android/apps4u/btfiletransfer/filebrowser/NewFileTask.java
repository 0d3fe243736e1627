/*
 * Creates one empty file or folder in the background and adds it to the fragment's list when that
 * works. Params are the parent directory, the full new path and a type, where 1 means folder. A
 * writable parent is handled with File.mkdir or createNewFile, and a read-only one through a su
 * shell when root is enabled. The created path is kept in the file field so onPostExecute can
 * build the list item, and the progress dialog shown in onPreExecute is closed there.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;
import my.mobi.android.apps4u.fileutils.su.CreateFileCommand;
import my.mobi.android.apps4u.fileutils.su.MkDirCommand;
import my.mobi.android.apps4u.fileutils.su.Shell;
import my.mobi.android.apps4u.fileutils.su.SuCommand;

import org.apache.commons.io.FileItem;

public class NewFileTask extends AsyncTask<Object, Void, Integer> {

    /**
     * Set in doInBackground to the target path and read in onPostExecute. It stays null if the
     * background step never reaches the writable or root branch.
     */
    private File file;
    /**
     * Result codes. FILE_ALREADY_EIXT is also returned when createNewFile reports false.
     */
    private static final int RESULT_OK = 1;
    private static final int FILESYSTEM_NOT_WRITEABLE = 2;
    private static final int FILE_ALREADY_EIXT = 3;
    private static final int REQUIRE_ROOT_ACCESS = 4;
    private ProgressDialog progressDialog;
    private MyFragment listFragment;
    private boolean rootEnabled;

    public NewFileTask(MyFragment listFragment, boolean rootEnabled) {
        this.listFragment = listFragment;
        this.rootEnabled = rootEnabled;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(listFragment.getActivity(), "", "", true);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        Integer result;
        File file = (File) params[0];
        String path = (String) params[1];
        int type = (Integer) params[2];

        // A missing parent directory is reported as not writable rather than as a separate error.
        if (file.exists()) {
            boolean canWrite = file.canWrite();

            if (canWrite) {
                // The target is checked for existence first, so an existing name is refused in
                // both the writable and the root branch.
                this.file = new File(path);
                if (!this.file.exists()) {
                    // A failed mkdir or createNewFile, e.g. under a missing folder, is reported as
                    // not writable, like a missing parent.
                    if (type == 1) {
                        result = this.file.mkdir() ? RESULT_OK : FILESYSTEM_NOT_WRITEABLE;
                    } else {
                        try {
                            result = this.file.createNewFile() ? RESULT_OK : FILE_ALREADY_EIXT;
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = FILESYSTEM_NOT_WRITEABLE;
                        }
                    }
                } else {
                    result = FILE_ALREADY_EIXT;
                }
            } else if (rootEnabled) {
                this.file = new File(path);
                if (!this.file.exists()) {
                    if (type == 1) {
                        SuCommand mkDirCommand = new MkDirCommand();
                        String[] buildCommand = mkDirCommand.buildCommand(path);
                        Shell shell = new Shell("su");
                        boolean success = shell.run(buildCommand).success();
                        result = success ? RESULT_OK : REQUIRE_ROOT_ACCESS;
                    } else {
                        SuCommand suCommand = new CreateFileCommand();
                        String[] buildCommand = suCommand.buildCommand(path);
                        Shell shell = new Shell("su");
                        boolean success = shell.run(buildCommand).success();
                        result = success ? RESULT_OK : REQUIRE_ROOT_ACCESS;
                    }

                } else {
                    result = FILE_ALREADY_EIXT;
                }
            } else {
                result = FILESYSTEM_NOT_WRITEABLE;
            }
        } else {
            result = FILESYSTEM_NOT_WRITEABLE;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // On success the new item is added to the current adapter rather than reloaded from disk.
        // Both permission failures share one "Permission Denied" toast, and the dialog is closed
        // for every result.
        if (result == RESULT_OK) {
            SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
            FileItem fileItem = new FileItem(file, false);
            filesListAdapter.add(fileItem);
        } else if (result == FILESYSTEM_NOT_WRITEABLE || result == REQUIRE_ROOT_ACCESS) {
            Toast.makeText(listFragment.getActivity(), "Permission Denied",
                    Toast.LENGTH_LONG).show();
        } else if (result == FILE_ALREADY_EIXT) {
            Toast.makeText(listFragment.getActivity(), R.string.file_already_exist,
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
