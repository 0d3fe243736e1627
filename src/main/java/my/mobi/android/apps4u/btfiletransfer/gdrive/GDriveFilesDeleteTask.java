/*
 * Deletes a list of Drive files on a background thread while a modal "Deleting..." dialog is
 * shown, then removes the same items from the given adapter on the UI thread. onPreExecute shows
 * the dialog, doInBackground sends one delete request per item, and onPostExecute updates the
 * adapter and then dismisses the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.api.services.drive.Drive;

import java.util.List;

public class GDriveFilesDeleteTask extends AsyncTask<Object, Void, Integer>
{

	protected Drive drive;
	protected List<GDriveFileItem> grDriveFileItems;

	public static final int DELETE_SUCESSFUL = 1;
	public static final int DELETE_UNSUCESSFUL = 2 ;

	private boolean useDefault=true;
	protected Activity activity;
	private GDriveBaseAdapter gDriveBaseAdapter;
	protected ProgressDialog progressDialog;
	public GDriveFilesDeleteTask( Activity activity , List<GDriveFileItem> grDriveFileItems, Drive drive , GDriveBaseAdapter gDriveBaseAdapter,boolean useDefault ) 
	{
		this.activity=activity;
		this.grDriveFileItems=grDriveFileItems;
		this.drive = drive;
		this.gDriveBaseAdapter=gDriveBaseAdapter;
		this.useDefault=useDefault;
	}

	@Override
	protected void onPreExecute() 
	{
		progressDialog=ProgressDialog.show(activity, "", "Deleting...", true);
	}

	@Override
	protected Integer doInBackground(Object... params)
	{
		int result=DELETE_SUCESSFUL;

		// Each item is deleted by its Drive id in its own request; an exception on one item is
		// printed and the loop moves on to the next, leaving result unchanged.
		for(GDriveFileItem grDriveFileItem:grDriveFileItems)
		{
			try {
				drive.files().delete(grDriveFileItem.getId()).execute();
			} catch (Exception e) {
			e.printStackTrace();
			}
	
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) 
	{

		if(result==DELETE_SUCESSFUL)
		{
			// useDefault is handed to the adapter's remove call exactly as it was given to the
			// constructor.
			gDriveBaseAdapter.remove(grDriveFileItems,useDefault);
		}
		else 
			if(result==DELETE_UNSUCESSFUL)
		{
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			try{
			progressDialog.dismiss();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
