/*
 * Shows the photos found under the given storage roots in a grid and handles per-item and bulk
 * actions. onViewCreated starts a PhotoSearchTask over the argument paths, and onDestroy cancels
 * it if it is still running. Menus act on the adapter through getAdapter, which
 * PhotoDeleteFileTask also uses to drop deleted items. Opening a photo fills ImageSingleton on a
 * worker thread and starts GalleryActivity for a result, and onActivityResult deletes any files
 * that come back in FILES_TO_DELETE. Preferences read in onCreate decide whether deletes ask first
 * and whether root mode is passed on.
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
import my.mobi.android.apps4u.btfiletransfer.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileRenameDialog;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImagePagerFragment;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.fileutils.FileExtnFilter;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class PhotoGridFragment extends GridFragment implements MyFragment {

	public PhotoGridFragment() {
		// Options menu participation is switched on at construction, so onCreateOptionsMenu and
		// onOptionsItemSelected are called.
		setHasOptionsMenu(true);
	}

	public boolean deleteConfirmation = false;
	public boolean rootEnabled = false;
	private PhotoSearchTask photoSearchTask;
	/**
	 * Stays true only until the first onPrepareOptionsMenu that finds the All filter item. The
	 * default filter is ticked once, and later user choices are left alone.
	 */
	private boolean firstRun = false;
	private SharedPreferences mPrefs;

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

		setEmptyText("No Photos Found");
		registerForContextMenu(getGridView());

		List<File> rootDirs = new ArrayList<File>();
		// Requires arguments that hold STORAGE_PATHS; a missing bundle or list ends in a
		// NullPointerException here.
		ArrayList<String> rootDirsPaths = getArguments().getStringArrayList("STORAGE_PATHS");
		for (String path : rootDirsPaths) {
			rootDirs.add(new File(path));
		}
		boolean showHiddenFlag = getArguments().getBoolean("show_hidden");

		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		// The task is kept in a field so onDestroy can cancel it. It searches with
		// FileExtnFilter.IMAGE_WITHOUT_THUMBNAILS_EXTN_FILTER and the app-wide sort order.
		photoSearchTask = new PhotoSearchTask(this, rootDirs, btFileTransferApp.getImageLoader(), showHiddenFlag,
				FileExtnFilter.IMAGE_WITHOUT_THUMBNAILS_EXTN_FILTER, btFileTransferApp.getOrderSelected());
		photoSearchTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		View twoPaneView = getActivity().findViewById(R.id.twopaneLayout);
		// The photo options menu is inflated only when the activity shows the two-pane layout;
		// otherwise this fragment adds no option items.
		if (twoPaneView != null) {
			inflater.inflate(R.menu.photos_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 6 are the cases handled in onContextItemSelected, so changing one here
		// needs the matching case changed there.
		menu.add(0, 1, 0, "Send Via Bluetooth");
		menu.add(0, 2, 1, "Share");
		menu.add(0, 3, 2, "Delete");
		menu.add(0, 4, 3, "Rename");
		menu.add(0, 5, 4, "Open With...");
		menu.add(0, 6, 5, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo cMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		PhotoGridAdapter photoGridAdapter = (PhotoGridAdapter) getGridAdapter();
		// The long-pressed position comes from the grid's context menu info and indexes the
		// adapter's current items.
		FileItem fileItem = photoGridAdapter.getItem(cMenuInfo.position);

		boolean result = false;
		switch (item.getItemId()) {
		case 1:
			Utils.sendUsingBluetooth(getActivity(), fileItem.file, "image/*");
			result = true;
			break;
		case 2:
			Uri uri = Uri.fromFile(fileItem.file);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("image/*");

			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");

			// Throwable is caught so that a failure to start the share target does not crash the
			// fragment.
			try {
				getActivity().startActivity(shareIntent);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			result = true;
			break;
		case 3:
			List<FileItem> files = new ArrayList<FileItem>();
			files.add(fileItem);
			PhotoDeleteFileTask photoDeleteFileTask = new PhotoDeleteFileTask(this, files, rootEnabled);
			if (deleteConfirmation) {
				// A single delete through the confirmation dialog passes no adapter, unlike the
				// bulk delete path.
				Utils.showDeleteFileConfirmation(getActivity(), null, photoDeleteFileTask);
			} else {
				photoDeleteFileTask.execute();
			}
			result = true;
			break;
		case 4:
			FileRenameDialog renameDialog = new FileRenameDialog(this, cMenuInfo.position, fileItem, fileItem.file.getParentFile(),
					rootEnabled);
			renameDialog.buildDialog().show();
			result = true;
			break;
		case 5:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileItem.file), "image/*");
			// Started with the gallery request code, so a result from the external viewer passes
			// through the same check in onActivityResult.
			startActivityForResult(intent, ImagePagerFragment.requestCode);
			result = true;
			break;
		case 6:
			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
			String path = fileItem.getAbsolutePath();
			filePropertiesDialog.buildDialog(path).show();
			result = true;
			break;
		default:
			// Returning false leaves unknown ids to other handlers.
			result = false;
		}
		return result;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem filterItem = menu.findItem(R.id.action_filter);
		if (filterItem != null) {
			SubMenu filterMenu = filterItem.getSubMenu();
			if (filterMenu != null) {
				// Items in group 0 of the filter submenu become exclusively checkable,
				// radio-style.
				filterMenu.setGroupCheckable(0, true, true);
				MenuItem menuItem = filterMenu.findItem(R.id.all);
				if (menuItem != null && firstRun) {
					firstRun = false;
					menuItem.setChecked(true);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.action_sort_photos) {
			showSortDialog();
			result = true;
		} else if (id == R.id.all) {
			// Each filter ticks its own item and rebuilds the adapter's working list, then calls
			// notifyDataSetChanged, which the filter methods do not do themselves.
			item.setChecked(true);
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
			result = true;
		} else if (id == R.id.camera) {
			item.setChecked(true);
			PhotoGridAdapter adaptor = (PhotoGridAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showCameraPhotos();
				adaptor.notifyDataSetChanged();
			}
			result = true;
		} else if (id == R.id.downloaded) {
			item.setChecked(true);
			PhotoGridAdapter adaptor = (PhotoGridAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showDownloadedPhotos();
				adaptor.notifyDataSetChanged();
			}
			result = true;
		} else if (id == R.id.action_select) {
			final SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				// The toggle clears everything when all items are already selected and selects all
				// otherwise. The icon and checked state show the new state.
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
			result = true;
		} else if (id == R.id.action_delete) {
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				// A null or empty selection only shows a toast; nothing is deleted.
				if (selectedFiles != null && selectedFiles.size() > 0) {
					PhotoDeleteFileTask photoDeleteFileTask = new PhotoDeleteFileTask(this, selectedFiles, rootEnabled);
					if (deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(), adaptor, photoDeleteFileTask);
					} else {
						photoDeleteFileTask.execute();
					}
				} else {
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			result = true;
		} else if (id == R.id.action_send_bluetooth) {
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(getActivity(),
							"image/*", selectedFiles, "Photos", "Photos");
					shareFilesOptionsDialog.buildDialog().show();
				} else {
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onGridItemClick(GridView l, View v, final int position, long id) {

		final PhotoGridAdapter adaptor = (PhotoGridAdapter) getAdapter();
		if (adaptor != null) {
			// An indeterminate, cancelable progress dialog is shown on the UI thread before the
			// worker starts.
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Opening...", true, true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The shared singleton is reset first so that items from an earlier opening do
					// not carry into the new gallery list.
					ImageSingleton.getInstance().reset();
					// The user may cancel and leave the screen meanwhile; then nothing is opened.
					final Activity activity = getActivity();
					if (activity == null)
						return;
					Intent intent = new Intent(activity, GalleryActivity.class);
					List<FileItem> fileItems = adaptor.getAllFiles();
					if (fileItems != null && fileItems.size() > 0) {
						ArrayList<GalleryItem> paths = new ArrayList<GalleryItem>();
						for (FileItem item : fileItems)
							paths.add(new GalleryItem("file://" + item.getAbsolutePath(), item.getName()));

						ImageSingleton.getInstance().addItems(paths);

						// position is the clicked grid index, handed over as FILE_POSITION.
						intent.putExtra("FILE_POSITION", position);
						intent.putExtra("PATH_TYPE", "local");

						if (getActivity() != null)
							startActivityForResult(intent, ImagePagerFragment.requestCode);
					}
					// The dialog is dismissed by posting back to the UI thread. This also runs
					// when no files were found and nothing was started.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ImagePagerFragment.requestCode && resultCode == ImagePagerFragment.REQUIRE_REFRESH_CODE && data != null) {
			ArrayList<String> uriStrings = data.getStringArrayListExtra("FILES_TO_DELETE");
			if (uriStrings != null && uriStrings.size() > 0) {
				List<FileItem> list = new ArrayList<FileItem>();
				for (String uriString : uriStrings) {
					// Strip the "file://" prefix
					String tempUri = uriString.substring(7);
					FileItem item = new FileItem(new File(tempUri), false);
					list.add(item);
				}

				// These deletions run at once, without checking the confirmation preference.
				PhotoDeleteFileTask photoDeleteFileTask = new PhotoDeleteFileTask(this, list, rootEnabled);
				photoDeleteFileTask.execute();
			}
		}
	}

	private void showSortDialog() {
		SearchBaseAdapter adaptor = getAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		// The dialog starts from the app-wide sort order and works on the current adapter.
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor, btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	@Override
	public void onDestroy() {
		// Only a RUNNING task is cancelled, with interruption allowed; a finished or pending task
		// is left as it is.
		if (photoSearchTask != null && photoSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			photoSearchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {
		// Satisfies MyFragment. PhotoDeleteFileTask reaches the adapter through this cast of the
		// grid adapter.
		return (SearchBaseAdapter) getGridAdapter();
	}
	
}
