/*
 * Finds document files under the storage paths given in the fragment arguments and lets the user
 * open, share, send, rename, delete, filter and sort them. onViewCreated starts a background
 * DocsSearchTask, and that task later installs the list adapter. Until then getListAdapter()
 * returns null, so the options-menu handlers check it for null before use. Context-menu items act
 * on the one tapped row, while options-menu items act on the adapter's whole, filtered or selected
 * list. Preferences read in onCreate decide whether deletes are confirmed first, and onDestroy
 * cancels a search that is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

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
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileRenameDialog;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.fileutils.FileExtnFilter;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class DocsListFragment extends ListFragment implements MyFragment{

	/**
	 * Set true in onCreate and cleared the first time onPrepareOptionsMenu finds the "all" filter
	 * item. The default check mark is therefore applied once and does not overwrite a filter the
	 * user picks later.
	 */
	private boolean firstRun;
	/**
	 * When true, both delete paths hand their task to Utils.showDeleteFileConfirmation instead of
	 * executing it at once.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Passed unchanged to every DocsDeleteFileTask and FileRenameDialog this fragment creates.
	 */
	public boolean rootEnabled = false; 
	private DocsSearchTask docsSearchTask;
	private SharedPreferences mPrefs;
	
	public DocsListFragment() {
		super();
		// Without this flag the host never calls onCreateOptionsMenu, onPrepareOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Preferences are read once per creation, so a change made while the fragment is alive
		// applies only after it is recreated.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);
		firstRun = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getListView().setDividerHeight(2);
		setEmptyText("No Documents Found");
		registerForContextMenu(getListView());
		List<File> searchDirectories = new ArrayList<File>();
		// The arguments must be set and must contain STORAGE_PATHS; a null list would throw
		// NullPointerException in the for-each below.
		ArrayList<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");
		for(String storagePath: storagePaths){
			searchDirectories.add(new File(storagePath));
		}
		boolean showHidden = getArguments().getBoolean("show_hidden");
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp)getActivity().getApplication();
		// The task receives this fragment so its onPostExecute can attach the adapter, and it
		// takes the app's sort order as it stands at this moment.
		docsSearchTask = new DocsSearchTask(this, searchDirectories, btFileTransferApp.getImageLoader(), showHidden, FileExtnFilter.DOCU_EXTN_FILTER, btFileTransferApp.getOrderSelected());
		docsSearchTask.execute(ShowAppEnum.ALL);
		
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated only when the activity contains the twopaneLayout view. In a
		// single-pane layout this fragment adds no items, so onPrepareOptionsMenu finds no filter
		// item.
		if(getActivity().findViewById(R.id.twopaneLayout) != null){
			//two-pane mode
			inflater.inflate(R.menu.docs_two_pane_option_menu, menu);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item IDs 1 to 6 are the cases matched in onContextItemSelected, so renumbering one
		// here needs the same change there.
		menu.add(Menu.NONE, 1, Menu.NONE,	"Send Via Bluetooth");
		menu.add(Menu.NONE, 2, 1, "Share");
		menu.add(Menu.NONE, 3, 2, "Delete");
		menu.add(Menu.NONE, 4, 3, "Rename");
		menu.add(Menu.NONE, 5, 4, "Open With...");
		menu.add(Menu.NONE, 6, 5, "Properties");
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DocsListAdapter docsListAdapter = (DocsListAdapter)getListAdapter();
		// info.position indexes the adapter's current list, which may be a filtered subset of the
		// search results.
		FileItem fileItem = docsListAdapter.getItem(info.position);
		switch (item.getItemId()) {
		case 1:
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "text/plain");
			return true;
		case 2:
			
			Uri uri = Uri.fromFile(fileItem.file);
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the exact suffixes ".pdf" and ".PDF" are typed as PDF. A name such as "a.Pdf"
			// is shared as text/plain.
			if(fileItem.file.getName().endsWith(".pdf") || fileItem.file.getName().endsWith(".PDF")){
				shareIntent.setType("application/pdf");
			}else{
				shareIntent.setType("text/plain");
			}
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" +fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			
			// Catching Throwable keeps the fragment alive when no activity can take the intent,
			// for example on ActivityNotFoundException; the failure is only printed.
			try{
				
				getActivity().startActivity(shareIntent);
			}catch(Throwable t){
				t.printStackTrace();
				
			}
			
			return true;
	      case 3:
	    	  List<FileItem> files = new ArrayList<FileItem>();
	    	  files.add(fileItem);
	    	  // A single-element list lets one tapped file use the same delete task as a
	    	  // multi-file selection.
	    	  DocsDeleteFileTask docsDeleteFileTask = new DocsDeleteFileTask(this, files, rootEnabled);
			  if(deleteConfirmation){
				  // This path passes null where the options-menu delete path passes the list
				  // adapter.
				  Utils.showDeleteFileConfirmation(getActivity(), null, docsDeleteFileTask);
			  }else{
				  docsDeleteFileTask.execute();
			  }
			  return true;
	      case 4:
	    	  FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem, fileItem.file.getParentFile(),rootEnabled);
	    	  renameDialog.buildDialog().show();
			  return true;
	      case 5:
	    	  Utils.showTargetApps(getActivity(), fileItem);
	    	  return true;
	      case 6:
	    	  FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
	    	  filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			  return true;
	    }
	    // Unknown IDs return false so the framework can offer the item to other handlers.
	    return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem filter = menu.findItem(R.id.action_filter);
		if(filter != null){
			SubMenu subMenu =filter.getSubMenu();
			if(subMenu != null){
				// Making group 0 exclusive-checkable turns the filter items into radio buttons, so
				// checking one unchecks the rest.
				subMenu.setGroupCheckable(0, true, true);
				MenuItem allFilterItem = subMenu.findItem(R.id.all);
				if(allFilterItem != null && firstRun){
					firstRun = false;
					allFilterItem.setChecked(true);
				}
				
			}
			
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_sort_docs) {
			showSortDialog();
			return true;
		}else if(id == R.id.all){
				item.setChecked(true);
				// The "all" branch uses only SearchBaseAdapter methods. The type filters below
				// cast to DocsListAdapter, so they need that adapter class.
				SearchBaseAdapter adaptor = getAdapter();
				if(adaptor != null){
					// Restores the full search result list from the adapter's master list, undoing
					// any type filter applied earlier.
					adaptor.reloadToMasterList();
					adaptor.notifyDataSetChanged();
				}
				
				return true;
		}else if(id == R.id.pdf){
				item.setChecked(true);
				DocsListAdapter adaptor = (DocsListAdapter)getAdapter();
				if(adaptor != null){
					adaptor.showPDFs();
					adaptor.notifyDataSetChanged();
				}
				
				return true;
		}else if(id == R.id.doc){
				item.setChecked(true);
				DocsListAdapter adaptor = (DocsListAdapter)getAdapter();
				if(adaptor != null){
					adaptor.showDocs();
					adaptor.notifyDataSetChanged();
				}
				
				return true;
		}else if(id == R.id.spreadsheet){
				item.setChecked(true);
				DocsListAdapter adaptor = (DocsListAdapter)getAdapter();
				if(adaptor != null){
					adaptor.showSpreadsheet();
					adaptor.notifyDataSetChanged();
				}
				
				return true;
		}else if(id == R.id.presentation){
				item.setChecked(true);
				DocsListAdapter adaptor = (DocsListAdapter)getAdapter();
				if(adaptor != null){
					adaptor.showPresentation();
					adaptor.notifyDataSetChanged();
				}
				
				return true;
		}else if(id == R.id.action_select){
			DocsListAdapter adaptor = (DocsListAdapter)getListAdapter();
			if(adaptor != null){
				// The selection toggle has two outcomes: a fully selected list becomes none, and
				// any other state, including a partial selection, becomes all.
				if(adaptor.isAllSelected()){
					//We'll toggle the selection to none
						item.setIcon(android.R.drawable.checkbox_off_background);
						item.setChecked(false);
						adaptor.setSelectNone();
				}else{
					//We'll toggle the selection to all
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adaptor.setSelectAll();
				}
				adaptor.notifyDataSetChanged();
			}
			return true;
		}else if(id == R.id.action_delete){
			DocsListAdapter adaptor = (DocsListAdapter)getListAdapter();
			if(adaptor != null){
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				// A null or empty selection shows a toast and starts no task.
				if(selectedFiles != null && selectedFiles.size()>0){
					  DocsDeleteFileTask  docsDeleteFileTask = new DocsDeleteFileTask(this, selectedFiles, rootEnabled);
					  if(deleteConfirmation){
						  Utils.showDeleteFileConfirmation(getActivity(), adaptor, docsDeleteFileTask);
					  }else{
						  docsDeleteFileTask.execute();
					  }
				}else{
					Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;
		}else if(id == R.id.action_send_bluetooth){
			DocsListAdapter adaptor = (DocsListAdapter)getListAdapter();
			if(adaptor != null){
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if(selectedFiles != null && selectedFiles.size()>0){
					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(getActivity(), "application/*", selectedFiles, "Documents", "Documents");
					shareFilesOptionsDialog.buildDialog().show();
					
				}else{
					Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
				}
			}
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DocsListAdapter adaptor = (DocsListAdapter)getListAdapter();
		if(adaptor != null){
			FileItem fileItem = adaptor.getItem(position);
			if(fileItem != null){
					// Tapping a row offers the same app chooser as the "Open With..." context
					// item.
					Utils.showTargetApps(getActivity(), fileItem);
				
			}
			
		}
	}


	
	
	private void showSortDialog(){
		DocsListAdapter docsListAdapter = (DocsListAdapter) getListAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp)getActivity().getApplication();
		// The sort dialog receives the list adapter and the app's current order.
		SortDialog sortDialog = new SortDialog(getActivity(), docsListAdapter, btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// cancel(true) also interrupts the worker thread, and DocsSearchTask.onPostExecute checks
		// isCancelled. As a result, no adapter is set on a destroyed fragment.
		if(docsSearchTask != null && docsSearchTask.getStatus() == AsyncTask.Status.RUNNING){
			docsSearchTask.cancel(true);
		}
		
		super.onDestroy();
	}

	/**
	 * Satisfies MyFragment by returning the list adapter, which stays null until the search
	 * finishes.
	 */
	@Override
	public SearchBaseAdapter getAdapter() {
		return (SearchBaseAdapter)getListAdapter();
	}

}
