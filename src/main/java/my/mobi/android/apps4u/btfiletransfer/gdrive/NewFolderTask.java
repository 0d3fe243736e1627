/*
 * Creates a Drive folder in the background and adds the resulting item to the list adapter.
 * onPreExecute shows an indeterminate progress dialog, doInBackground inserts the folder and
 * builds a GDriveFileItem from the server's reply, and onPostExecute adds that item or toasts a
 * failure, then dismisses the dialog. The item field carries the result from the worker thread to
 * the UI thread.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.util.Arrays;

import my.mobi.android.apps4u.btfiletransfer.R;

public class NewFolderTask extends AsyncTask<Object, Void, Integer> {
	private static final int RESULT_OK = 1;
	private static final int FOLDER_NOT_CREATED = 2;
	private static final int FILE_ALREADY_EIXT = 3;
	private ProgressDialog progressDialog;
	private Activity activity;	
	private GDriveFileItem gDriveFileItem;
	private GDriveBaseAdapter gDriveBaseAdapter;
	private Drive drive;
	private String parentId;
	public NewFolderTask(final Activity activity, final Drive drive, GDriveBaseAdapter gDriveBaseAdapter,String parentId) {
		this.activity = activity;
		this.drive = drive;
		this.gDriveBaseAdapter = gDriveBaseAdapter;
		this.parentId = parentId;		
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "Creating Folder...", true);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		String fileName = (String) params[0];
		int type = (Integer) params[1];
		if (type == 1) {
			try {
			    File body = new File();
			    body.setTitle(fileName);
			    body.setDescription(fileName);			   
			    // This MIME type is what makes Drive treat the new entry as a folder.
			    body.setMimeType("application/vnd.google-apps.folder");
			    // Without a non-empty parent id the request is sent with no parent set.
			    if(parentId!=null && parentId.length()>0){
			    	ParentReference newParent = new ParentReference().setId(parentId);
					body.setParents(Arrays.asList(newParent));
			    }	  
			 
			    // Any failure here or while reading the reply, including a missing modified date,
			    // is caught below and reported as FOLDER_NOT_CREATED.
			    File file = drive.files().insert(body).execute();
			    gDriveFileItem = new GDriveFileItem(file.getTitle(), true);
			    gDriveFileItem.setId(file.getId());				
				gDriveFileItem.setMimeType(file.getMimeType());				
				gDriveFileItem.setParentId(parentId);
				gDriveFileItem.setIconLink(file.getIconLink());
				// getValue gives milliseconds since the epoch.
				gDriveFileItem.setLastModified(file.getModifiedDate().getValue());	
				if(file.getDownloadUrl()!=null){
					gDriveFileItem.setDownloadUrl(file.getDownloadUrl());
				}				
			} catch(Throwable e){
			  e.printStackTrace();
			  return	FOLDER_NOT_CREATED;
			}
		} 
		return RESULT_OK;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		if (result== RESULT_OK && gDriveFileItem !=null){
			gDriveBaseAdapter.add(gDriveFileItem);
		} else if (result == FILE_ALREADY_EIXT) {
			Toast.makeText(activity, R.string.file_already_exist, Toast.LENGTH_LONG).show();
		} else if (result == FOLDER_NOT_CREATED) {
			Toast.makeText(activity, "Unable to Create Folder", Toast.LENGTH_LONG).show();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {				
				e.printStackTrace();
			}

		}
	}

}
