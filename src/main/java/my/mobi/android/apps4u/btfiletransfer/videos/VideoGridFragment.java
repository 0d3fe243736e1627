/*
 * Hosts a grid of video files found under the storage roots passed in its arguments, along with
 * the menus that act on them. A background search, started once the view exists, fills the grid
 * adapter. The options menu then filters, sorts and selects items and acts on the checked ones,
 * while the long-press context menu acts on a single item. Deletes run through
 * VideoDeleteFileTask, which updates the adapter when it finishes. The search is cancelled if the
 * fragment is destroyed while it still runs.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class VideoGridFragment extends GridFragment implements MyFragment {

    /**
     * Kept so that onDestroy can cancel a search that is still running.
     */
    private VideoSearchTask						vedioSearchTask;
    /**
     * Both flags are loaded from the default shared preferences in onCreate and passed to every
     * delete or rename this fragment starts.
     */
    public boolean deleteConfirmation = false;
    public boolean rootEnabled = false;
    private SharedPreferences mPrefs;
    /**
     * Set in onCreate and cleared by the first onPrepareOptionsMenu, so the All filter is ticked
     * only once and later choices by the user stay checked.
     */
    private  boolean firstRun = false;

    /**
     * Opting in to the options menu here makes onCreateOptionsMenu, onPrepareOptionsMenu and
     * onOptionsItemSelected run for this fragment.
     */
    public VideoGridFragment() {
	// Required public no-argument constructor
	setHasOptionsMenu(true);	
	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	deleteConfirmation = mPrefs.getBoolean(
		"delete_confirmation", false);
	rootEnabled = mPrefs.getBoolean("root_explorer", false);
	firstRun = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	setEmptyText("No Videos Found");
	registerForContextMenu(getGridView());
	List<File> mFileList = new ArrayList<File>();
	// The arguments must carry a STORAGE_PATHS list, and each path becomes a search root. The
	// show_hidden argument decides whether hidden files are searched.
	ArrayList<String> paths = getArguments().getStringArrayList(
		"STORAGE_PATHS");
	for (String sPath : paths) {
	    File file = new File(sPath);
	    mFileList.add(file);
	}
	boolean searchHidden = getArguments().getBoolean("show_hidden");
	BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
	vedioSearchTask = new VideoSearchTask(this,
		mFileList, app.getImageLoader(), searchHidden,
		FileExtnFilter.VIDEO_EXTN_FILTER, app.getOrderSelected());
	// The sort order comes from the application object, so the first listing uses the order last
	// chosen there.
	vedioSearchTask.execute(ShowAppEnum.ALL);
    }
    
    
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// Filter and action items are added only when the activity's layout contains the two-pane
	// container.
	if (getActivity().findViewById(R.id.twopaneLayout) != null) {
	    inflater.inflate(R.menu.video_two_pane_option_menu, menu);
	}
	super.onCreateOptionsMenu(menu, inflater);
    }
	

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	// The switch in onContextItemSelected matches item ids 1 to 6, so an id changed here must also
	// be changed there.
	menu.add(Menu.NONE, 1, 0, "Send Via Bluetooth");
	menu.add(Menu.NONE, 2, 1, "Share");
	menu.add(Menu.NONE, 3, 2, "Delete");
	menu.add(Menu.NONE, 4, 3, "Rename");
	menu.add(Menu.NONE, 5, 4, "Open With...");
	menu.add(Menu.NONE, 6, 5, "Properties");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
		.getMenuInfo();
	VideoGridAdapter adapter = (VideoGridAdapter) getGridAdapter();
	// The long-pressed position comes from the context menu info and is looked up in the adapter's
	// current list, which may be filtered.
	FileItem fileItem = adapter.getItem(info.position);

	switch (item.getItemId()) {
	case 3: { // Delete
	    List<FileItem> myFileList = new ArrayList<FileItem>();
	    myFileList.add(fileItem);
	    VideoDeleteFileTask deleteTask = new VideoDeleteFileTask(this, myFileList, rootEnabled);
	    // With confirmation on, the task goes to the confirmation dialog instead of running now.
	    // No adapter is passed for this single-item delete.
	    if (deleteConfirmation) {
		Utils.showDeleteFileConfirmation(getActivity(), null,
			deleteTask);
	    } else {
		deleteTask.execute();
	    }
	    return true;
	}

	case 6: { // Properties
	    FilePropertiesDialog dialog = new FilePropertiesDialog(
		    getActivity());
	    dialog.buildDialog(fileItem
		    .getAbsolutePath()).show();
	    return true;
	}
	case 5: { // Open With...
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(fileItem.file), "video/*");
	    startActivity(intent);
	    return true;
	}
	case 2: { // Share
	    Uri shareFileUri = Uri.fromFile(fileItem.file);
	    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    // The share intent gets a new-task flag, and any failure to start it is printed rather
	    // than passed on.
	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shareIntent.setType("video/*");
	    shareIntent
		    .putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
	    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
	    try {
		getActivity().startActivity(shareIntent);
	    } catch (Throwable e) {
		e.printStackTrace();
	    }

	    return true;
	}

	case 1: { // Send Via Bluetooth
	    Utils.sendUsingBluetooth(getActivity(), fileItem.file, "video/*");	   

	    return true;
	}

	case 4: { // Rename
	    // The rename dialog receives the item's grid position, its parent directory and the root
	    // setting.
	    FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem,
		    fileItem.file.getParentFile(), rootEnabled);
	    renameDialog.buildDialog().show();
	    return true;
	}	

	default:
	    break;
	}
	return false;
    }
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
	 MenuItem menuFilter = menu.findItem(R.id.action_filter);
	 if (menuFilter != null) {
	    SubMenu filterMenu = menuFilter.getSubMenu();
	    if (filterMenu != null) {
		// Makes group 0 of the filter submenu exclusive, so checking one filter unchecks the
		// others.
		filterMenu.setGroupCheckable(0, true, true);
		MenuItem menuItem = filterMenu.findItem(R.id.all);
		if (menuItem != null) {
		    if(firstRun) {
			firstRun = false;
			menuItem.setChecked(true);
		    } 
		}
	    }
	 }
	}
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	int itemId = item.getItemId();
	// Each filter item ticks itself, then asks the adapter to rebuild its working list and redraw.
	// Camera and downloaded cast the adapter to VideoGridAdapter to reach its filter methods.
	if (itemId == R.id.action_sort_videos) {
	    showSortDialog();
	    return true;
	} else if (itemId == R.id.all) {
	    item.setChecked(true);
	    SearchBaseAdapter adapter = getAdapter();
	    if (adapter != null) {
		adapter.reloadToMasterList();
		adapter.notifyDataSetChanged();
	    }
	    return true;
	
	} else if (itemId == R.id.camera) {
	    item.setChecked(true);
	    VideoGridAdapter adapter = (VideoGridAdapter) getAdapter();
	    if (adapter != null) {
		adapter.showCameraVideos();
		adapter.notifyDataSetChanged();
	    }
	    return true;
	    
	} else if (itemId == R.id.downloaded) {
	    item.setChecked(true);
	    VideoGridAdapter adapter = (VideoGridAdapter) getAdapter();
	    if (adapter != null) {
		adapter.showDownloadedVideos();
		adapter.notifyDataSetChanged();
	    }
	    return true;
	
	} else if (itemId == R.id.action_select) {
	    SearchBaseAdapter adapter = getAdapter();
	    if (adapter != null) {
		// Select toggles. If every item is already selected, it clears them all and shows an empty
		// checkbox icon; otherwise it selects all and shows a ticked one.
		if (adapter.isAllSelected()) {
		    item.setIcon(android.R.drawable.checkbox_off_background);
		    item.setChecked(false);
		    adapter.setSelectNone();
		} else {
		    item.setIcon(android.R.drawable.checkbox_on_background);
		    item.setChecked(true);
		    adapter.setSelectAll();
		}
		adapter.notifyDataSetChanged();
	    }
	    return true;
	    
	} else if (itemId == R.id.action_delete) {
	    SearchBaseAdapter adapter = getAdapter();
	    if (adapter != null) {
		// Delete and Bluetooth send both work on the checked items from getSelectedFiles. A null
		// or empty result shows a No Videos Selected toast instead.
		List<FileItem> fileList = adapter.getSelectedFiles();
		if (fileList != null && fileList.size() > 0) {
		    VideoDeleteFileTask deleteTask = new VideoDeleteFileTask(this, fileList, rootEnabled);
		    if (deleteConfirmation) {
			Utils.showDeleteFileConfirmation(getActivity(), adapter,
				deleteTask);
		    } else {
			deleteTask.execute();
		    }
		} else {
		    Toast.makeText(getActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
		}
	    }
	    return true;
	    
	} else if (itemId == R.id.action_send_bluetooth) {
	    SearchBaseAdapter adapter = getAdapter();
	    if (adapter != null) {
		List<FileItem> fileList = adapter.getSelectedFiles();
		if (fileList != null && fileList.size() > 0) {
		    ShareFilesOptionsDialog dialog = new ShareFilesOptionsDialog(
				getActivity(), "video/*",
				fileList,
				"Videos",
				"Videos");
		    dialog.buildDialog().show();
		} else {
		    Toast.makeText(getActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
		}
	    }
	    return true;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGridItemClick(GridView g, View v, int position, long id) {
	SearchBaseAdapter adapter = getAdapter();
	if (adapter != null) {
	    final FileItem fileItem = adapter.getItem(position);
	    if (fileItem != null) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(fileItem.file), "video/*");
		startActivity(intent);
	    }
	}
    }

    private void showSortDialog() {
	SearchBaseAdapter adapter = getAdapter();
	BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
	// The sort dialog starts from the saved application-wide order and acts on the current
	// adapter.
	SortDialog sortDialog = new SortDialog(getActivity(), adapter, app.getOrderSelected());        	
	sortDialog.buildDialog().show();
    }
    

    @Override
    public void onDestroy() {
	// Only a search still in RUNNING state is cancelled, with interruption allowed, before the
	// fragment is torn down.
	if (vedioSearchTask != null
		&& vedioSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
	    vedioSearchTask.cancel(true);
	}
	super.onDestroy();
    }

    @Override
    public SearchBaseAdapter getAdapter() {
	// Returns the grid's adapter as a SearchBaseAdapter. VideoDeleteFileTask reaches the adapter
	// through this method.
	return (SearchBaseAdapter) getGridAdapter();
    }
}
