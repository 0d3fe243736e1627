/*
 * Copies or moves a list of files and folders into one destination directory off the UI thread,
 * with a progress dialog counting items. When the destination is writable, each item goes through
 * the FileUtils copy or move call for its kind. Otherwise, with root enabled, each item is handed
 * to a su shell command. onPostExecute clears the shared MainActivity.copyPaths, then either
 * reloads the destination listing when started from the options menu or removes moved items from
 * the current adapter, and shows toastMsg on success or a permission toast on failure.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;
import my.mobi.android.apps4u.fileutils.su.CopyCommand;
import my.mobi.android.apps4u.fileutils.su.MoveCommand;
import my.mobi.android.apps4u.fileutils.su.Shell;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;

public class PasteFileTask extends AsyncTask<Object, Void, Integer> {

    /**
     * When true, success reloads the destination directory into the fragment instead of editing
     * the current adapter.
     */
    private boolean viaOptionsMenu = false;
    private MyFragment listFragment;
    private File mDestDir;
    private List<FileItem> mFiles;
    /**
     * True for a move, false for a copy.
     */
    private boolean move = false;
    private static final int RESULT_OK = 1;
    private static final int PERMISSION_DENIED = 2;
    private static final int REQUIRE_ROOT_ACCESS = 4;
    private ProgressDialog progressDialog;
    private boolean rootEnabled;
    private String toastMsg;

    public PasteFileTask(String toastMsg, boolean move,
            MyFragment listFragment, File destDir, List<FileItem> files, boolean viaOptionsMenu, boolean rootEnabled) {
        this.listFragment = listFragment;
        this.mDestDir = destDir;
        this.mFiles = files;
        this.move = move;
        this.viaOptionsMenu = viaOptionsMenu;
        // The dialog is built here, before execution, because doInBackground also advances it.
        progressDialog = new ProgressDialog(listFragment.getActivity());
        progressDialog.setMax(mFiles.size());
        this.rootEnabled = rootEnabled;
        this.toastMsg = toastMsg;
    }

    @Override
    protected void onPreExecute() {

        progressDialog.setCancelable(true);
        progressDialog.setMessage("Copying...");

        // A single item gets a spinner. Several get a horizontal bar whose maximum is the item
        // count and which advances one step per item, whether that item failed or not.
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
        int result = RESULT_OK;
        try {
            // A destination that is missing or is not a directory fails at once with
            // PERMISSION_DENIED, before any item is touched.
            if (!mDestDir.exists() || !mDestDir.isDirectory()) {
                return PERMISSION_DENIED;
            }
            if (mDestDir.canWrite()) {
                // A failed item, including one whose copy or move throws, leaves the failure in
                // result, so a later success does not hide it.
                for (FileItem srcFile : mFiles) {
                    try {
                        // An item that no longer exists or cannot be read is skipped and marks the
                        // whole result as PERMISSION_DENIED; the loop carries on with the rest.
                        if (srcFile.exists() && srcFile.canRead()) {
                            if (move) {
                                if (srcFile.isFile()) {
                                    // The false flag asks FileUtils not to create the destination,
                                    // which was checked to exist above.
                                    FileUtils.moveFileToDirectory(srcFile.file, mDestDir, false);
                                } else {
                                    if (srcFile.isDirectory()) {
                                        FileUtils.moveDirectoryToDirectory(srcFile.file, mDestDir, false);
                                    }
                                }

                            } else {
                                if (srcFile.isFile()) {
                                    FileUtils.copyFileToDirectory(srcFile.file, mDestDir);
                                } else {
                                    if (srcFile.isDirectory()) {
                                        FileUtils.copyDirectoryToDirectory(srcFile.file, mDestDir);
                                    }
                                }
                            }
                        } else {
                            result = PERMISSION_DENIED;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = PERMISSION_DENIED;
                    }
                    progressDialog.incrementProgressBy(1);
                }
            } else if (rootEnabled) {
                result = pasteAsRootUser();
            } else {
                result = PERMISSION_DENIED;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Runs one shell command per item. As above, a failed item's result is kept.
     */
    private Integer pasteAsRootUser() {
        // A move uses MoveCommand for files and folders alike, and a copy uses CopyCommand for
        // both kinds, each with the source and destination paths. An item that is gone gives
        // PERMISSION_DENIED, while an exception or failed command gives REQUIRE_ROOT_ACCESS.
        int result = RESULT_OK;
        for (FileItem srcFile : mFiles) {
            try {
                if (srcFile.exists()) {
                    if (move) {
                        MoveCommand moveCommand = new MoveCommand();
                        String[] buildCommand = moveCommand.buildCommand(srcFile.getAbsolutePath(),
                                mDestDir.getAbsolutePath());
                        Shell shell = new Shell("su");
                        boolean success = shell.run(buildCommand).success();
                        if (!success) result = REQUIRE_ROOT_ACCESS;
                    } else {
                        if (srcFile.isFile()) {
                            CopyCommand copyCommand = new CopyCommand();
                            String[] buildCommand = copyCommand.buildCommand(srcFile.getAbsolutePath(),
                                    mDestDir.getAbsolutePath());
                            Shell shell = new Shell("su");
                            boolean success = shell.run(buildCommand).success();
                            if (!success) result = REQUIRE_ROOT_ACCESS;
                        } else {
                            if (srcFile.isDirectory()) {
                                CopyCommand copyCommand = new CopyCommand();
                                String[] buildCommand = copyCommand.buildCommand(srcFile.getAbsolutePath(),
                                        mDestDir.getAbsolutePath());
                                Shell shell = new Shell("su");
                                boolean success = shell.run(buildCommand).success();
                                if (!success) result = REQUIRE_ROOT_ACCESS;
                            }
                        }
                    }
                } else {
                    result = PERMISSION_DENIED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = REQUIRE_ROOT_ACCESS;
            }
            progressDialog.incrementProgressBy(1);
        }  
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The shared copy list is cleared on every completion, whatever the result.
        MainActivity.copyPaths.clear();//Reset
        if (!this.isCancelled()) {
            if (result == RESULT_OK) {
                // The destination is listed again from disk, using the app's saved sort order and
                // the show_hidden flag from the activity's intent, scrolled to the top.
                if (viaOptionsMenu) {
                    BtFileTransferApp app = (BtFileTransferApp) listFragment.getActivity().getApplication();
                    boolean showHidden = listFragment.getActivity().getIntent()
                            .getBooleanExtra("show_hidden", false);
                    FilesListTask filesListTask = new FilesListTask(
                            app.getOrderSelected(),
                            listFragment,
                            mDestDir.getAbsolutePath(),
                            app.getImageLoader(),
                            showHidden,
                            0);
                    filesListTask.execute(ShowAppEnum.ALL);
                }
                // After a move started outside the options menu, the moved items are taken out of
                // the shown list. They are passed to the adapter as a new list rather than as
                // mFiles itself.
                if (move && !viaOptionsMenu) {

                    //Handling move file menu
                    SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
                    List<FileItem> fileItems = new ArrayList<FileItem>();
                    for (FileItem fileItem : mFiles) {
                        fileItems.add(fileItem);
                    }
                    if (fileItems.size() > 0) {
                        filesListAdapter.remove(fileItems);
                    }
                }
                Toast.makeText(listFragment.getActivity(),
                        toastMsg,
                        Toast.LENGTH_LONG).show();
            } else if (result == PERMISSION_DENIED || result == REQUIRE_ROOT_ACCESS) {
                //Show Permission Denied
                Toast.makeText(listFragment.getActivity(), "Permission Denied",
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
}
