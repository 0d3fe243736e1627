/*
 * Downloads one Drive item into a local folder on a background thread, then hands the saved file
 * to Bluetooth sending. A progress dialog appears before the work starts and is dismissed
 * afterwards. doInBackground picks the URL and target path and refuses targets that resolve
 * outside the folder. It returns the path only when the download succeeds, and onPostExecute sends
 * only a non-null path.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;

public class DownloadAndSendViaBT extends AsyncTask<GDriveFileItem, Void, String> {

    private ProgressDialog progressDialog;
    private String path;
    private MyFragment gDriveFilesListFragment;
    private GDriveFileItem gDriveFileItem;
    private Drive drive;

    public DownloadAndSendViaBT(GDriveFileItem gDriveFileItem,
            MyFragment gDriveFilesListFragment, String path, Drive drive) {
        this.gDriveFilesListFragment = gDriveFilesListFragment;
        this.gDriveFileItem = gDriveFileItem;
        this.path = path;
        this.drive = drive;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the download starts. The fragment must be attached so that
        // getActivity() yields a context.
        progressDialog = ProgressDialog.show(this.gDriveFilesListFragment.getActivity(), "",
                "Dowloading...", true);
    }

    @Override
    protected String doInBackground(GDriveFileItem... params) {

        HttpDownloadManager httpDownloadManager = null;
        String downloadPath;
        String downloadUrl;
        // Google-native docs, sheets, slides, sites and forms are fetched from the export URL and
        // saved with ".pdf" appended. For example, path "/sdcard/dl" and name "Budget" give
        // "/sdcard/dl/Budget.pdf".
        if (gDriveFileItem.isDoc() || gDriveFileItem.isSpreadsheet() || gDriveFileItem.isPPT()
                || gDriveFileItem.isSites() || gDriveFileItem.isForms()) {
            downloadUrl = gDriveFileItem.getExportDownloadUrl();
            downloadPath = path + "/" + gDriveFileItem.getName() + ".pdf";
        } else {
            downloadUrl = gDriveFileItem.getDownloadUrl();
            downloadPath = path + "/" + gDriveFileItem.getName();
        }

        // A name such as "../x" resolves to "/sdcard/x", whose parent is not "/sdcard/dl". The
        // task then ends with null, and nothing is downloaded or sent.
        if (!isDirectlyInsideFolder(path, downloadPath)) {
            return null;
        }

        httpDownloadManager = new HttpDownloadManager(downloadUrl, downloadPath,
                gDriveFileItem.getSize());

        boolean result = httpDownloadManager.download(drive);
        if (result) {
            return downloadPath;
        }

        return null;
    }

    /**
     * Compares canonical forms, so "..", "." and symbolic links are resolved first. A name
     * containing "/" also fails, because its parent becomes a subfolder. An IOException counts as
     * not inside.
     */
    private static boolean isDirectlyInsideFolder(String folder, String filePath) {
        try {
            File parent = new File(filePath).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(folder + "/").getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(String downloadPath) {
        // A null result means the path check or the download failed, so only the dialog is
        // dismissed.
        if (downloadPath != null) {
            File file = new File(downloadPath);

            Utils.sendUsingBluetooth(gDriveFilesListFragment.getActivity(), file, "text/plain");
        }

        // Exceptions from dismiss are printed and swallowed, so the task finishes either way.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

}
