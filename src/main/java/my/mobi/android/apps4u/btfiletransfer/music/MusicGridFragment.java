/*
 * Grid screen that searches the storage paths passed in its arguments for music files with a
 * background task started in onViewCreated, then lets the user play, share, send, rename, delete
 * or inspect them. Options-menu actions switch the adapter between all and downloaded files,
 * toggle select-all, sort, and act on checked items; deletes go through MusicDeleteFileTask,
 * optionally after a confirmation dialog. Preferences read in onCreate fix deleteConfirmation and
 * rootEnabled for the fragment's life, and onDestroy cancels the search if it is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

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

public class MusicGridFragment extends GridFragment implements MyFragment {

	private MusicSearchTask musicSearchTask;
	private SharedPreferences mPrefs;
	private boolean firstRun;

	public boolean deleteConfirmation = false;
	public boolean rootEnabled = false;

	/**
	 * setHasOptionsMenu in the constructor makes the host call this fragment's
	 * onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected.
	 */
	public MusicGridFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags default to false when their keys are absent and are read only here, so a
		// settings change later reaches only a newly created fragment.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);
		// firstRun lets onPrepareOptionsMenu check the "all" filter item only the first time the
		// menu is prepared.
		firstRun = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Give some text to display if there is no data.
		setEmptyText("No Music Found");
		registerForContextMenu(getGridView());

		List<File> searchDirectories = new ArrayList<File>();
		// The arguments must carry a "STORAGE_PATHS" list; if the arguments or that list are
		// missing, the loop throws NullPointerException.
		ArrayList<String> mPathArray = getArguments().getStringArrayList("STORAGE_PATHS");
		for (String path : mPathArray) {
			searchDirectories.add(new File(path));
		}
		boolean isShowHidden = getArguments().getBoolean("show_hidden");

		BtFileTransferApp myapp = (BtFileTransferApp) getActivity().getApplication();

		// The app-wide image loader and currently selected sort order are handed to the task
		// rather than held by this fragment.
		musicSearchTask = new MusicSearchTask(this, searchDirectories, myapp.getImageLoader(), isShowHidden,
				FileExtnFilter.MUSIC_EXTN_FILTER, myapp.getOrderSelected());
		musicSearchTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {

		// The music option menu is inflated only when the activity has a twopaneLayout view, so in
		// other layouts none of its items exist and onPrepareOptionsMenu finds no filter item.
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			inflater.inflate(R.menu.music_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Add menu items
		menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
		// Item ids 1 to 6 must match the cases handled in onContextItemSelected.
		menu.add(Menu.NONE, 2, 1, "Share");
		menu.add(Menu.NONE, 3, 2, "Delete");
		menu.add(Menu.NONE, 4, 3, "Rename");
		menu.add(Menu.NONE, 5, 4, "Open With...");
		menu.add(Menu.NONE, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The cast assumes the menu was opened from the grid registered in onViewCreated.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MusicGridAdapter musicGridAdapter = (MusicGridAdapter) getGridAdapter();
		final FileItem fileItem = musicGridAdapter.getItem(info.position);

		switch (item.getItemId()) {
		case 1:
			// Send via Bluetooth
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "audio/*");
			return true;
		case 2:
			// Share
			Uri uri = Uri.fromFile(fileItem.file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The new-task flag is set on the share intent. Any failure to start it is only logged.
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;
		case 3:
			// Delete
			List<FileItem> files = new ArrayList<FileItem>();
			files.add(fileItem);
			MusicDeleteFileTask musicDeleteFileTask = new MusicDeleteFileTask(this, files, rootEnabled);
			// With confirmation on, the task is handed to the dialog with a null adapter, unlike
			// the multi-delete path which passes the grid adapter; otherwise it runs at once.
			if (deleteConfirmation)
				Utils.showDeleteFileConfirmation(getActivity(), null, musicDeleteFileTask);
			else
				musicDeleteFileTask.execute();
			return true;
		case 4:
			// Rename
			FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem,
					fileItem.file.getParentFile(), rootEnabled);
			renameDialog.buildDialog().show();
			return true;
		case 5:
			// Open With..
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileItem.file), "audio/*");
			startActivity(intent);
			return true;
		case 6:
			// Properties
			FilePropertiesDialog propertiesDialog = new FilePropertiesDialog(getActivity());
			propertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			return true;
		}
		// Unknown ids return false so other handlers may still process the item.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.action_filter);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// Group 0 is made exclusive-checkable, so checking one filter item unchecks the
				// other.
				subMenu.setGroupCheckable(0, true, true);
				MenuItem allMenuItem = subMenu.findItem(R.id.all);
				if (allMenuItem != null && firstRun) {
					firstRun = false;
					allMenuItem.setChecked(true);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_sort_music) {
			showSortDialog();
		} else if (id == R.id.all) {
			// reloadToMasterList restores the full list after the downloaded filter narrowed it.
			item.setChecked(true);
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
		} else if (id == R.id.downloaded) {
			item.setChecked(true);
			MusicGridAdapter adaptor = (MusicGridAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showDownloadedMusic();
				adaptor.notifyDataSetChanged();
			}
		} else if (id == R.id.action_select) {
			MusicGridAdapter adaptor = (MusicGridAdapter) getGridAdapter();
			if (adaptor != null) {
				// Toggles: when every item is checked it clears all and shows an empty box,
				// otherwise it checks all and shows a ticked box.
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
		} else if (id == R.id.action_delete) {
			MusicGridAdapter adaptor = (MusicGridAdapter) getGridAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				// A null or empty selection shows a toast instead of starting a task.
				if (selectedFiles != null && selectedFiles.size() > 0) {
					MusicDeleteFileTask musicDeleteFileTask = new MusicDeleteFileTask(this, selectedFiles,
							rootEnabled);
					if (deleteConfirmation)
						Utils.showDeleteFileConfirmation(getActivity(), adaptor, musicDeleteFileTask);
					else
						musicDeleteFileTask.execute();
				} else {
					Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.action_send_bluetooth) {
			MusicGridAdapter adaptor = (MusicGridAdapter) getGridAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					ShareFilesOptionsDialog shareDialog = new ShareFilesOptionsDialog(getActivity(), "audio/*",
							selectedFiles, "Music", "Music");
					shareDialog.buildDialog().show();
				} else {
					Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
				}
			}

		} else {
			// Items not matched above go to the parent, whose return value becomes the result.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onGridItemClick(GridView listView, View v, int position, long id) {
		SearchBaseAdapter adaptor = (SearchBaseAdapter) getGridAdapter();
		if (adaptor != null) {
			final FileItem fileItem = adaptor.getItem(position);

			// A null item launches nothing.
			if (fileItem != null) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(fileItem.file), "audio/*");
				startActivity(intent);
			}
		}
	}

	private void showSortDialog() {
		SearchBaseAdapter adaptor = getAdapter();
		BtFileTransferApp myapp = (BtFileTransferApp) getActivity().getApplication();
		// The dialog sorts the same adapter and starts from the order currently selected in the
		// app.
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor, myapp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// Only a running task is cancelled, a pending one is left alone; cancel(true) also allows
		// interrupting the task's background thread.
		if (musicSearchTask != null && musicSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			musicSearchTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Returns the same object as getGridAdapter, cast to SearchBaseAdapter; MusicDeleteFileTask
	 * reaches the list through it.
	 */
	@Override
	public SearchBaseAdapter getAdapter() {
		return (SearchBaseAdapter) getGridAdapter();
	}
}
