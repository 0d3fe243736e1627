/*
 * Lists the APK files found under the storage paths in its arguments and offers actions on them.
 * onViewCreated turns those paths into search directories and starts an ApkFilesSearchTask limited
 * to APK file names. That task later installs the ApkFilesListAdapter that every handler reads
 * back through getListAdapter. Context-menu items act on the long-pressed row, while toolbar items
 * act on the adapter's checked items. Delete and rename use the root and delete-confirmation
 * settings read from default shared preferences in onCreate. A search still running is cancelled
 * in onDestroy.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Dialog;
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
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileDeleteTask;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.fileutils.FileExtnFilter;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ApkFilesListFragment extends ListFragment implements MyFragment {


	private SharedPreferences mPrefs;
	/**
	 * Read from the "delete_confirmation" preference. When true, each delete first goes through a
	 * confirmation dialog instead of running at once.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Read from the "root_explorer" preference and passed to both FileDeleteTask and
	 * FileRenameDialog.
	 */
	public boolean rootEnabled = false;
	private ApkFilesSearchTask apkFilesSearchTask;

	public ApkFilesListFragment() {

		// Without this call the host would never call this fragment's onCreateOptionsMenu or
		// onOptionsItemSelected.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deleteConfirmation = mPrefs.getBoolean(
				"delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setDividerHeight(2);

		setEmptyText("No Apk Files Found");
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		List<File> searchDirectories = new ArrayList<File>();
        // These arguments are set by ApkFilesActivity. Each path becomes one root directory for
        // the search.
        ArrayList<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");
        for (String storagePath : storagePaths) {
            searchDirectories.add(new File(storagePath));
        }

		boolean showHidden = getArguments().getBoolean("show_hidden");
		// The image loader and the selected sort order come from the application object. The
		// adapter created later therefore shares them with the rest of the app.
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		apkFilesSearchTask = new ApkFilesSearchTask(
				this, searchDirectories, btFileTransferApp
						.getImageLoader(),
                showHidden,
				FileExtnFilter.APK_EXTN_FILTER,
				btFileTransferApp.getOrderSelected());

		// The results arrive in the task's onPostExecute, which sets the list adapter. Until then
		// getListAdapter returns null, which is why the menu handlers check it before use.
		apkFilesSearchTask.execute(ShowAppEnum.ALL);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Fragment items are added only when the activity layout contains twopaneLayout; otherwise
		// only the activity's own menu appears.
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {

			inflater.inflate(R.menu.apk_files_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 6 must match the cases in onContextItemSelected. The order values keep the
		// items in the order they are added here.
		menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
		menu.add(Menu.NONE, 2, 1, "Share");
		menu.add(Menu.NONE, 3, 2, "Delete");
		menu.add(Menu.NONE, 4, 3, "Rename");
		menu.add(Menu.NONE, 5, 4, "Install");
		menu.add(Menu.NONE, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// info.position is the long-pressed row, used to fetch its FileItem from the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ApkFilesListAdapter apkFilesListAdapter = (ApkFilesListAdapter) getListAdapter();
		FileItem fileItem = apkFilesListAdapter.getItem(info.position);

		boolean consumed = false;
		switch (item.getItemId()) {

		case 1:
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "application/vnd.android.package-archive");
			consumed = true;
			break;
		case 2:
			// The APK is shared as a file Uri through ACTION_SEND. If starting the chooser fails,
			// the error is caught and printed.
			Uri uri = Uri.fromFile(fileItem.file);
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("application/vnd.android.package-archive");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:"
					+ fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");

			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			consumed = true;

			break;
		case 3:

			// The single item is wrapped in a list because FileDeleteTask works on a list of
			// files.
			List<FileItem> fileItems = new ArrayList<FileItem>();
			fileItems.add(fileItem);

			FileDeleteTask fileDeleteTask = new FileDeleteTask(this, fileItems, rootEnabled);
			if (deleteConfirmation) {
				// Unlike the toolbar delete, this confirmation is given no adapter.
				Utils.showDeleteFileConfirmation(getActivity(), null,
						fileDeleteTask);
			} else {
				fileDeleteTask.execute();
			}

			consumed = true;
			break;
		case 4:

			// Rename receives the row position and the file's parent directory along with the
			// item.
			FileRenameDialog renameDialog = new FileRenameDialog(this,
					info.position, fileItem, fileItem.file.getParentFile(), rootEnabled);
			Dialog dialog = renameDialog.buildDialog();
			dialog.show();

			consumed = true;
			break;
		case 5:

			Utils.installPackage(getActivity(), fileItem.file);

			consumed = true;
			break;
		case 6:

			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(
					getActivity());
			dialog = filePropertiesDialog
					.buildDialog(fileItem.getAbsolutePath());
			dialog.show();
			consumed = true;

			break;
		}
		return consumed;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// consumed starts as false. Each handled case sets it to true, and the default case takes
		// the superclass's answer.
		boolean consumed = false;

		final int id = item.getItemId();
		switch(id) {

		case R.id.action_sort_apkfiles:
			showSortDialog();
			consumed = true;
			break;

		case R.id.action_select:
			ApkFilesListAdapter apkFilesAdapter = (ApkFilesListAdapter) getListAdapter();
			if (apkFilesAdapter != null) {
				// Acts as a toggle. When every item is already selected it clears the selection
				// and shows the unchecked icon; otherwise it selects all. notifyDataSetChanged
				// then redraws the rows, so their backgrounds and checkboxes follow the new
				// isChecked values.
				if (apkFilesAdapter.isAllSelected()) {
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					apkFilesAdapter.setSelectNone();

				} else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					apkFilesAdapter.setSelectAll();
				}
				apkFilesAdapter.notifyDataSetChanged();

			}
			consumed = true;
			break;

		case R.id.action_delete:

			ApkFilesListAdapter apkFileListAdapter = (ApkFilesListAdapter) getListAdapter();

			if (apkFileListAdapter != null) {

				List<FileItem> selectedFiles = apkFileListAdapter
						.getSelectedFiles();

				// A null or empty selection shows a toast instead of starting a delete.
				if (selectedFiles != null && selectedFiles.size() > 0) {

					FileDeleteTask fileDeleteTask = new FileDeleteTask(this, selectedFiles, rootEnabled);
					if (deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(),
								apkFileListAdapter, fileDeleteTask);
					} else {
						fileDeleteTask.execute();

					}
				} else {

					Toast.makeText(getActivity(), "No Apk Files Selected",
							Toast.LENGTH_LONG).show();
				}

			}

			consumed = true;

			break;

		case R.id.action_install_apkfiles:

			ApkFilesListAdapter apkListAdapter = (ApkFilesListAdapter) getListAdapter();

			if (apkListAdapter != null) {

				// The cast requires getSelectedFiles to return an ArrayList; any other List type
				// would throw ClassCastException.
				ArrayList<FileItem> selectedFileItems = (ArrayList<FileItem>) apkListAdapter
						.getSelectedFiles();

				if (selectedFileItems != null && selectedFileItems.size() > 0) {
					// Sends one install request per selected file, in list order.
					for (FileItem fileItem : selectedFileItems) {
						Utils.installPackage(getActivity(), fileItem.file);
					}
				} else {

					Toast.makeText(getActivity(), "No Apk Files Selected",
							Toast.LENGTH_LONG).show();
				}

			}

			consumed = true;

			break;

		case R.id.action_send_bluetooth:

			ApkFilesListAdapter apkadapter = (ApkFilesListAdapter) getListAdapter();
			if (apkadapter != null) {
				List<FileItem> selectedFiles = apkadapter.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					// The dialog receives the checked files and the APK MIME type and offers ways
					// to send them.
					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(
							getActivity(), "application/vnd.android.package-archive", selectedFiles,
							"Apk Files", "Apk Files");
					shareFilesOptionsDialog.buildDialog().show();
				} else {
					Toast.makeText(getActivity(), "No Apk Files Selected",
							Toast.LENGTH_LONG).show();
				}
			}

			consumed = true;

			break;

		default:
			consumed = super.onOptionsItemSelected(item);

		}

		return consumed;

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Tapping a row installs that APK directly; selecting a row is done with its checkbox.
		ApkFilesListAdapter apkFilesListAdapter = (ApkFilesListAdapter) getListAdapter();
		if (apkFilesListAdapter != null) {
			FileItem fileItem = apkFilesListAdapter.getItem(position);
			if (fileItem != null) {
                Utils.installPackage(getActivity(), fileItem.file);
			}
		}

	}

	private void showSortDialog() {

		ApkFilesListAdapter apkFilesListAdapter = (ApkFilesListAdapter) getListAdapter();
		SortDialog sortDialog = new SortDialog(getActivity(),
                apkFilesListAdapter, 0);

		Dialog dialog = sortDialog.buildDialog();
		dialog.show();

	}

	@Override
	public void onDestroy() {
		// A running search is cancelled so its result is not delivered to a destroyed fragment.
		if (apkFilesSearchTask != null
				&& apkFilesSearchTask.getStatus() == AsyncTask.Status.RUNNING)
			apkFilesSearchTask.cancel(true);

		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {

		// Lets MyFragment callers reach the list adapter. Before the search finishes this returns
		// null.
		return (SearchBaseAdapter) getListAdapter();
	}

}
