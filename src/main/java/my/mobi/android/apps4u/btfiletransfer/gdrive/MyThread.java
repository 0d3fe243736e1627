/*
 * A background worker that downloads a selection of Drive items and then offers them in a share
 * dialog. run expands selected folders into plain files, downloads each one into downloadPath,
 * then closes the progress dialog on the UI thread and shows ShareFilesOptionsDialog with the
 * saved files. stopThread sets a volatile flag that is checked before each download, so a stop
 * takes effect between files. setProgressDialog must be called before start for the dialog to be
 * dismissed.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;

import org.apache.commons.io.FileItem;

class MyThread extends Thread{
    /**
     * The flag is volatile so that a stop written by another thread is seen by this loop.
     */
    private volatile boolean isRunning = true;
    private List<GDriveFileItem> selectedFiles;
    private GDriveFilesListFragment gDriveFilesListFragment ;
    private String downloadPath;
    private Drive drive;
    private ProgressDialog progressDialog;

    public MyThread(String downloadPath, List<GDriveFileItem> selectedFiles, Drive drive, GDriveFilesListFragment gDriveFilesListFragment) {
        this.downloadPath = downloadPath;
        this.selectedFiles = selectedFiles;
        this.drive = drive;
        this.gDriveFilesListFragment = gDriveFilesListFragment;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void stopThread() {
        isRunning = false;
    }

    /**
     * Canonical-path prefix test with a trailing separator. For example, "../a" and a sibling
     * folder that shares the name prefix both fail. An IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public void run() {
        List<GDriveFileItem> filesToSend = new ArrayList<GDriveFileItem>();
        for (GDriveFileItem fileItem : selectedFiles) {
            // For example, selecting A with A/x.txt, A/B/y.txt and A/B/C/z.txt sends x.txt and
            // y.txt. Folders below the second level, such as C, are dropped.
            if (fileItem.isDirectory()) {
                // collects files up to two folder levels deep
                List<GDriveFileItem> fetchedFiles = fileItem.listFiles(drive);
                for (GDriveFileItem child : fetchedFiles) {
                    if (child.isFile()) {
                        filesToSend.add(child);
                    } else {
                        List<GDriveFileItem> files = child.listFiles(drive);
                        for (GDriveFileItem grandchild : files) {
                            if (grandchild.isFile()) {
                                filesToSend.add(grandchild);
                            }
                        }
                    }
                }
            } else {
                filesToSend.add(fileItem);
            }
        }

        // If the fragment is detached after listing, the thread returns before downloading
        // anything.
        if (gDriveFilesListFragment == null || gDriveFilesListFragment.getActivity() == null) {
            return;
        }
        boolean isDownloadDirExists = false;
        final List<FileItem> downloadedFiles = new ArrayList<FileItem>();
        for (GDriveFileItem gDriveFileItem : filesToSend) {
            if (!isRunning) {
                break;
            }
            File file;

            // The folder is checked for each file. A failed mkdir skips only that file, and the
            // next one retries.
            File downloadDir = new File(downloadPath);
            if (!downloadDir.exists()) {
                isDownloadDirExists = downloadDir.mkdir();
            } else {
                isDownloadDirExists = true;
            }
            if (isDownloadDirExists) {

                file = new File(downloadPath + gDriveFileItem.getName());
                // A name that resolves outside the download folder is skipped, and the remaining
                // files still download.
                if (!isWithinDir(downloadDir, file)) {
                    continue;
                }
                HttpDownloadManager downloadManager = new HttpDownloadManager(gDriveFileItem.getDownloadUrl(), file.getAbsolutePath(), gDriveFileItem.getSize());
                boolean downloaded = downloadManager.download(drive);
                if (downloaded) {
                    // The fragment is checked again after each successful download. If it has
                    // gone, the thread closes the dialog and ends without sharing.
                    if (gDriveFilesListFragment.getActivity() == null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return;
                    }
                    // Failed downloads are left out, so the dialog lists only files that were
                    // actually saved. The list can be empty.
                    downloadedFiles.add(new FileItem(file, false));
                }
            }
        }
        // After a stop request, or once the fragment is gone, the share dialog is not shown, only
        // the progress dialog is closed.
        final Activity activity = gDriveFilesListFragment.getActivity();
        if (isRunning && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(activity, "image/*", downloadedFiles, "Files", "Files");
                    shareFilesOptionsDialog.buildDialog().show();
                }
            });
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
