/*
 * Static helpers for the Dropbox screens. downloadFile copies one remote file into a local folder
 * and reports the local path. installPackage starts the system installer for a downloaded .apk or,
 * when installing from unknown sources is switched off, offers to open settings. Both take the
 * calling Activity; downloadFile blocks on the network, and the callers shown run it on background
 * threads.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;

public class DropboxUtils 
{
	public static String downloadFile(DropboxFileItem dropboxFileItem,String downloadPath,Activity activity)
	{
		// A null result means failure: either a missing folder could not be created or the
		// transfer threw an exception.
		String downloadedPath =  null;
		File downloadDir = new File(downloadPath);
		boolean isDownloadDirExists = false;
		if(!downloadDir.exists()){
			// mkdir creates only the last folder, so the parent folder must already exist.
			isDownloadDirExists = downloadDir.mkdir();
		}
		else{
			isDownloadDirExists = true;
		}
		if(isDownloadDirExists)
		{						
				BtFileTransferApp btFileTransferApp = (BtFileTransferApp) activity.getApplication();
				DropboxAPI<AndroidAuthSession> mDBApi = btFileTransferApp.getDropboxAPI();			
				FileOutputStream outputStream = null;				
				// The name is appended directly, so downloadPath needs a trailing separator, as in
				// "/sdcard/Download/" + "a.pdf". An existing file with that name is overwritten.
				File file = new File(downloadPath+dropboxFileItem.getName());	
				try
				{
					outputStream = new FileOutputStream(file);
					
					// Streams the remote file at its absolute Dropbox path into the output; the
					// local path is recorded only if this returns without throwing.
					mDBApi.getFile(dropboxFileItem.getAbsolutePath(), null, outputStream, null);
					downloadedPath =  file.getAbsolutePath();
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The stream is closed on every path, including failures.
					if(outputStream !=null)
					{
						try
						{
							outputStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
		}
		return downloadedPath;
	}

	public static void installPackage(File file,final Activity activity) 
	{	
		boolean installNonMarketPermissionOn = false;	
		// The setting is read with a default of 0, so a missing value counts as off and any
		// nonzero value counts as on.
		int settings = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if(settings != 0)
		{			
			installNonMarketPermissionOn = true;
		}	
		if(installNonMarketPermissionOn)
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");				
				PackageManager packageManager = activity.getPackageManager();
				// The installer screen is started only if some activity resolves the
				// package-archive intent; otherwise nothing happens.
				boolean showInstallAppScreen = (intent.resolveActivityInfo(packageManager,0) == null) ? false : true;
				if(showInstallAppScreen)
					activity.startActivity(intent);							
				
			}
			catch(Throwable throwable)
			{
				throwable.printStackTrace();
			}				
		}
		else
		{
			// When the setting is off, a cancellable dialog offers to open application settings,
			// and Cancel just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.settings_opt_label,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
					activity.startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.cancel_label,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			builder.setMessage(R.string.install_nonmarket_not_allowed).create().show();
		}
	}
}
