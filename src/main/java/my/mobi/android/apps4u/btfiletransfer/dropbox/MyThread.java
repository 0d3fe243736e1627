/*
 * Background worker that expands a selection of Dropbox items into plain files, downloads them
 * into a local folder and then shows the share options dialog for the files it got. The
 * constructor takes the folder, the selection, the client and the owning list fragment.
 * setProgressDialog may supply a dialog to dismiss at the end, and stopThread cuts the run short.
 * The fragment's activity is used for the downloads and for posting the result to the UI thread.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.ProgressDialog;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;

import org.apache.commons.io.FileItem;

class MyThread extends Thread
{
	private DropboxFilesListFragment dropboxFilesListFragment;
	private DropboxAPI<AndroidAuthSession> mApi;
	private List<DropboxFileItem> selectedFiles;
	private String downloadPath;
	/**
	 * Volatile so that run sees a stopThread call made from another thread. It is checked only
	 * during the download phase, not while folders are listed.
	 */
	private volatile boolean isRunning = true;
	private ProgressDialog progressDialog;
	
	public MyThread(String downloadPath,List<DropboxFileItem> selectedFiles,DropboxAPI<AndroidAuthSession> mApi,DropboxFilesListFragment dropboxFilesListFragment)
	{
		this.downloadPath=downloadPath;
		this.selectedFiles= selectedFiles;
		this.mApi=mApi;
		this.dropboxFilesListFragment = dropboxFilesListFragment;		
	}
	
	public void setProgressDialog(ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}
	
	public void stopThread()
	{
		isRunning = false;
	}
	
	@Override
	public void run()
	{
		List<DropboxFileItem> filesToSend = new ArrayList<DropboxFileItem>();
		// Folders are expanded two levels deep: their direct files plus the files in their
		// immediate subfolders. Selecting /A with /A/x.txt, /A/B/y.txt and /A/B/C/z.txt yields the
		// first two files but skips z.txt.
		for(DropboxFileItem fileItem:selectedFiles)
		{
			if(fileItem.isDirectory())
			{
				List<DropboxFileItem> fetchedFiles = fileItem.listFiles(mApi);
				for(DropboxFileItem dropboxFileItem:fetchedFiles)
				{
					if(dropboxFileItem.isFile())
					{
						filesToSend.add(dropboxFileItem);
					}
					else
					{
						List<DropboxFileItem> files = dropboxFileItem.listFiles(mApi);
						for(DropboxFileItem dropboxFile:files)
						{
							if(dropboxFile.isFile())
								filesToSend.add(dropboxFile);
						}
					}
				}
			}
			else
			{
				filesToSend.add(fileItem);
			}
		}
				
		if(dropboxFilesListFragment != null && dropboxFilesListFragment.getActivity() != null)
				{
					final List<FileItem> downloadedFiles = new ArrayList<FileItem>();
					for(DropboxFileItem dropboxFileItem:filesToSend)
					{
						// Once stopped, the remaining files are skipped without downloading.
						// Failed downloads return a null path and are left out of the list.
						if(isRunning)
						{
							String downloadFilePath = DropboxUtils.downloadFile(dropboxFileItem, downloadPath, dropboxFilesListFragment.getActivity());
							if(downloadFilePath != null)
							downloadedFiles.add(new FileItem(new File(downloadFilePath), false));
						}
					}
					// A stopped run neither dismisses the progress dialog nor shows the share
					// dialog.
					if(isRunning)
					{
					dropboxFilesListFragment.getActivity().runOnUiThread(new Runnable()
					{							
						@Override
						public void run()
						{
							if(progressDialog !=null && progressDialog.isShowing())
							{
								try
								{
									progressDialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(dropboxFilesListFragment.getActivity(),"image/*", downloadedFiles,"Files","Files");
							shareFilesOptionsDialog.buildDialog().show();							
						}
					});
				}
			}						
	}
}
