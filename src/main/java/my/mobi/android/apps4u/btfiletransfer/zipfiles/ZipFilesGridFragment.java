/*
 * Shows, as a grid, the zip files found under the storage paths passed in the fragment arguments,
 * and lets the user send, share, delete, rename, open or inspect them. onViewCreated starts a
 * ZipFilesSearchTask, and later actions reach the grid adapter through getAdapter to build delete
 * tasks, dialogs or intents from the chosen items. Two preferences read in onCreate decide whether
 * deletes ask for confirmation and what root setting is handed to delete and rename. Filter
 * options switch the adapter between the whole result set and the downloaded subset, and onDestroy
 * cancels a search that is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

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

public class ZipFilesGridFragment extends GridFragment implements
		MyFragment {

	private ZipFilesSearchTask zipFilesSearchTask;
	private SharedPreferences mPrefs;
	/**
	 * Read from the "delete_confirmation" preference; when true, delete requests go through a
	 * confirmation dialog instead of running at once.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Read from the "root_explorer" preference and handed unchanged to every delete task and
	 * rename dialog created here.
	 */
	public boolean rootEnabled = false;
	/**
	 * True from onCreate until the filter submenu is first prepared, so the "all" entry is checked
	 * by default only once and a filter the user picks later is not overwritten.
	 */
	private boolean firstRun;

	/**
	 * Options menu callbacks on this fragment run only because it declares an options menu here.
	 */
	public ZipFilesGridFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		this.deleteConfirmation = mPrefs
				.getBoolean("delete_confirmation", false);
		this.rootEnabled = mPrefs.getBoolean("root_explorer", false);
		firstRun = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText("No Zip Files Found");
		registerForContextMenu(getGridView());

		// Requires arguments that hold a "STORAGE_PATHS" string list, and each path becomes one
		// root directory for the search. If the arguments or the list are missing, this throws a
		// NullPointerException.
		List<File> searchDirectories = new ArrayList<File>();
		ArrayList<String> storagePaths = getArguments()
				.getStringArrayList("STORAGE_PATHS");
		for (String storagePath : storagePaths) {
			searchDirectories.add(new File(storagePath));
		}

		boolean showHidden = getArguments().getBoolean("show_hidden");
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity()
				.getApplication();
		// The search uses the app-wide image loader and sort order, so results follow the order
		// last chosen; ShowAppEnum.ALL is the task's single parameter.
		zipFilesSearchTask = new ZipFilesSearchTask(this, searchDirectories,
				btFileTransferApp.getImageLoader(), showHidden,
				FileExtnFilter.ZIP_FILES_EXTN_FILTER,
				btFileTransferApp.getOrderSelected());
		zipFilesSearchTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			// This check is used to see if the option menu should be
			// displayed. The option menu is only available when
			// two pane layout is in use.
			inflater.inflate(R.menu.zip_files_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item ids 1 to 6 here are the cases handled in onContextItemSelected, so changing one
		// needs a matching change there.
		menu.add(0, 1, 0, "Send Via Bluetooth");
		menu.add(0, 2, 1, "Share");
		menu.add(0, 3, 2, "Delete");
		menu.add(0, 4, 3, "Rename");
		menu.add(0, 5, 4, "Open With...");
		menu.add(0, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Assumes the grid's adapter is a ZipFilesGridAdapter, and the long-pressed position from
		// the menu info picks the file.
		ZipFilesGridAdapter zipFilesGridAdapter = (ZipFilesGridAdapter) getGridAdapter();
		FileItem fileItem = zipFilesGridAdapter.getItem(menuInfo.position);
		switch (item.getItemId()) {
		case 1:
			Utils.sendUsingBluetooth(getActivity(), fileItem.file,
					"text/plain");
			return true;

		case 2:
			Uri uri = Uri.fromFile(fileItem.file);
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only an exact ".zip" or ".ZIP" ending gets the zip MIME type, so "a.Zip" is shared
			// as text/plain.
			if (fileItem.file.getName().endsWith(".zip")
					|| fileItem.file.getName().endsWith(".ZIP")) {
				shareIntent.setType("application/zip");
			} else {
				shareIntent.setType("text/plain");
			}
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:"
					+ fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;

		case 3:
			// The single long-pressed file is wrapped in a list because the delete task takes a
			// list. Unlike the menu delete, no adapter is handed to the confirmation here.
			List<FileItem> files = new ArrayList<FileItem>();
			files.add(fileItem);
			ZipFilesDeleteFileTask zipFilesDeleteFileTask = new ZipFilesDeleteFileTask(
					this, files, rootEnabled);
			if (deleteConfirmation) {
				Utils.showDeleteFileConfirmation(getActivity(), null,
						zipFilesDeleteFileTask);
			} else {
				zipFilesDeleteFileTask.execute();
			}
			return true;
		case 4:
			FileRenameDialog renameDialog = new FileRenameDialog(this,
					menuInfo.position, fileItem,
					fileItem.file.getParentFile(), rootEnabled);
			renameDialog.buildDialog().show();
			return true;
		case 5:
			Utils.showTargetApps(getActivity(), fileItem);
			return true;
		case 6:
			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(
					getActivity());
			filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			return true;

		default:
			return false;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
		if (filterMenuItem != null) {
			SubMenu filterSubMenu = filterMenuItem.getSubMenu();
			if (filterSubMenu != null) {
				// Group Menu.NONE is made checkable with exclusive set to true, so the filter
				// entries act as radio buttons and checking one clears the others.
				filterSubMenu.setGroupCheckable(Menu.NONE, true, true);
				MenuItem allMenuItem = filterSubMenu.findItem(R.id.all);
				if (allMenuItem != null && firstRun) {
					firstRun = false;
					allMenuItem.setChecked(true);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_sort_zip_files) {
			showSortDialog();
		} else if (id == R.id.all) {
			item.setChecked(true);
			SearchBaseAdapter adaptor = getAdapter();

			if (adaptor != null) {
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
		} else if (id == R.id.downloaded) {
			item.setChecked(true);
			ZipFilesGridAdapter adaptor = (ZipFilesGridAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showDownloaded();
				adaptor.notifyDataSetChanged();
			}
		} else if (id == R.id.action_select) {
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				// Works as a toggle: if every item is already selected, it clears them all and
				// shows an empty checkbox icon; otherwise it selects them all and shows a ticked
				// one.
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
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				// Deleting needs at least one checked item, and an empty or null selection only
				// shows a toast; sending below follows the same rule.
				if (selectedFiles != null && selectedFiles.size() > 0) {
					ZipFilesDeleteFileTask zipFilesDeleteFileTask = new ZipFilesDeleteFileTask(
							this, selectedFiles, rootEnabled);
					if (deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(),
								adaptor, zipFilesDeleteFileTask);
					} else {
						zipFilesDeleteFileTask.execute();
					}
				} else {
					Toast.makeText(getActivity(), "No File Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.action_send_bluetooth) {
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(
							getActivity(), "application/*",
							selectedFiles, "Zip Files", "Zip Files");
					shareFilesOptionsDialog.buildDialog().show();
				} else {
					Toast.makeText(getActivity(), "No File Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onGridItemClick(GridView listView, View view, int position,
			long id) {
		ZipFilesGridAdapter adaptor = (ZipFilesGridAdapter) getGridAdapter();

		if (adaptor != null) {
			FileItem fileItem = adaptor.getItem(position);
			if (fileItem != null) {
				// A tap on a cell offers apps that can open the file, the same as the "Open
				// With..." context action.
				Utils.showTargetApps(getActivity(), fileItem);
			}
		}
	}

	private void showSortDialog() {
		SearchBaseAdapter adaptor = getAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity()
				.getApplication();
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor,
				btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// Only a search that is still RUNNING is cancelled, with interruption allowed; pending or
		// finished tasks are left alone.
		if (zipFilesSearchTask != null
				&& zipFilesSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			zipFilesSearchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {
		return (SearchBaseAdapter) getGridAdapter();
	}
}
