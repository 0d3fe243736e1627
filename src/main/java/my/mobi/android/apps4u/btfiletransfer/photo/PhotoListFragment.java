/*
 * Lists image files found under the storage folders given in the fragment's arguments. The user
 * can send, share, delete, rename, open, inspect, filter, sort and select them. onViewCreated
 * starts a PhotoSearchTask, and its result becomes the list adapter, so the menu handlers can find
 * no adapter until the search finishes. Deletes run through PhotoDeleteFileTask, either at once or
 * after a confirmation, as set by preferences read in onCreate. Tapping a row fills ImageSingleton
 * with every listed file and opens GalleryActivity, and files the gallery marks for deletion come
 * back through onActivityResult.
 */
package my.mobi.android.apps4u.btfiletransfer.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FilePropertiesDialog;
import my.mobi.android.apps4u.btfiletransfer.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileRenameDialog;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImagePagerFragment;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.fileutils.FileExtnFilter;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class PhotoListFragment extends ListFragment implements
		MyFragment {

	/**
	 * Kept so that onDestroy can cancel the search while it is still running.
	 */
	private PhotoSearchTask photoSearchTask;
	private SharedPreferences mPrefs;
	/**
	 * Read from the "delete_confirmation" preference in onCreate; when true, menu deletes go
	 * through Utils.showDeleteFileConfirmation instead of running at once.
	 */
	public boolean deleteConfirmation = false;	
	/**
	 * Read from the "root_explorer" preference and passed on to every PhotoDeleteFileTask and
	 * FileRenameDialog made here.
	 */
	public boolean rootEnabled = false;	
	/**
	 * Set in onCreate and cleared the first time onPrepareOptionsMenu finds the "all" filter item,
	 * so the default check mark is set only once and a filter the user picks later is not
	 * overwritten.
	 */
	private boolean firstRun;
	
	public PhotoListFragment()
	{
		// Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
		// onOptionsItemSelected are not called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Preferences are read once per creation, so a change made elsewhere only takes effect
		 // when the fragment is created again.
		 mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());	           
		 deleteConfirmation=mPrefs.getBoolean("delete_confirmation", false);	
		 rootEnabled=mPrefs.getBoolean("root_explorer", false);
		 firstRun=true;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);		
		setEmptyText("No Photos Found");
		// Long-pressing a row then calls onCreateContextMenu, and the chosen entry reaches
		// onContextItemSelected.
		registerForContextMenu(getListView());						
		
		List<File> searchDirectories = new ArrayList<File>();
		// The arguments must hold a non-null "STORAGE_PATHS" list, since the loop below iterates
		// it directly.
		ArrayList<String> storagePaths=getArguments().getStringArrayList("STORAGE_PATHS");
		for(String path:storagePaths)
			searchDirectories.add(new File(path));
		boolean showHidden=getArguments().getBoolean("show_hidden");		
		BtFileTransferApp btFileTransferApp=(BtFileTransferApp)getActivity().getApplication();		
		// The hidden-file flag, the image filter and the sort order held by the application decide
		// what the task finds; its onPostExecute installs the adapter.
		photoSearchTask=new PhotoSearchTask(this, searchDirectories, btFileTransferApp.getImageLoader(),
													showHidden,FileExtnFilter.IMAGE_WITHOUT_THUMBNAILS_EXTN_FILTER,
													btFileTransferApp.getOrderSelected());
		photoSearchTask.execute(ShowAppEnum.ALL);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {		
		// Options are added only when the activity shows the two-pane layout; otherwise
		// onPrepareOptionsMenu finds no filter item and does nothing.
		if(getActivity().findViewById(R.id.twopaneLayout)!=null)
			inflater.inflate(R.menu.photos_two_pane_option_menu,menu);
		super.onCreateOptionsMenu(menu,inflater);		
	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
																	
		// The item ids 1 to 6 are matched by number in onContextItemSelected, so both places must
		// change together.
		menu.add(0,1,0,"Send Via Bluetooth");
		menu.add(0,2,1,"Share");
		menu.add(0,3,2,"Delete");										
		menu.add(0,4,3,"Rename");
		menu.add(0,5,4,"Open With...");
		menu.add(0,6,5,"Properties");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		// The long-pressed row's position picks its FileItem from the current adapter.
		AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();	
		PhotoListAdapter photoListAdapter=(PhotoListAdapter)getListAdapter();
		FileItem fileItem=photoListAdapter.getItem(menuInfo.position);
		
		// Send via Bluetooth
		if(item.getItemId()==1)
		{
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "image/*");			
			return true;
		}
		// Share
		else if(item.getItemId()==2)
		{			
			Uri uri=Uri.fromFile(fileItem.file);			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:"+fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			// startActivity throws when no app can take the intent; the error is only printed and
			// the item still counts as handled.
			try {
				getActivity().startActivity(shareIntent);
			}catch(Throwable e)
			{
				e.printStackTrace();
			}
			return true;
		}		
		// Delete
		else if(item.getItemId()==3)
		{
			List<FileItem> files=new ArrayList<FileItem>();
			files.add(fileItem);
			// A one-file list reuses the same delete task as the multi-select delete.
			PhotoDeleteFileTask photoDeleteFileTask=new PhotoDeleteFileTask(this,files,rootEnabled);
			if(deleteConfirmation)
				Utils.showDeleteFileConfirmation(getActivity(), null, photoDeleteFileTask);
			else
				photoDeleteFileTask.execute();
			return true;		
		}
		// Rename
		else if(item.getItemId()==4)
		{			
			// The dialog gets the row position and the parent folder so the renamed file stays in
			// the same directory.
			FileRenameDialog renameDialog = new FileRenameDialog(this, menuInfo.position, fileItem, fileItem.file.getParentFile(),rootEnabled);
			renameDialog.buildDialog().show();			
			return true;		
		}
		// Open With
		else if(item.getItemId()==5)
		{
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileItem.file), "image/*");
			// Uses the gallery's request code, so whatever the viewer returns is handled by
			// onActivityResult like a gallery result.
			startActivityForResult(intent, ImagePagerFragment.requestCode);
			
			return true;
		}
		// Properties
		else if(item.getItemId()==6)
		{
			FilePropertiesDialog filePropertiesDialog=new FilePropertiesDialog(getActivity());
			filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			
			return true;
		}
						
		return false;
	}
				
	@Override
	public void onPrepareOptionsMenu(Menu menu) {			
			MenuItem filterMenuItems=menu.findItem(R.id.action_filter);
			SubMenu filterSubMenu=null;
			if(filterMenuItems!=null)
			{
				filterSubMenu=filterMenuItems.getSubMenu();				
				if(filterSubMenu!=null)
				{
					// Makes group 0 checkable and exclusive, so checking one filter unchecks the
					// others.
					filterSubMenu.setGroupCheckable(0, true, true);
					MenuItem item=filterSubMenu.findItem(R.id.all);
					if(item!=null && firstRun)
					{
						firstRun=false;
						item.setChecked(true);
					}
				}
			}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		if(item.getItemId()==R.id.action_sort_photos)
		{
			showSortDialog();
			return true;
		}
		else if(item.getItemId()==R.id.all)
		{
			// With the exclusive group, this moves the check mark from any other filter to "all".
			item.setChecked(true);
			SearchBaseAdapter adaptor=getAdapter();
			if(adaptor!=null)
			{
			// Restores the full search result after a camera or downloaded filter narrowed it.
			adaptor.reloadToMasterList();
			adaptor.notifyDataSetChanged();
			}
			return true;
		}
		else if(item.getItemId()==R.id.camera)
		{
			item.setChecked(true);
			PhotoListAdapter adaptor=(PhotoListAdapter)getAdapter();
			if(adaptor!=null)
			{
				adaptor.showCameraPhotos();
				adaptor.notifyDataSetChanged();
			}
			return true;
		}
		else if(item.getItemId()==R.id.downloaded)
		{
			item.setChecked(true);
			PhotoListAdapter adaptor=(PhotoListAdapter)getAdapter();
			if(adaptor!=null)
			{
				adaptor.showDownloadedPhotos();
			    adaptor.notifyDataSetChanged();
			}
		
			return true;
		}				
		else if(item.getItemId()==R.id.action_select)
		{
			PhotoListAdapter adapter=(PhotoListAdapter)getListAdapter();
			if(adapter!=null)
			{
				// Works as a toggle: if every row is selected it clears the selection and shows
				// the unchecked icon, otherwise it selects all.
				if(adapter.isAllSelected())
				{
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
			    	adapter.setSelectNone();
				}
				else
				{
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adapter.setSelectAll();
				}
				  adapter.notifyDataSetChanged();
			}
			return true;
		}	
		
		else if(item.getItemId()==R.id.action_delete)
		{
			PhotoListAdapter adapter=(PhotoListAdapter)getListAdapter();
			if(adapter!=null)
			{
				List<FileItem> files=adapter.getSelectedFiles();
				// An empty or null selection shows a toast instead of starting a task.
				if(files!=null && files.size()>0)
				{
					PhotoDeleteFileTask photoDeleteFileTask=new PhotoDeleteFileTask(this,files,rootEnabled);
					if(deleteConfirmation)  				
						Utils.showDeleteFileConfirmation(getActivity(), adapter, photoDeleteFileTask);
					else
					{
						photoDeleteFileTask.execute();
					}
				}
				else
				{
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}							
			return true;
		}	
		else if(item.getItemId()==R.id.action_send_bluetooth)
		{
			PhotoListAdapter adapter=(PhotoListAdapter)getListAdapter();
			if(adapter!=null)
			{
				List<FileItem> files=adapter.getSelectedFiles();
				if(files!=null && files.size()>0)				
				{
					ShareFilesOptionsDialog shareFilesOptionsDialog=new ShareFilesOptionsDialog(getActivity(), "image/*", files,"Photos","Photos");
					shareFilesOptionsDialog.buildDialog().show();
				}
				else
				{
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}							
			return true;
		}
		  
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {			
		final PhotoListAdapter adaptor=(PhotoListAdapter)getListAdapter();
		if(adaptor!=null)
		{
			// The dialog is indeterminate and cancelable; cancelling only hides it, and the thread
			// below keeps running.
			final ProgressDialog progressDialog = ProgressDialog.show(
				    getActivity(), "", "Opening...", true,true);
			
			// Fill the gallery list off the UI thread, then open the gallery
			new Thread(new Runnable(){
			@Override
			public void run() 
			{				
				// Clears the previous gallery contents before the current list is copied in.
				ImageSingleton.getInstance().reset();
				// The user may cancel and leave the screen meanwhile; then nothing is opened.
				final Activity activity=getActivity();
				// The user may have left the screen; then no gallery opens and the dialog is not
				// dismissed here.
				if(activity==null)
					return;
				Intent intent=new Intent(activity,GalleryActivity.class);
				List<FileItem> fileItems=adaptor.getAllFiles();
				if(fileItems!=null && fileItems.size()>0)
				{
					ArrayList<GalleryItem> paths=new ArrayList<GalleryItem>();
					for(FileItem item:fileItems)
					{
						paths.add(new GalleryItem("file://"+item.getAbsolutePath(),item.getName()));
					}
					ImageSingleton.getInstance().addItems(paths);
					// The tapped row's position is passed as the index the gallery opens at.
					intent.putExtra("FILE_POSITION", position);
					intent.putExtra("PATH_TYPE", "local");
					
					// Checked again because the fragment can be detached while the list is being
					// copied.
					if(getActivity()!=null)
						startActivityForResult(intent, ImagePagerFragment.requestCode);
				}
				
				// The activity taken above is still there to dismiss the dialog, even if the
				// fragment has been detached by then.
				activity.runOnUiThread(new Runnable(){
					public void run() 
					{
							if (progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
					}
				});							
			}}).start();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a gallery result that asks for a refresh and carries data is handled.
		if(requestCode==ImagePagerFragment.requestCode && resultCode==ImagePagerFragment.REQUIRE_REFRESH_CODE && data!=null)
		{
			ArrayList<String> filesToDelete=data.getStringArrayListExtra("FILES_TO_DELETE");
			if(filesToDelete!=null && filesToDelete.size()>0)
			{
				List<FileItem> files=new ArrayList<FileItem>();								
				for(String s:filesToDelete)
				{					
					// strip the "file://" prefix
					String path=s.substring(7);					
					files.add(new FileItem(new File(path), false));
				}				
				PhotoDeleteFileTask photoDeleteFileTask=new PhotoDeleteFileTask(this,files,rootEnabled);
				// Deletions asked for by the gallery run at once, whatever the delete_confirmation
				// preference says.
				photoDeleteFileTask.execute();
				
			}
		}
	}
	
			
	private void showSortDialog()
	{
		PhotoListAdapter adaptor=(PhotoListAdapter) getListAdapter();
		BtFileTransferApp btFileTransferApp=(BtFileTransferApp)getActivity().getApplication();
		// The dialog re-sorts the current adapter, starting from the order held by the
		// application.
		SortDialog sortDialog=new SortDialog(getActivity(), adaptor,btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();				
	}
	
	
	@Override
	public void onDestroy() {
		// Only a running search is cancelled, and PhotoSearchTask drops the results of a cancelled
		// search, so no adapter is set on a destroyed fragment.
		if(photoSearchTask!=null && photoSearchTask.getStatus()==AsyncTask.Status.RUNNING)
			photoSearchTask.cancel(true);
		super.onDestroy();
	}
	@Override
	public SearchBaseAdapter getAdapter() {		
		// Returns null until the search task has installed an adapter.
		return (SearchBaseAdapter)getListAdapter();
	}	
}
