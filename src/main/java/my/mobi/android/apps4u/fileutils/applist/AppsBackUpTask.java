/*
 * Copies the selected apps' APK files into a backup directory on a background thread, shows a
 * progress dialog meanwhile and then toasts the result's message. doInBackground skips null
 * entries and any source that is not an existing .apk file. It passes each remaining app to
 * saveApkInSdCard, which checks or creates the directory before saveAPK copies the file.
 */
package my.mobi.android.apps4u.fileutils.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import my.mobi.android.apps4u.fileutils.Utils;

public class AppsBackUpTask extends AsyncTask<Object, Void, AppsBackUpErrCodes> {
	private final Context mContext;
	private final ArrayList<AppInfoObject> mApps;
	private final String mAppsBackupPath;
	private ProgressDialog progressDialog;

	public AppsBackUpTask(Context mContext, ArrayList<AppInfoObject> mApps, String mAppsBackupPath) {
		this.mContext = mContext;
		this.mApps = mApps;
		this.mAppsBackupPath = mAppsBackupPath;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(mContext, "Please Wait",
				"Application Backup");
	}

	@Override
	protected AppsBackUpErrCodes doInBackground(final Object... object) {
		// With an empty list, or no copyable APKs, the result stays SUCCESSFUL. Results
		// SUCCESSFUL, COPY_FAILED, PERM_DENIED give COPY_FAILED.
		AppsBackUpErrCodes returnCode = AppsBackUpErrCodes.SUCCESSFUL;
		final File appsBackupDir = new File(mAppsBackupPath);
		// The first failure is kept, so a later success does not hide it.
		for (final AppInfoObject app : mApps) {
			if (app != null) {
				// publicSourceDir is the path of the app's installed APK file.
				final File apkfile = new File(app.mApplicationInfo.publicSourceDir);
				if (apkfile != null && apkfile.isFile()
						&& apkfile.getName() != null
						&& apkfile.getName().endsWith(".apk")) {
					final AppsBackUpErrCodes appCode = saveApkInSdCard(app.mApplicationInfo.packageName, appsBackupDir, apkfile);
					if (returnCode == AppsBackUpErrCodes.SUCCESSFUL) {
						returnCode = appCode;
					}
				}
			}
		}
		return returnCode;
	}

	private AppsBackUpErrCodes saveApkInSdCard(String pkgName, final File appsBackupDir,
			final File apkfile) {
		AppsBackUpErrCodes returnCode = AppsBackUpErrCodes.SUCCESSFUL;
		// A path that exists but is not a directory cannot hold the backups, so it is reported as
		// an uncreated backup directory.
		if (appsBackupDir.exists()) {
			if (appsBackupDir.isDirectory()) {
				if (appsBackupDir.canWrite()) {
					returnCode = saveAPK(pkgName, appsBackupDir, apkfile);
				} else {
					returnCode = AppsBackUpErrCodes.PERM_DENIED;
				}
			} else {
				returnCode = AppsBackUpErrCodes.BACUP_DIR_NOT_CREATED;
			}
		} else {
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			final boolean isCreated = appsBackupDir.mkdir();
			if (isCreated) {
				returnCode = saveAPK(pkgName, appsBackupDir, apkfile);
			} else {
				returnCode = AppsBackUpErrCodes.BACUP_DIR_NOT_CREATED;
			}
		}
		return returnCode;
	}

	private AppsBackUpErrCodes saveAPK(String pkgName, final File appsBackupDir, final File apkfile) {
		try {
			// APKs named pkg.apk (base.apk on current versions) are saved as <package>.apk so that
			// several apps do not overwrite one file; other names are copied as they are.
			if(Utils.hasGenericApkName(apkfile) && pkgName != null && pkgName.length() > 0) {
				final File backupFile = new File(appsBackupDir, pkgName+".apk");
				// The false argument means the copy does not keep the source file's date.
				FileUtils.copyFile(apkfile, backupFile, false);
			} else {
				FileUtils.copyFileToDirectory(apkfile, appsBackupDir, false);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return AppsBackUpErrCodes.COPY_FAILED;
		}
		return AppsBackUpErrCodes.SUCCESSFUL;
	}

	@Override
	protected void onPostExecute(AppsBackUpErrCodes errorcodes) {
		// Runs on the UI thread; the toast is shown before the progress dialog is dismissed.
		Toast.makeText(mContext, errorcodes.mMessage, Toast.LENGTH_LONG).show();
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
	}
}
