/*
 * Downloads one Drive item into a local folder in the background, then offers it to other apps
 * through a share intent. The target path is built from the folder and the item name, with ".pdf"
 * added for Google-native types. The target is rejected unless its canonical parent is the folder
 * itself. A progress dialog spans the whole task, and the share intent is sent only when the
 * download returns a path.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;

import my.mobi.android.apps4u.fileutils.MyFragment;

public class DownloadAndSendViaIntent extends AsyncTask<GDriveFileItem, Void, String> {

    private ProgressDialog progressDialog;
    private String path;
    private MyFragment gDriveFilesListFragment;
    private GDriveFileItem gDriveFileItem;
    private Drive drive;

    public DownloadAndSendViaIntent(GDriveFileItem gDriveFileItem,
            MyFragment gDriveFilesListFragment, String path, Drive drive) {
        this.drive = drive;
        this.gDriveFilesListFragment = gDriveFilesListFragment;
        this.gDriveFileItem = gDriveFileItem;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The fragment must still be attached for
        // getActivity() to supply a context.
        progressDialog = ProgressDialog.show(this.gDriveFilesListFragment.getActivity(), "",
                "Dowloading...", true);
    }

    @Override
    protected String doInBackground(GDriveFileItem... params) {
        HttpDownloadManager httpDownloadManager = null;
        String downloadPath;
        String downloadUrl;
        // Docs, sheets, slides, sites and forms use the export URL and gain a ".pdf" suffix. Every
        // other item uses its plain download URL and keeps its name unchanged.
        if (gDriveFileItem.isDoc() || gDriveFileItem.isSpreadsheet() || gDriveFileItem.isPPT()
                || gDriveFileItem.isSites() || gDriveFileItem.isForms()) {
            downloadUrl = gDriveFileItem.getExportDownloadUrl();
            downloadPath = path + "/" + gDriveFileItem.getName() + ".pdf";
        } else {
            downloadUrl = gDriveFileItem.getDownloadUrl();
            downloadPath = path + "/" + gDriveFileItem.getName();
        }

        // Rejects names that would escape the folder. For example, "../a" under "/sdcard/dl"
        // canonicalizes to "/sdcard/a", so nothing is downloaded.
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
     * Canonicalizes both paths before comparing parents, so "..", "." and links are resolved. An
     * I/O error while resolving returns false.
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
        // The intent type is always text/plain, whatever the file holds. A file "Budget.pdf" gets
        // the subject "File:Budget.pdf" and is attached as a file Uri stream.
        if (downloadPath != null) {
            File file = new File(downloadPath);
            Uri uri = Uri.fromFile(new File(downloadPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + file.getName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
            // Any failure to start the receiving activity, such as no app handling the intent, is
            // printed. The dialog is still dismissed afterwards.
            try {
                gDriveFilesListFragment.getActivity().startActivity(shareIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        // Exceptions from dismiss are printed and ignored, so the task always completes.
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
