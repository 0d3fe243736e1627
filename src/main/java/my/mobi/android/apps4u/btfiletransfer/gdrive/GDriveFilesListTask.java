/*
 * Fetches the children of one Drive folder on a background thread, turns them into GDriveFileItem
 * objects and installs them in the list fragment through a new GDriveFilesListAdapter. An empty
 * searchPath means the root: its id is looked up, pushed onto GDriveFilesListFragment's
 * folderStack and handed to the activity; otherwise searchPath is the folder id. Play Services and
 * authorization errors are passed to the activity to resolve, and any failure still yields the
 * items collected so far. A "Refreshing..." dialog is shown only when requested and is dismissed
 * after the adapter is set.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.GDriveActivity;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class GDriveFilesListTask extends AsyncTask<ShowAppEnum, Void, List<GDriveFileItem>> {

	private GDriveActivity activity;
	private Drive mApi;


	private boolean showProgressBar = false;

	private ProgressDialog progressDialog;

	protected MyFragment listFragment;
	protected String searchPath;

	protected boolean showHidden;
	protected int previousPosition;
	private int order;  



	public GDriveFilesListTask(GDriveActivity activity , int order, MyFragment listFragment, String searchPath,  Drive api, boolean showHidden, int previousPosition, boolean showProgress){
		this.activity = activity;
		this.listFragment=listFragment;
		this.searchPath= searchPath;  
		this.showHidden = showHidden;
		mApi=api;   
		this.previousPosition=previousPosition;
		this.order=order;
		this.showProgressBar = showProgress;
	}


	@Override
	protected void onPreExecute() {
		if (showProgressBar) {
			progressDialog = ProgressDialog.show(activity, "", "Refreshing...",
					true);
		}
	}


	@Override
	protected List<GDriveFileItem> doInBackground(ShowAppEnum... arg0){
		List<GDriveFileItem> fileItems = new ArrayList<GDriveFileItem>();
		try {  


			final String search;

			String parent_id;
			if(searchPath.length()==0){
				// No folder given: start at the Drive root
				About about=mApi.about().get().execute();

				parent_id = about.getRootFolderId();

				GDriveFilesListFragment.folderStack.add(new GDriveItem(parent_id,"My Drive"));
				activity.setGDriveId(parent_id);
			}
			else{
				parent_id=searchPath;// searchPath holds the folder id
			}
			// Example: a parent id of abc gives the query "abc" in parents and trashed = false,
			// which lists the folder's direct children that are not in the trash.
			search="\""+parent_id+ "\" in parents and trashed = false";


			com.google.api.services.drive.Drive.Files.List request = mApi.files().list();
			request.setQ(search);

			FileList files = request.execute();

			List<File> result=files.getItems();



			if(result!=null){
				for(File file:result){

					GDriveFileItem item;

					// Folders are recognised only by the Drive folder MIME type; every other item
					// is built as a file.
					if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
						item=new GDriveFileItem(file.getTitle(),true);
					}
					else {
						item=new GDriveFileItem(file.getTitle(),false);
						if(file.getFileSize()!=null){ // Google documents do not have size
							item.setSize(file.getFileSize());


						}



					}
					item.setId(file.getId());
					item.setMimeType(file.getMimeType());
					item.setParentId(parent_id);
					item.setIconLink(file.getIconLink());
					item.setThumbnailLink(file.getThumbnailLink());
					// Stored as milliseconds since the epoch; the adapter later wraps this value
					// in a Date for display.
					item.setLastModified(file.getModifiedDate().getValue());
					item.setReadOnly(!file.getEditable());
					if(file.getDownloadUrl()!=null){

						item.setDownloadUrl(file.getDownloadUrl());
					}
					if(file.getExportLinks()!=null){
						// Google documents are downloaded through their PDF export link

						String downloadUrl =file.getExportLinks().get("application/pdf");

						// Map.get returns null when the item has no PDF export link, so the export
						// URL may be null.
						item.setExportDownloadUrl(downloadUrl);
					}
					fileItems.add(item);


				}
			}
		}
		catch(GooglePlayServicesAvailabilityIOException availabilityException) {
			availabilityException.printStackTrace();

			if(activity!=null){
				activity.showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());

				
			}
		} catch (UserRecoverableAuthIOException userRecoverableException) {
			userRecoverableException.printStackTrace();

			if(activity!=null){

				// Starts the account consent screen with REQUEST_AUTHORIZATION; the list is not retried
				// here.
				activity.startActivityForResult( userRecoverableException.getIntent(), GDriveActivity.REQUEST_AUTHORIZATION);

			}
		}
		catch (Exception e) {				
			e.printStackTrace();
		}
		// After a caught exception, the list holds whatever items were added before the failure,
		// possibly none.
		return fileItems;

	}

	protected void  onPostExecute(List<GDriveFileItem> fileItems){

		if(!isCancelled()){

			GDriveBaseAdapter adapter=null;

			Activity fragmentActivity=listFragment.getActivity();

			if(listFragment instanceof ListFragment){

				// If the fragment is detached, there is no context for the adapter, so the method
				// returns before touching the list.
				if (fragmentActivity==null)
				{
					return;
				}
				// Each run builds a fresh adapter in the given order and then restores the scroll
				// position to previousPosition.
				adapter= new GDriveFilesListAdapter(fragmentActivity , fileItems,order);
				((ListFragment)listFragment).setListAdapter(adapter);
				
				
				((ListFragment) listFragment).getListView().setSelection(
						previousPosition);

			}
			adapter.notifyDataSetChanged();
			// Dismissal is guarded by isShowing, and any exception it throws is printed and
			// ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
