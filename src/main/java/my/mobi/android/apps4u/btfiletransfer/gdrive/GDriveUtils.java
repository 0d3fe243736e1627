/*
 * Downloads one Drive item into a local folder and returns the saved file, or null on any failure.
 * downloadFile blocks until the transfer ends, and the search fragment calls it from worker
 * threads.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;

import com.google.api.services.drive.Drive;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;

public class GDriveUtils {

    /**
     * Returns null if the item or its download URL is missing or the folder cannot be made. mkdir
     * creates only the last path level. It also returns null if the target escapes the folder or
     * the transfer fails.
     */
    public static java.io.File downloadFile(GDriveFileItem gDriveFileItem, String downloadPath, Activity activity) {

        if (gDriveFileItem != null && gDriveFileItem.getDownloadUrl() != null) {
            boolean isDownloadDirExists = true;
            java.io.File downloadDir = new java.io.File(downloadPath);
            if (!downloadDir.exists()) {
                isDownloadDirExists = downloadDir.mkdir();
            }
            if (isDownloadDirExists) {
                java.io.File file = new java.io.File(downloadPath + gDriveFileItem.getName());
                if (!isWithinDir(downloadDir, file)) {
                    return null;
                }
                HttpDownloadManager downloadManager = new HttpDownloadManager(gDriveFileItem.getDownloadUrl(), file.getAbsolutePath(),  gDriveFileItem.getSize());
                BtFileTransferApp btFileTransferApp = (BtFileTransferApp) activity.getApplication();
                Drive drive = btFileTransferApp.getDrive();
                boolean downloaded = downloadManager.download(drive);
                if (downloaded) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Compares canonical paths with a trailing separator. A name like "../x" is rejected, and so
     * is a sibling such as ".../Download2/f" checked against ".../Download/". Any IOException
     * counts as outside.
     */
    private static boolean isWithinDir(java.io.File dir, java.io.File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(java.io.File.separator)) {
                base = base + java.io.File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
