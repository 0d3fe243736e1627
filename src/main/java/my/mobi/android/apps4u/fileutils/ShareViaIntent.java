/*
 * Copies selected apps' APK files into a backup folder on a worker thread, then offers them to
 * other apps through a multi-file send intent. onPreExecute shows a progress dialog on the UI
 * thread, and doInBackground ignores its arguments and copies each APK. onPostExecute shares
 * whatever copies succeeded and then dismisses the dialog. The MIME type given to the constructor
 * is used as the intent type.
 */
package my.mobi.android.apps4u.fileutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;

import org.apache.commons.io.FileUtils;

public class ShareViaIntent extends AsyncTask<Object, Void, List<File>> {

	private final Context mContext;
	private final ArrayList<AppInfoObject> mApps;
	private final String mAppsBackupPath;
	private ProgressDialog progressDialog;
	private String type;

	public ShareViaIntent(final Context context,
			final ArrayList<AppInfoObject> apps, final String appsBackUpPath,
			String intentType) {
		super();
		mContext = context;
		mApps = apps;
		mAppsBackupPath = appsBackUpPath;
		this.type = intentType;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(mContext, "Please Wait",
				"Sending Via Other Installed Apps");
	}

	@Override
	protected List<File> doInBackground(Object... arg0) {
		File externalStorage = new File(mAppsBackupPath);
		List<File> backupFiles = new ArrayList<File>();
		for (AppInfoObject app : mApps) {
			if (app != null) {
				// publicSourceDir points to the installed APK, which is copied only when it is a
				// regular file ending in ".apk".
				File apkfile = new File(app.mApplicationInfo.publicSourceDir);
				if (apkfile != null && apkfile.isFile()
						&& apkfile.getName() != null
						&& apkfile.getName().endsWith(".apk")) {
					// A failed copy adds null here; shareAPK later drops null entries.
					backupFiles.add(saveApkInSdCard(
							app.mApplicationInfo.packageName, externalStorage,
							apkfile));
				}
			}
		}
		return backupFiles;
	}

	private File saveApkInSdCard(String packageName, File directory, File apkFile) {
		File file = null;
		// A missing folder is created with mkdir, one level only; an existing folder that is not a
		// writable directory yields null.
		if (directory.exists()) {
			if (directory.isDirectory() && directory.canWrite()) {
				file = saveAPK(packageName, directory, apkFile);
			}
		} else {
			boolean isCreated = directory.mkdir();
			if (isCreated) {
				file = saveAPK(packageName, directory, apkFile);
			}
		}
		return file;
	}

	private File saveAPK(String packageName, File directory, File apkFile) {
		File file;
		try {
			// APKs under the platform's generic name ("pkg.apk", or "base.apk" on current versions)
			// are renamed to packageName.apk so several apps do not overwrite one another's copy.
			if (Utils.hasGenericApkName(apkFile)
					&& packageName != null && packageName.length() > 0) {
				file = new File(directory, packageName + ".apk");
				// The third argument false means the copy does not keep the source file's
				// modification date.
				FileUtils.copyFile(apkFile, file, false);
			} else {
				FileUtils.copyFileToDirectory(apkFile, directory, false);
				// Source "/data/app/com.x-1.apk" copied into "/sdcard/backup" gives
				// "/sdcard/backup/com.x-1.apk".
				file = new File(directory.getAbsolutePath() + "/"
						+ apkFile.getName());
			}

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	@Override
	protected void onPostExecute(List<File> result) {
		// With no copies nothing is sent, but the dialog is still dismissed.
		if (result != null && result.size() > 0) {
			shareAPK(result);
		}
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void shareAPK(List<File> files) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : files) {
			if (file != null) {
				uris.add(Uri.fromFile(file));
			}
		}
		if (uris.size() > 0) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// NEW_TASK is needed because mContext may not be an Activity, and starting an activity
			// from any other context requires it.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType(type);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Apk Files");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"Find Apk Files in the Attachments");
			try {
				mContext.startActivity(shareIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
