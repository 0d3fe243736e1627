/*
 * Shows the video files found under the storage paths in the fragment arguments. onViewCreated
 * starts a background search, and that task installs the list adapter when it finishes. Tapping a
 * row opens the video in an external viewer. A long-press menu acts on one file, while
 * options-menu actions filter, sort, select, delete or send the files the adapter has selected.
 * Preferences read in onCreate decide whether deletes ask first and what root flag goes to the
 * delete and rename helpers, and onDestroy cancels the search if it is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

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

public class VideoListFragment extends ListFragment implements MyFragment {
	/**
	 * Kept so that onDestroy can cancel the search started in onViewCreated.
	 */
	private VideoSearchTask vedioSearchTask;


	/**
	 * Loaded from "delete_confirmation" in onCreate; when true, both delete paths show a
	 * confirmation dialog instead of running the task at once.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Loaded from "root_explorer" and passed unchanged to every delete task and rename dialog
	 * created here.
	 */
	public boolean rootEnabled = false;
	private SharedPreferences mPrefs;
	public VideoListFragment() {
		// Without this, the framework would not call onCreateOptionsMenu, onPrepareOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		this.deleteConfirmation = mPrefs.getBoolean("delete_confirmation",
				false);
		this.rootEnabled = mPrefs.getBoolean("root_explorer", false);
		// Reset on each creation so that the next onPrepareOptionsMenu checks the "all" filter
		// exactly once.
		firstRun = true;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);
		setEmptyText("No Videos Found");
		// Lets a long-press on a row reach onCreateContextMenu.
		registerForContextMenu(getListView());
		List<File> searchDirectories = new ArrayList();
		// Each string in the STORAGE_PATHS argument becomes one root directory for the search.
		ArrayList<String> storagePaths = this.getArguments().getStringArrayList(
				"STORAGE_PATHS");
		for (String storagePath : storagePaths) {
			searchDirectories.add(new File(storagePath));
		}
		boolean showHidden = this.getArguments().getBoolean("show_hidden");

		BtFileTransferApp btFileTransferApp = ((BtFileTransferApp) this.getActivity().getApplication());
		// The task is given this fragment so its onPostExecute can install the adapter; until then
		// getListAdapter returns null, which is why the handlers below check for null.
		vedioSearchTask = new VideoSearchTask(this, searchDirectories,
				btFileTransferApp.getImageLoader(), showHidden,
				FileExtnFilter.VIDEO_EXTN_FILTER, btFileTransferApp.getOrderSelected());
		vedioSearchTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu items are only added when the activity layout contains twopaneLayout, so in other
		// layouts the filter, select, delete and send items are absent.
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			inflater.inflate(R.menu.video_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The ids 1 to 6 given here are the case labels that onContextItemSelected switches on.
		menu.add(0, 1, 0, "Send Via Bluetooth");
		menu.add(0, 2, 1, "Share");
		menu.add(0, 3, 2, "Delete");
		menu.add(0, 4, 3, "Rename");
		menu.add(0, 5, 4, "Open With...");
		menu.add(0, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;

		// info.position indexes the adapter, and the same position is handed to the rename dialog.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		VideoListAdapter videoListAdapter = (VideoListAdapter) getListAdapter();
		final FileItem fileItem = videoListAdapter.getItem(info.position);
		switch (item.getItemId()) {
		case 1:
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "video/*");
			handled = true;
			break;
		case 2:
			Uri uri = Uri.fromFile(fileItem.file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// NEW_TASK is set on the intent before it is started from the activity.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:"
					+ fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			// Any failure to start the share target is printed and ignored, and the item is still
			// reported as handled.
			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			handled = true;
			break;
		case 3:
			// A single-file delete reuses the batch delete task with a one-element list; here the
			// confirmation gets a null adapter, while the options-menu delete passes its adapter.
			List<FileItem> files = new ArrayList();
			files.add(fileItem);
			VideoDeleteFileTask videoDeleteFileTask = new VideoDeleteFileTask(this, files, rootEnabled);
			if (this.deleteConfirmation) {
				Utils.showDeleteFileConfirmation(getActivity(), null, videoDeleteFileTask);
			} else {
				videoDeleteFileTask.execute();
			}
			handled = true;
			break;
		case 4:
			// The dialog receives the row position, the item and the file's parent directory.
			FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem,
					fileItem.file.getParentFile(), rootEnabled);
			renameDialog.buildDialog().show();
			handled = true;
			break;
		case 5:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileItem.file),
					"video/*");
			startActivity(intent);
			handled = true;
			break;
		case 6:
			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
			filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			handled = true;
			break;
		}
		// Ids outside 1 to 6 return false, which leaves the menu event unhandled by this fragment.
		return handled;
	}
	
	// The "all" filter is checked the first time the menu is prepared
	private boolean firstRun;
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// action_filter exists only when the two-pane menu was inflated, hence the null checks.
		MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
		if (filterMenuItem != null) {
			SubMenu sub = filterMenuItem.getSubMenu();
			if (sub != null) {
				// Makes group 0 of the filter submenu exclusive-checkable, so checking one filter
				// unchecks the others.
				sub.setGroupCheckable(0, true, true);
				MenuItem all = sub.findItem(R.id.all);
				// Guarded by firstRun so the default check happens once, and later menu
				// preparations keep the user's chosen filter.
				if (all != null && firstRun == true) {
					firstRun = false;
					all.setChecked(true);
				}
			}			
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true; only the final else branch lets super decide.
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.action_sort_videos) {
			showSortDialog();
		}else if (itemId == R.id.all) {
			item.setChecked(true);
			// "all" restores the master list through the base adapter type; camera and downloaded
			// need VideoListAdapter's own filters. Each branch skips the work if the search has
			// not produced an adapter yet.
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.camera) {
			item.setChecked(true);
			VideoListAdapter adaptor = (VideoListAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showCameraVideos();
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.downloaded) {
			item.setChecked(true);
			VideoListAdapter adaptor = (VideoListAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showDownloadedVideos();
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.action_select) {
			VideoListAdapter adaptor = (VideoListAdapter) getListAdapter();
			if (adaptor != null) {
				// Acts as a toggle: if every row is selected, all are cleared; otherwise all are
				// selected. For example, with 3 of 5 rows selected, one tap selects all 5 and
				// shows the checked icon.
				if (adaptor.isAllSelected()) {
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adaptor.setSelectNone();
				} else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adaptor.setSelectAll();
				}
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.action_delete) {
			VideoListAdapter adaptor = (VideoListAdapter) getListAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				// A null or empty selection shows a toast instead of creating a task.
				if (selectedFiles != null && selectedFiles.size() > 0) {
					VideoDeleteFileTask task = new VideoDeleteFileTask(this, selectedFiles, rootEnabled);
					if (this.deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(), adaptor, task);
					} else {
						task.execute();
					}
				} else {
					Toast.makeText(getActivity(),
							"No Videos Selected", Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.action_send_bluetooth) {
			VideoListAdapter adaptor = (VideoListAdapter) getListAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(
							getActivity(), "video/*", selectedFiles,
							"Videos", "Videos");
					shareFilesOptionsDialog.buildDialog().show();
				} else {
					Toast.makeText(getActivity(),
							"No Videos Selected", Toast.LENGTH_LONG).show();
				}
			}
		} else{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap before the search finishes finds no adapter and does nothing.
		VideoListAdapter adaptor = (VideoListAdapter) getListAdapter();
		if (adaptor != null) {
			FileItem fileItem = adaptor.getItem(position);
			if (fileItem != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(fileItem.file),
						"video/*");
				startActivity(intent);
			}
		}

	}

	private void showSortDialog() {
		// May be null if the search has not finished; the dialog starts from the sort order stored
		// in the application.
		VideoListAdapter adaptor = (VideoListAdapter) getListAdapter();
		BtFileTransferApp btFileTransferApp = ((BtFileTransferApp) this.getActivity().getApplication());
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor, btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// Only a running task is cancelled, with interruption; a pending or finished task is left
		// as it is.
		if (vedioSearchTask != null) {
			if (vedioSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
				vedioSearchTask.cancel(true);
			}
		}
		
		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {
		return (SearchBaseAdapter) this.getListAdapter();
	}

}
