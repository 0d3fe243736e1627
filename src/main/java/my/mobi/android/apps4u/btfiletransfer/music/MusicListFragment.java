/*
 * Shows the music files found under the storage paths passed in the fragment arguments, and lets
 * the user play, send, share, rename, delete or inspect them. onViewCreated starts a
 * MusicSearchTask, and the adapter is installed only when that task completes, so getListAdapter
 * can return null until then, which is why most handlers check for it. Per-item actions come from
 * a context menu whose numeric ids match the switch in onContextItemSelected. Bulk actions in the
 * options menu work on the items whose checkboxes are ticked.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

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

public class MusicListFragment extends ListFragment implements MyFragment {
	private SharedPreferences mPrefs;
	/**
	 * Read from the "delete_confirmation" preference; when true, deletions go through a
	 * confirmation dialog instead of running straight away.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Read from the "root_explorer" preference and passed to the delete and rename operations.
	 */
	public boolean rootEnabled = false;
	/**
	 * Lets onPrepareOptionsMenu tick the "all" filter only the first time the menu is prepared, so
	 * a filter the user picks later is not overwritten.
	 */
	private boolean firstRun;
	/**
	 * Kept so onDestroy can cancel a search that is still in progress.
	 */
	private MusicSearchTask musicSearchTask;

	public MusicListFragment() {
		// Enabling the options menu here makes the framework call this fragment's
		// onCreateOptionsMenu and onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);

		firstRun = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setDividerHeight(2);
		setEmptyText("No Music Found");

		registerForContextMenu(this.getListView());

		List<File> searchDirectories = new ArrayList<File>();
		// Expects a "STORAGE_PATHS" string list in the arguments; each path becomes a root
		// directory for the search.
		ArrayList<String> storagPaths = this.getArguments().getStringArrayList(
				"STORAGE_PATHS");
		for (String storagPath : storagPaths) {
			searchDirectories.add(new File(storagPath));
		}

		boolean showHidden = this.getArguments().getBoolean("show_hidden");

		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		// The search runs asynchronously, using the music extension filter and the sort order
		// stored on the application object; the list has no adapter until the task installs one.
		musicSearchTask = new MusicSearchTask(this, searchDirectories,
				btFileTransferApp.getImageLoader(), showHidden, FileExtnFilter.MUSIC_EXTN_FILTER,
				btFileTransferApp.getOrderSelected());
		musicSearchTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The music options menu is added only when the activity layout contains the two-pane
		// container.
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			inflater.inflate(R.menu.music_two_pane_option_menu, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item ids 1 to 6 are the case labels handled in onContextItemSelected, and the fourth
		// argument sets the display order.
		menu.add(0, 1, 0, "Send Via Bluetooth");
		menu.add(0, 2, 1, "Share");
		menu.add(0, 3, 2, "Delete");
		menu.add(0, 4, 3, "Rename");
		menu.add(0, 5, 4, "Open With...");
		menu.add(0, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean selected = true;
		// info.position is the long-pressed row's index in the adapter, so fileItem is the file
		// the menu was opened on.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final MusicListAdapter musicListAdapter = (MusicListAdapter) this.getListAdapter();
		final FileItem fileItem = musicListAdapter.getItem(info.position);
		switch (item.getItemId()) {
		case 1: {
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "audio/*");
			break;
		}
		case 2: {
			Uri uri = Uri.fromFile(fileItem.file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
			// Any failure to launch the share activity is caught and only logged, so this case
			// cannot throw out of the handler.
			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		}
		case 3: {
			// Wrapping the single item in a list lets one-file deletion reuse the same task as
			// bulk deletion.
			List<FileItem> files = new ArrayList<FileItem>();
			files.add(fileItem);
			MusicDeleteFileTask musicDeleteFileTask = new MusicDeleteFileTask(
					MusicListFragment.this, files, rootEnabled);
			if (deleteConfirmation) {
				Utils.showDeleteFileConfirmation(getActivity(), null, musicDeleteFileTask);
			} else {
				musicDeleteFileTask.execute();
			}
			break;
		}
		case 4: {
			FileRenameDialog renameDialog = new FileRenameDialog(MusicListFragment.this, info.position,
					fileItem, fileItem.file.getParentFile(), rootEnabled);
			renameDialog.buildDialog().show();
			break;
		}
		case 5: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileItem.file), "audio/*");
			startActivity(intent);
			break;
		}
		case 6: {
			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
			filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			break;
		}
		// Unknown ids return false, which lets the framework pass the item on to other handlers.
		default:
			selected = false;
			break;
		}
		return selected;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
		if (filterMenuItem != null) {
			SubMenu subMenu = filterMenuItem.getSubMenu();
			if (subMenu != null) {
				// Makes group 0 of the filter submenu checkable with exclusive checks, so only one
				// entry in that group shows as ticked.
				subMenu.setGroupCheckable(0, true, true);
				MenuItem mi = subMenu.findItem(R.id.all);
				if (mi != null && firstRun) {
					firstRun = false;
					mi.setChecked(true);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int i = item.getItemId();
		if (i == R.id.action_sort_music) {
			showSortDialog();
		} else if (i == R.id.all) {
			item.setChecked(true);
			// Restores the full search result in the adapter before redrawing.
			SearchBaseAdapter adaptor = this.getAdapter();
			if (adaptor != null) {
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
		} else if (i == R.id.downloaded) {
			item.setChecked(true);
			// notifyDataSetChanged is needed afterwards because showDownloadedMusic only swaps the
			// displayed list.
			MusicListAdapter musicListAdaptor = (MusicListAdapter) this.getAdapter();
			if (musicListAdaptor != null) {
				musicListAdaptor.showDownloadedMusic();
				musicListAdaptor.notifyDataSetChanged();
			}
		} else if (i == R.id.action_select) {
			MusicListAdapter musicListAdaptor = (MusicListAdapter) this.getListAdapter();
			if (musicListAdaptor != null) {
				// Acts as a toggle: if every item is already selected it clears the selection,
				// otherwise it selects all, and the icon is updated to match.
				if (musicListAdaptor.isAllSelected()) {
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					musicListAdaptor.setSelectNone();
				} else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					musicListAdaptor.setSelectAll();
				}
				musicListAdaptor.notifyDataSetChanged();
			}
		} else if (i == R.id.action_delete) {
			MusicListAdapter musicListAdaptor = (MusicListAdapter) this.getListAdapter();
			if (musicListAdaptor != null) {
				List<FileItem> selecteFileItems = musicListAdaptor.getSelectedFiles();
				// A null or empty selection shows a toast instead of starting the delete task.
				if (selecteFileItems != null && selecteFileItems.size() > 0) {
					MusicDeleteFileTask musicDeleteFileTask = new MusicDeleteFileTask(
							MusicListFragment.this, selecteFileItems, rootEnabled);
					if (deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(), musicListAdaptor,
								musicDeleteFileTask);
					} else {
						musicDeleteFileTask.execute();
					}
				} else {
					Toast.makeText(this.getActivity(), "No File Selected", Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (i == R.id.action_send_bluetooth) {
			MusicListAdapter musicListAdaptor = (MusicListAdapter) this.getListAdapter();
			if (musicListAdaptor != null) {
				List<FileItem> selecteFileItems = musicListAdaptor.getSelectedFiles();
				if (selecteFileItems != null && selecteFileItems.size() > 0) {
					// The dialog receives the audio MIME type and the selected items, plus the two
					// "Music" strings as given.
					ShareFilesOptionsDialog shareFilesOptionDialog = new ShareFilesOptionsDialog(
							this.getActivity(), "audio/*", selecteFileItems, "Music", "Music");
					shareFilesOptionDialog.buildDialog().show();
				} else {
					Toast.makeText(this.getActivity(), "No File Selected", Toast.LENGTH_LONG)
							.show();
				}
			}
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A tap opens the file with ACTION_VIEW and an audio type, so any installed app that
		// handles audio can play it.
		MusicListAdapter musicListAdaptor = (MusicListAdapter) this.getListAdapter();
		if (musicListAdaptor != null) {
			FileItem fileItem = musicListAdaptor.getItem(position);
			if (fileItem != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(fileItem.file), "audio/*");
				startActivity(intent);
			}
		}
	}

	private void showSortDialog() {
		// The sort dialog works on the current adapter and starts from the order saved on the
		// application object.
		MusicListAdapter adaptor = (MusicListAdapter) this.getListAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		SortDialog sortDialog = new SortDialog(this.getActivity(), adaptor,
				btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// stop a search that is still running
		if (musicSearchTask != null && musicSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Passing true allows the running background thread to be interrupted.
			musicSearchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {
		// Exposes the list adapter through the MyFragment interface so shared code can reach it;
		// it is null until the search finishes.
		return (SearchBaseAdapter) this.getListAdapter();
	}
}
