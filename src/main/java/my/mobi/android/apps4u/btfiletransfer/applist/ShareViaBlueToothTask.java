/*
 * Copies the APK of each selected app into a backup folder on a background thread, then hands the
 * copies to Bluetooth sending. A progress dialog is shown from onPreExecute until onPostExecute.
 * An app is copied only if its source path names an existing file ending in ".apk". An app whose
 * folder setup or copy fails is silently left out. Exactly one copy is sent through the
 * single-file call, and any other count, including zero, goes through the multiple-file call.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;

import org.apache.commons.io.FileUtils;

public class ShareViaBlueToothTask extends AsyncTask<Object, Void, List<File>> {

	private ProgressDialog progressDialog;
	private final Context mContext;
	private final ArrayList<AppInfoObject> mApps;
	private final String mAppsBackupPath;

	public ShareViaBlueToothTask(Context context,
			ArrayList<AppInfoObject> apps, String appsBackUpPath) {
		this.mContext = context;
		this.mApps = apps;
		this.mAppsBackupPath = appsBackUpPath;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(mContext, "Please Wait",
				"Sending Via Bluetooth");
	}

	@Override
	protected List<File> doInBackground(Object... params) {

		File appsBackupDir = new File(mAppsBackupPath);
		List<File> files = new ArrayList<File>();
		for (AppInfoObject appInfoObject : mApps) {

			if (appInfoObject != null) {
				// publicSourceDir is the path of the app's APK file that other apps are allowed to
				// read.
				File apkfile = new File(appInfoObject.mApplicationInfo.publicSourceDir);
				if (apkfile != null && apkfile.isFile()
						&& apkfile.getName() != null
						&& apkfile.getName().endsWith(".apk")) {
					File backupFile = saveApkInSdCard(appInfoObject.mApplicationInfo.packageName,
							appsBackupDir, apkfile);
					if (backupFile != null)
						files.add(backupFile);
				}
			}
		}
		return files;
	}

	private File saveApkInSdCard(String pkgName, File appsBackupDir, File apkfile) {

		// An existing path is used only if it is a writable directory. A missing folder is created
		// with mkdir, which creates no missing parents. On any failure the method returns null and
		// the app is skipped.
		if (appsBackupDir.exists()) {
			if (appsBackupDir.isDirectory() && appsBackupDir.canWrite()) {
				return saveAPK(pkgName, appsBackupDir, apkfile);
			}
		} else {
			boolean isCreated = appsBackupDir.mkdir();
			if (isCreated)
				return saveAPK(pkgName, appsBackupDir, apkfile);
		}
		return null;
	}

	private File saveAPK(String pkgName, File appsBackupDir, File apkfile) {
		File file = null;
		try {
			// APKs stored under the platform's generic name ("pkg.apk", or "base.apk" on current
			// versions) would all clash on one name, so they are copied under the package name
			// instead, for example "com.example.apk".
			if (Utils.hasGenericApkName(apkfile) && pkgName != null && pkgName.length() > 0 ) {
				file = new File(appsBackupDir, pkgName + ".apk");
				FileUtils.copyFile(apkfile, file, false);
			} else {
				// The copy keeps the APK's own file name. The false argument stamps the copy with
				// the current time rather than preserving the source's date, and a file with the
				// same name in the folder is overwritten.
				FileUtils.copyFileToDirectory(apkfile, appsBackupDir, false);
				file = new File(appsBackupDir.getAbsolutePath() + "/"
						+ apkfile.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy returns null, so doInBackground leaves that app out of the list to
			// send.
			file = null;
		}
		return file;
	}

	@Override
	protected void onPostExecute(List<File> backupFiles) {
		if (backupFiles != null) {
			if (backupFiles.size() == 1) {
				File backupFile = backupFiles.get(0);
				if (backupFile != null)
					Utils.sendUsingBluetooth(mContext, backupFile, "application/*");
			} else {
				Utils.sendUsingBluetoothMultipleFiles(mContext, backupFiles, "application/*");
			}
		}

		// Dismissing can throw if the activity that owns the dialog is already gone, so any error
		// is only logged.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
