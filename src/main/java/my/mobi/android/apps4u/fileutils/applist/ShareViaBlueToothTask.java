/*
 * Copies the selected apps' APKs into the backup directory on a background thread and collects the
 * files that were actually written. Back on the UI thread it passes them to the Utils Bluetooth
 * senders. Unlike AppsBackUpTask it reports no error codes: an app that fails to copy is simply
 * left out of the list.
 */
package my.mobi.android.apps4u.fileutils.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FileUtils;

public class ShareViaBlueToothTask extends
		AsyncTask<Object, Void, List<File>> {
	private final Context mContext;
	private final ArrayList<AppInfoObject> mApps;
	private final String mAppsBackupPath;
	private ProgressDialog progressDialog;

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
	protected List<File> doInBackground(final Object... object) {
		// Built once and shared by every app in the loop, so the directory is checked or created
		// again for each APK.
		final File appsBackupDir = new File(mAppsBackupPath);
		List<File> files = new ArrayList<>();
		for (final AppInfoObject app : mApps) {
			if (app != null) {
				final File apkfile = new File(app.mApplicationInfo.publicSourceDir);
				if (apkfile != null && apkfile.isFile()
						&& apkfile.getName() != null
						&& apkfile.getName().endsWith(".apk")) {
					File backupFile = saveApkInSdCard(app.mApplicationInfo.packageName, appsBackupDir, apkfile);
					if(backupFile != null) {
						files.add(backupFile);
					}
				}
			}
		}
		return files;
	}

	private File saveApkInSdCard(String pkgName, final File appsBackupDir,
			final File apkfile) {
		// Returns null when the path is not a directory, is not writable, or cannot be created by
		// mkdir. The caller then skips that app.
		if (appsBackupDir.exists()) {
			if (appsBackupDir.isDirectory()) {
				if (appsBackupDir.canWrite()) {
					return	saveAPK(pkgName, appsBackupDir, apkfile);
				}
			}
		} else {
			final boolean isCreated = appsBackupDir.mkdir();
			if (isCreated) {
				return saveAPK(pkgName, appsBackupDir, apkfile);
			}
		}
		return null;
	}

	private File saveAPK(String pkgName, final File appsBackupDir, final File apkfile) {
		File backupFile = null;
		try {
			// pkg.apk (base.apk on current versions) is renamed to <package>.apk, so the returned
			// file must be built to match the name actually written.
			if(Utils.hasGenericApkName(apkfile) && pkgName != null && pkgName.length() > 0) {
				// Copied with its own name chosen here, so backupFile already names the written
				// file.
				backupFile = new File(appsBackupDir, pkgName+".apk");
				FileUtils.copyFile(apkfile, backupFile, false);
			} else {
				FileUtils.copyFileToDirectory(apkfile, appsBackupDir, false);
				// copyFileToDirectory keeps the source name, so the result is rebuilt as the
				// directory path plus that name.
				backupFile = new File(appsBackupDir.getAbsolutePath()+"/"+apkfile.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			backupFile = null;
		}
		return backupFile;
	}

	@Override
	protected void onPostExecute(List<File> backupFiles) {
		if (backupFiles != null) {
			// Exactly one file goes to the single-file sender. Any other count, including an empty
			// list, goes to the multiple-files sender.
			if (backupFiles.size() == 1) {
				File backupFile = backupFiles.get(0);
				if (backupFile != null) {
					Utils.sendUsingBluetooth(mContext, backupFile, "application/*");
				}
			} else {
				Utils.sendUsingBluetoothMultipleFiles(mContext, backupFiles, "application/*");
			}
		}
		try {
			// Checks isShowing so that a dialog that is already closed is left alone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
