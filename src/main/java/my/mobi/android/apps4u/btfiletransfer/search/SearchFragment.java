/*
 * Shows the results of a file-name search and the actions on them. When its view is created, it
 * reads the query and storage paths from the hosting activity's intent and starts a SearchTask
 * over those directories. The context menu acts on one long-pressed item, and the options menu
 * acts on the items checked in the adapter. Both delete paths run a SearchDeleteFileTask, which
 * calls getAdapter to drop the deleted items. Two preferences read in onCreate decide whether
 * deletes ask for confirmation and whether they run with root.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FilePropertiesDialog;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.NameFileFilter;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.IOCase;

public class SearchFragment extends ListFragment implements MyFragment {
	
	private SharedPreferences mPrefs;
	public boolean deleteConfirmation=false;
	public boolean rootEnabled=false;
	
	public SearchFragment()
	{
		// Without this call the fragment would not receive the options-menu callbacks handled in
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Both preferences default to false and are read once, so a change takes effect only when
		// the fragment is created again.
		deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);
	}
			
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getListView().setDividerHeight(2);
		setEmptyText("No Search Result");
		
		// Registering the list gives long-pressed rows the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());	
		
		
		List<File> searchDirectories=new ArrayList<File>();
		// The intent must carry both extras, as SearchDialog supplies them; the path list is
		// iterated directly.
		ArrayList<String> storagePaths=getActivity().getIntent().getStringArrayListExtra("STORAGE_PATHS");
		String queryString = getActivity().getIntent().getStringExtra("queryString");
		
		for(String str:storagePaths)
			searchDirectories.add(new File(str));
		
		BtFileTransferApp btFileTransferApp=(BtFileTransferApp) getActivity().getApplication();
		// Name matching ignores case.
		FilenameFilter filenameFilter=new NameFileFilter(queryString,IOCase.INSENSITIVE,false);
		SearchTask searchTask=new SearchTask(this,searchDirectories,btFileTransferApp.getImageLoader(),false,filenameFilter,btFileTransferApp.getOrderSelected());
		searchTask.execute(ShowAppEnum.ALL);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 5 are the cases handled in onContextItemSelected, so the two must change
		// together.
		menu.add(Menu.NONE, 1, 0,"Send Via Bluetooth");
		menu.add(Menu.NONE, 2, 1,"Share");
		menu.add(Menu.NONE, 3, 2,"Delete");
		menu.add(Menu.NONE, 4, 3,"Open With...");
		menu.add(Menu.NONE, 5, 4,"Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled=false;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// These casts need the list's adapter to be a SearchAdaptor; info.position is the
		// long-pressed row.
		SearchAdaptor searchAdaptor=(SearchAdaptor)getListAdapter();
		FileItem fileItem=searchAdaptor.getItem(info.position);	    

		switch(item.getItemId())
		{
			case 1:
				// Only plain files can be sent; a folder gets a message instead.
				if(fileItem.isFile())
					Utils.sendUsingBluetooth(getActivity(),fileItem.file,"text/plain");
				else
					Toast.makeText(getActivity(),"Could not send folder. Select File to send via bluetooth", Toast.LENGTH_LONG).show();

				isHandled=true;
				break;
			case 2:
				
				Uri uri = Uri.fromFile(fileItem.file);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TEXT,"Content");
								
				// A failure to launch a share target is caught and only printed, so the action
				// ends normally.
				try
				{
					getActivity().startActivity(shareIntent);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				
				isHandled=true;
				break;
			case 3:
				
				List<FileItem> files=new ArrayList<FileItem>();
				files.add(fileItem);
				// A one-item list lets the context menu reuse the same delete task as
				// multi-selection. With confirmation on, the task goes to the confirmation dialog
				// instead of running here.
				SearchDeleteFileTask searchDeleteFileTask=new SearchDeleteFileTask(this,files,rootEnabled);
				if(deleteConfirmation)
					Utils.showDeleteFileConfirmation(getActivity(), null,searchDeleteFileTask);
				else
					searchDeleteFileTask.execute();
				
				isHandled=true;
				break;
			case 4:
				Utils.showTargetApps(getActivity(), fileItem);
				isHandled=true;
				break;	
			case 5:
				FilePropertiesDialog filePropertiesDialog=new FilePropertiesDialog(getActivity());
				filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
				isHandled=true;
				break;	
		}	  
		// Ids outside the switch leave this false, so the event is reported as unhandled.
		return isHandled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean isHandled=false;
		
		int id = item.getItemId();
		if (id == R.id.action_sort_search_result) {
			showSortDialog();
			isHandled=true;
	    }
	    else if (id == R.id.action_select) {
			SearchAdaptor adaptor= (SearchAdaptor) getListAdapter();
			if (adaptor != null) {
				// This toggles selection. If every item is already selected, it clears them all
				// and shows the unchecked icon; otherwise it selects all.
				if (adaptor.isAllSelected()) {
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adaptor.setSelectNone();
					
				} else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adaptor.setSelectAll();
				}
				// Rebinds the rows so each checkbox reflects the new selection.
				adaptor.notifyDataSetChanged();
			}
			isHandled=true;
		}
		else if (id == R.id.action_delete) {
			SearchAdaptor adaptor= (SearchAdaptor) getListAdapter();
			if (adaptor != null) {				
				List<FileItem> selectedFiles=adaptor.getSelectedFiles();
				// A null or empty selection shows "No File Selected" instead of starting a task.
				if(selectedFiles!=null && selectedFiles.size()>0)
				{
					SearchDeleteFileTask searchDeleteFileTask=new SearchDeleteFileTask(this,selectedFiles,rootEnabled);
					if(deleteConfirmation)
						Utils.showDeleteFileConfirmation(getActivity(),adaptor,searchDeleteFileTask);
					else
						searchDeleteFileTask.execute();
				}
				else
					Toast.makeText(getActivity(),"No File Selected", Toast.LENGTH_LONG).show();
				
				
			}
			isHandled=true;
		}
		else if(id==R.id.action_send_bluetooth){
			
			SearchAdaptor adaptor= (SearchAdaptor) getListAdapter();			
			if(adaptor!=null)
			{
				List<FileItem> selectedFiles=adaptor.getSelectedFiles();
				if(selectedFiles!=null && selectedFiles.size()>0)
				{
					ShareFilesOptionsDialog shareFilesOptionsDialog=new ShareFilesOptionsDialog(getActivity(),"image/*",selectedFiles,"Files", "Files");
					shareFilesOptionsDialog.buildDialog().show();
				}
				else
					Toast.makeText(getActivity(),"No File Selected", Toast.LENGTH_LONG).show();				
			}
			isHandled=true;		
		}		
		else
		{
			// Any other id falls through to the default handling.
			isHandled = super.onOptionsItemSelected(item);
		}
		
		return isHandled;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SearchAdaptor searchAdaptor= (SearchAdaptor) getListAdapter();
		if (searchAdaptor != null) {
			FileItem fileItem = searchAdaptor.getItem(position);
			if (fileItem != null) 
			{
				// A tap offers apps to open the item, the same as the "Open With..." context item.
				Utils.showTargetApps(getActivity(),fileItem);
			}
		}		
	}
	
	private void showSortDialog()
	{
		SearchAdaptor searchAdaptor= (SearchAdaptor) getListAdapter();
		BtFileTransferApp searchApp= (BtFileTransferApp) getActivity().getApplication();
		// The dialog gets this adapter and the app-wide order currently selected.
		SortDialog sortDialog=new SortDialog(getActivity(), searchAdaptor,searchApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}
	
	@Override
	public SearchBaseAdapter getAdapter() {
		// SearchDeleteFileTask calls this after a successful delete to remove the deleted items
		// from the list.
		return ((SearchBaseAdapter) getListAdapter());
	}
}
