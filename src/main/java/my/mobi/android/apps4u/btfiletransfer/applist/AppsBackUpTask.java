package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;

import org.apache.commons.io.FileUtils;
import my.mobi.android.apps4u.fileutils.Utils;

/**
 * Copies the APK files of the given apps into the backup folder, with a progress dialog while it
 * runs.
 */
public class AppsBackUpTask extends AsyncTask<Object, Void, AppsBackUpErrCodes> {

	private final ArrayList<AppInfoObject> mApps;
	private final String mAppsBackupPath;

	private ProgressDialog progressDialog;
	private final Context mContext;
	
	public AppsBackUpTask(Context mContext, ArrayList<AppInfoObject> mApps,String appsBackUpPath) {
		this.mContext = mContext;
		this.mApps = mApps;
		this.mAppsBackupPath=appsBackUpPath;
	}

	@Override
	protected void onPreExecute() {
	   // Shown on the UI thread before the copy starts; onPostExecute dismisses it.
	   progressDialog = ProgressDialog.show(mContext, "Please Wait", "Application Backup");
	}
	
	@Override
	protected AppsBackUpErrCodes doInBackground(Object... paramas) {
		AppsBackUpErrCodes returnCode=AppsBackUpErrCodes.SUCCESSFUL;
		
		File appsBackupDir=new File(mAppsBackupPath);
		
		for(AppInfoObject appInfoObject:mApps){
			if(appInfoObject!=null){
				File apkfile=new File(appInfoObject.mApplicationInfo.publicSourceDir);
			   // Skips apps whose source is not a regular file ending in .apk.
			   if(apkfile!=null && apkfile.isFile() && apkfile.getName()!=null && apkfile.getName().endsWith(".apk")) {
				  // The first failure is kept, so a later app's success does not hide it.
				  AppsBackUpErrCodes appCode =saveApkInSdCard(appInfoObject.mApplicationInfo.packageName, appsBackupDir, apkfile);
				  if(returnCode==AppsBackUpErrCodes.SUCCESSFUL)
					  returnCode =appCode;
			   }
			}
		}
		
		return returnCode;
	}

	private AppsBackUpErrCodes saveApkInSdCard(String pkgName, File appsBackupDir, File apkfile) {
		AppsBackUpErrCodes returnCode=AppsBackUpErrCodes.SUCCESSFUL;
		// An existing path that is not a directory cannot hold the backups, so it is reported as
		// an uncreated backup directory.
		if(appsBackupDir.exists()) {
			if(appsBackupDir.isDirectory()) {
				if(!appsBackupDir.canWrite()){
					returnCode=AppsBackUpErrCodes.PERM_DENIED;
				} else {
					returnCode=saveAPK(pkgName, appsBackupDir, apkfile);
				}
			} else {
				returnCode=AppsBackUpErrCodes.BACUP_DIR_NOT_CREATED;
			}
			
		}else {
			// mkdir makes only the last level, so the parent storage directory must already exist.
			boolean isCreated=appsBackupDir.mkdir();
			if(isCreated){
				returnCode=saveAPK(pkgName, appsBackupDir, apkfile);
			} else {
				returnCode=AppsBackUpErrCodes.BACUP_DIR_NOT_CREATED;
			}
		}
		return returnCode;
	}

	private AppsBackUpErrCodes saveAPK(String pkgName, File appsBackupDir, File apkfile) {
		try {
			// An APK simply named pkg.apk (base.apk on current versions) is renamed to its package
			// name, e.g. com.example.app.apk, so that several such APKs do not overwrite one another
			// in the folder.
			if(Utils.hasGenericApkName(apkfile) && pkgName!=null && pkgName.length()>0) {
				File backupFile=new File(appsBackupDir, pkgName+".apk");
				FileUtils.copyFile(apkfile, backupFile, false);
			} else  {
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
		Toast.makeText(mContext, errorcodes.mMessage, Toast.LENGTH_LONG).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
