/*
 * Shows one directory as a list and lets the user open, send, share, copy, move, paste, delete,
 * rename, compress, extract and inspect its entries. Each listing comes from a FilesListTask
 * started in onActivityCreated, on a folder click or through updateFileList, using the
 * application's sort order and image loader and the show_hidden argument. The host activity must
 * implement FileListCallback, which holds the current path this fragment writes and reads. A
 * shared clipboard lives in the static MainActivity.copyPaths, and a static
 * FileBrowserActivity.positionStack keeps scroll positions across folder changes. Slow work runs
 * in tasks or plain threads, and results from the gallery and the directory picker come back
 * through onActivityResult.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.FilePropertiesDialog;
import my.mobi.android.apps4u.btfiletransfer.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImagePagerFragment;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.fileutils.MemCard;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * Implements MyFragment so that callers can reach the list adapter as a SearchBaseAdapter through
 * getAdapter.
 */
public class FilesListFragment extends ListFragment implements MyFragment {

	/**
	 * Holds only the most recently started listing task, so onDestroy can cancel just that one if
	 * it is still running.
	 */
	private FilesListTask filesListTask;
	/**
	 * Loaded from the "delete_confirmation" preference in onCreate. When true, the context-menu
	 * and options-menu deletes go through Utils.showDeleteFileConfirmation instead of running the
	 * task at once.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Loaded from the "root_explorer" preference and passed unchanged to the delete, paste, move,
	 * rename and new-folder operations.
	 */
	public boolean rootEnabled = false;
	private SharedPreferences mPrefs;
	/**
	 * Set true in onCreate and cleared the first time onPrepareOptionsMenu finds the "all" filter
	 * item, so that item gets its default check mark only once for each fragment instance.
	 */
	private boolean firstRun;

	public FilesListFragment() {
		// Without this call the framework does not call onCreateOptionsMenu, onPrepareOptionsMenu
		// or onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are read only here, so a changed setting takes effect only when the fragment
		// is created again.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
		rootEnabled = mPrefs.getBoolean("root_explorer", false);
		firstRun = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDividerHeight(2);

		setEmptyText("Empty Folder");
		String currentPath = null;

		// The fragment needs an arguments bundle, because getArguments() is dereferenced. The
		// "memCard" entry is optional: without it the listing starts at the external storage root
		// with a trailing slash added, for example "/storage/emulated/0" becomes
		// "/storage/emulated/0/".
		MemCard memCard = (MemCard) this.getArguments().getSerializable(
				"memCard");
		if (memCard != null) {
			currentPath = memCard.getPath();
		} else {
			currentPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (!currentPath.endsWith("/"))
				currentPath = currentPath.concat("/");
		}

		// Registering the list makes a long press call onCreateContextMenu and then
		// onContextItemSelected.
		registerForContextMenu(getListView());
		// onAttach runs before onActivityCreated, so the callback is already set here.
		fileListCallback.setCurrenPath(currentPath);
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) (getActivity()
				.getApplication());
		boolean showHiddenFiles = getArguments().getBoolean("show_hidden");

		// The first listing of the fragment always scrolls to position 0.
		filesListTask = new FilesListTask(btFileTransferApp.getOrderSelected(),
				this, currentPath, btFileTransferApp.getImageLoader(),
				showHiddenFiles, 0);
		filesListTask.execute(ShowAppEnum.ALL);
	}

	/**
	 * Assigned in onAttach and set to null in onDetach; every use of it assumes the fragment is
	 * still attached.
	 */
	private FileListCallback fileListCallback;

	// Container Activity must implement this interface

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		if (!(activity instanceof FileListCallback)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		fileListCallback = (FileListCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fileListCallback = null;
	}

	/**
	 * Reloads the given path and restores the scroll position popped from positionStack. For
	 * example, a stack of [0, 14] passes 14 and leaves [0]; an empty stack gives 0. This method
	 * does not update the callback's current path, so the caller must do that.
	 */
	public void updateFileList(String currentPath) {
		boolean showHiddenFiles = getArguments().getBoolean("show_hidden");
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) (getActivity()
				.getApplication());

		int positionToScroll = 0;
		if (!FileBrowserActivity.positionStack.isEmpty()) {
			positionToScroll = FileBrowserActivity.positionStack.getLast();
			FileBrowserActivity.positionStack.removeLast();
		}
		filesListTask = new FilesListTask(btFileTransferApp.getOrderSelected(),
				this, currentPath, btFileTransferApp.getImageLoader(),
				showHiddenFiles, positionToScroll);
		filesListTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Assumes the list adapter is a FilesListAdapter.
		FilesListAdapter filesListAdapter = (FilesListAdapter) getListAdapter();
		FileItem fileItem = filesListAdapter.getItem(position);

		if (fileItem != null && fileItem.isDirectory()) {
			// The first visible position is pushed when a folder is opened, so updateFileList can
			// pop it and restore the scroll when going back; the value is stored as a short.
			FileBrowserActivity.positionStack.add((short) getListView()
					.getFirstVisiblePosition());

			// The task receives the path without a trailing slash, while the callback gets one,
			// for example "/sdcard/Music" and "/sdcard/Music/".
			String currentPath = fileItem.getAbsolutePath();

			fileListCallback.setCurrenPath(currentPath + "/");
			BtFileTransferApp btFileTransferApp = (BtFileTransferApp) (getActivity()
					.getApplication());
			boolean showHiddenFiles = getArguments().getBoolean("show_hidden");

			filesListTask = new FilesListTask(
					btFileTransferApp.getOrderSelected(), this, currentPath,
					btFileTransferApp.getImageLoader(), showHiddenFiles, 0);
			filesListTask.execute(ShowAppEnum.ALL);

		} else if (fileItem != null && fileItem.isFile()) {
			if (fileItem != null) {
				String fileName = fileItem.file.getName();
				// Only the all-lowercase ".apk" and all-uppercase ".APK" endings lead to
				// installation.
				if (fileName.endsWith(".apk")
						|| fileName.endsWith(".APK")) {
					installPackage(fileItem.file);
				} else if (Utils.isImage(fileItem.getName())) {
					// GalleryActivity reads its items from the ImageSingleton, so the singleton is
					// reset first to drop any items left from an earlier gallery.
					ImageSingleton.getInstance().reset();
					Intent i = new Intent(getActivity(), GalleryActivity.class);
					List<FileItem> imagalist = filesListAdapter.getImages();

					ArrayList<GalleryItem> clonedList = new ArrayList<GalleryItem>();
					for (FileItem c : imagalist) {
						clonedList.add(new GalleryItem("file://"
								+ c.getAbsolutePath(), c.getName()));
					}
					ImageSingleton.getInstance().addItems(clonedList);
					i.putExtra("PATH_TYPE", "local");
					// If the clicked item is not found in the image list, indexOf returns -1 and
					// the gallery opens at position 0.
					int pos = imagalist.indexOf(fileItem);
					if (pos >= 0) {
						i.putExtra("FILE_POSITION", pos);
					} else {
						i.putExtra("FILE_POSITION", 0);
					}
					// Request code 200 is matched in onActivityResult to delete the files the
					// gallery reports.
					startActivityForResult(i, 200);

				} else {
					Utils.showTargetApps(getActivity(), fileItem);
				}
			}
		}

	}

	/**
	 * Reads the INSTALL_NON_MARKET_APPS secure setting, using 0 when it is absent. A nonzero value
	 * launches a view intent for the package archive. Zero shows a dialog that can open the
	 * application settings.
	 */
	protected void installPackage(File file) {

		int value = Settings.Secure.getInt(getActivity().getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

		if (value != 0) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				// The intent starts only when some activity can handle it. Otherwise nothing
				// happens and no message is shown.
				if (intent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
					startActivity(intent);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true);
			// The positive button opens the application settings screen. The negative button does
			// nothing beyond closing the dialog.
			builder.setPositiveButton(R.string.settings_opt_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
							startActivity(intent);
						}
					});
			builder.setNegativeButton(R.string.cancel_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setMessage(R.string.install_nonmarket_not_allowed).create()
					.show();

		}

	}

	/**
	 * Holds the latest paste task started from the context menu or the options menu.
	 */
	private PasteFileTask pasteFileTask;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// CODE_SD is the Move destination picker, and code 200 is the gallery, which returns
		// REQUIRE_REFRESH_CODE with a list of files to delete.
		if (requestCode == FileBrowserActivity.CODE_SD
				&& resultCode == Activity.RESULT_OK) {

			// Get the file path
			Uri destinationUri = data
					.getData();
			String pathToMove = data
					.getStringExtra("nononsense.intent.FILE_PATH");
			String nameToMove = data
					.getStringExtra("nononsense.intent.FILE_NAME");

			// The move runs only when the picker returned a destination with a path and a source
			// path under the same FILE_PATH key that the Move request put in.
			if (destinationUri != null && destinationUri.getPath() != null) {

				if (pathToMove != null) {
					List<FileItem> list = new ArrayList<FileItem>();
					list.add(new FileItem(new File(pathToMove), false));
					// The list holds one item, the file that was long-pressed, and the destination
					// is the directory chosen in the picker.
					PasteFileTask pasteFileTask = new PasteFileTask("File Moved to "
							+ destinationUri.getPath(), true, this,
							new File(destinationUri.getPath()), list, false, rootEnabled);
					pasteFileTask.execute();
				}
			}
		} else if (requestCode == 200
				&& resultCode == ImagePagerFragment.REQUIRE_REFRESH_CODE) {
			if (data != null) {
				ArrayList<String> arrayList = data
						.getStringArrayListExtra("FILES_TO_DELETE");
				// A missing or empty list deletes nothing.
				if (arrayList != null && arrayList.size() > 0) {
					List<FileItem> files = new ArrayList<FileItem>();
					for (String path : arrayList) {
						path = path.substring(7);// strip the file:// prefix
						files.add(new FileItem(new File(path), false));
					}
					// Deletes requested by the gallery always run without the confirmation dialog,
					// whatever deleteConfirmation is set to.
					FileDeleteTask fileDeleteTask = new FileDeleteTask(this,
							files, rootEnabled);
					fileDeleteTask.execute();
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu is rebuilt on every long press. Item ids 1 to 11 are the values matched by the
		// switch in onContextItemSelected.
		FilesListAdapter filesListAdapter = (FilesListAdapter) getListAdapter();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final FileItem fileItem = filesListAdapter.getItem(info.position);
		menu.add(0, 1, 0, "Send Via Bluetooth");
		menu.add(0, 2, 1, "Share");
		menu.add(0, 3, 2, "Delete");
		menu.add(0, 4, 3, "Rename");
		menu.add(0, 5, 4, "Copy");
		menu.add(0, 6, 5, "Move");
		// Paste appears only for directories and shows the clipboard size, for example three
		// copied items give "Paste(3 item)".
		if (fileItem.isDirectory()) {
			if (MainActivity.copyPaths.size() > 0) {
				menu.add(0, 7, 6, "Paste("
						+ MainActivity.copyPaths.size() + " item)");
			} else {

				MenuItem item = menu.add(0, 6, 5,
						"Paste");
				item.setEnabled(false);
			}
		}
		if (fileItem != null && fileItem.isFile()) {
			menu.add(0, 8, 7, "Open With...");
		}

		// Compress and Extract exclude each other. A name ending in ".zip", ".tar" or ".jar" gets
		// Extract, and any other name gets Compress. These checks are case-sensitive.
		if (!fileItem.getName().endsWith(".zip")
				&& !fileItem.getName().endsWith(".tar")
				&& !fileItem.getName().endsWith(".jar")) {
			menu.add(0, 9, 8, "Compress");
		}
		if (fileItem.getName().endsWith(".zip")
				|| fileItem.getName().endsWith(".tar")
				|| fileItem.getName().endsWith(".jar")) {
			menu.add(0, 10, 9,
					"Extract");
		}

		menu.add(0, 11, 10,
				"Properties");
	}

	/**
	 * Looks up the long-pressed entry from the menu info's list position and runs the action for
	 * the item id. Folder-wide send and share walk the folder on a worker thread.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		FilesListAdapter filesListAdapter = (FilesListAdapter) getListAdapter();
		final FileItem fileItem = filesListAdapter.getItem(info.position);

		boolean result = true;
		switch (item.getItemId()) {
		case 11:
			FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(
					getActivity());
			filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
			break;

		case 1:
			// A single file is sent directly with type "text/plain". A directory is first turned
			// into a list of its regular files off the UI thread.
			if (fileItem.isFile()) {
				Utils.sendUsingBluetooth(getActivity(), fileItem.file,
						"text/plain");
			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						FilenameFilter filter = new FilenameFilter() {

							public boolean accept(File dir, String name) {
								return true;
							}
						};
						List<File> files = Utils.listFiles(fileItem.file, true,
								filter, false);
						List<FileItem> listFileItem = new ArrayList<FileItem>();
						for (File file : files) {
							if (file.isFile()) {
								listFileItem.add(new FileItem(file, false));
							}
						}
						// The user may have left the screen during the walk; then nothing is sent.
						final Activity activity = getActivity();
						if (activity == null) return;
						// A Toast needs the UI thread, so the empty-folder message is posted with
						// runOnUiThread.
						if (listFileItem.size() > 0) {
							Utils.sendUsingBluetoothMultipleFileItems(
									activity, listFileItem, "image/*");
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity,
											"No file exist in this folder",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
			break;
		case 2:
			// A single file is shared as one stream with a fixed subject prefix "File:" and body
			// text.
			if (fileItem.isFile()) {
				Uri uri = Uri.fromFile(fileItem.file);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:"
						+ fileItem.file.getName());
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
				// If no app can take the share intent, the exception is printed and nothing else
				// happens.
				try {
					getActivity().startActivity(shareIntent);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						FilenameFilter filter = new FilenameFilter() {

							public boolean accept(File dir, String name) {
								return true;
							}
						};
						List<File> files = Utils.listFiles(fileItem.file, true,
								filter, false);
						List<FileItem> listFileItem = new ArrayList<FileItem>();
						for (File file : files) {
							if (file.isFile()) {
								listFileItem.add(new FileItem(file, false));
							}
						}
						// The user may have left the screen during the walk; then nothing is shared.
						final Activity activity = getActivity();
						if (activity == null) return;
						if (listFileItem.size() > 0) {
							Intent shareIntent = new Intent();
							shareIntent
									.setAction(Intent.ACTION_SEND_MULTIPLE);
							shareIntent.putExtra(Intent.EXTRA_SUBJECT,
									"Here are some files.");

							shareIntent.setType("image/*");
							ArrayList<Uri> uris = new ArrayList<Uri>();
							for (FileItem item : listFileItem) {
								// Each file is checked again, so a file removed since the walk is
								// left out of the stream list.
								if (item.file.isFile()) {
									Uri uri = Uri.fromFile(item.file);
									uris.add(uri);
								}
							}
							shareIntent.putParcelableArrayListExtra(
									Intent.EXTRA_STREAM, uris);

							activity.startActivity(shareIntent);
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity,
											"No file exist in this folder",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
			break;
		case 3: {
			List<FileItem> fileList = new ArrayList<FileItem>();
			fileList.add(fileItem);
			// The task is built before the confirmation so the dialog can run it. A null adapter
			// is passed because a single entry is deleted rather than a selection.
			FileDeleteTask fileDeleteTask = new FileDeleteTask(this, fileList,
					rootEnabled);
			if (deleteConfirmation) {
				Utils.showDeleteFileConfirmation(getActivity(), null,
						fileDeleteTask);
			} else {
				fileDeleteTask.execute();
			}
			break;
		}
		case 4: {
			// The dialog gets the list position, the entry and its parent directory, where the new
			// name will be placed.
			FileRenameDialog renameDialog = new FileRenameDialog(this, info.position,
					fileItem, fileItem.file.getParentFile(), rootEnabled);
			renameDialog.buildDialog().show();			
			break;
		}

		// Move opens the picker in directory mode, and the result comes back in onActivityResult
		// with request code CODE_SD.
		case 6: {

			Intent i = new Intent(getActivity(), FilePickerActivity.class);

			i.putExtra("android.intent.extra.ALLOW_MULTIPLE",
					false);
			i.putExtra(
					"nononsense.intent.ALLOW_CREATE_DIR",
					false);
			// directory selection mode
			i.putExtra("nononsense.intent.MODE",
					FilePickerActivity.MODE_DIR);

			// onActivityResult reads the FILE_PATH and FILE_NAME keys back from the result intent
			// to find the file to move.
			i.putExtra(
					"nononsense.intent.FILE_PATH",
					fileItem.getAbsolutePath());

			i.putExtra(
					"nononsense.intent.FILE_NAME",
					fileItem.getName());
			i.putExtra("nononsense.intent.DIALOG_TITLE",
					"Choose Destination");

			// This request code is matched in onActivityResult to start the move.
			startActivityForResult(i, FileBrowserActivity.CODE_SD);
			break;
		}

		// Copy replaces the whole clipboard with this one entry. Pasting is a separate step.
		case 5: {
			MainActivity.copyPaths.clear();
			MainActivity.copyPaths.add(fileItem);
			break;
		}
		case 7: {
			// The clipboard is copied into a new list, so the task keeps its own snapshot. The
			// clipboard is not cleared here, so the same items can be pasted again.
			List<FileItem> listFileItem = new ArrayList<FileItem>();
			if (MainActivity.copyPaths.size() > 0) {
				for (FileItem copiedItem : MainActivity.copyPaths) {
					listFileItem.add(copiedItem);
				}
			}
			pasteFileTask = new PasteFileTask("File Pasted Successfully",
					false, this, new File(fileItem.getAbsolutePath()),
					listFileItem, false, rootEnabled);
			pasteFileTask.execute();
			break;
		}
		// Images open in an external viewer with request code 200. onActivityResult acts on that
		// result only when it returns REQUIRE_REFRESH_CODE. Other files go to
		// Utils.showTargetApps.
		case 8: {
			String fileName = fileItem.getName();

			if (Utils.isImage(fileName)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				File file = fileItem.file;
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivityForResult(intent,
						200);
			} else {
				Utils.showTargetApps(getActivity(), fileItem);
			}
			break;
		}
		// The archive is proposed in the entry's own parent directory, with the entry's name as
		// the starting archive name.
		case 9: {
			String initialName = fileItem.getName();
			List<File> files = new ArrayList<File>();
			files.add(fileItem.file);
			ArchiveDialog archiveDialog = new ArchiveDialog(this, fileItem.file
					.getParentFile().getAbsolutePath(), initialName, files);
			archiveDialog.buildDialog().show();			
			break;
		}
		// Extraction targets the callback's current path, which is the folder being shown.
		case 10: {
			ArchiveExtractTask task = new ArchiveExtractTask(this, true,
					fileListCallback.getCurrentPath());

			task.execute(fileItem.file);
			break;
		}
		// Returning false for unknown ids lets the item reach other handlers.
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Items are added only when the activity layout contains twopaneLayout. In any other layout
	 * this fragment adds nothing to the options menu.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			inflater.inflate(R.menu.files_two_pane_option_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem pasteMenu = menu.findItem(R.id.action_paste);

		// pasteMenu is null if the menu was not inflated; the try covers the disable branch, and
		// the enable branch is skipped.
		if (MainActivity.copyPaths.size() == 0) {
			try {
				pasteMenu.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pasteMenu != null) {
			pasteMenu.setEnabled(true);
		}
		
		// Group 0 of the filter submenu is made exclusively checkable, so checking "all", "files"
		// or "folders" unchecks the other two.
		MenuItem filterMenu = menu.findItem(R.id.action_filter);
		if(filterMenu!=null){
			SubMenu submenu = filterMenu.getSubMenu();
			if(submenu != null){
				  submenu.setGroupCheckable(0, true, true);
				MenuItem item = submenu.findItem(R.id.all);
				if(item!=null && firstRun){
					firstRun=false;
					item.setChecked(true);
				}
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		if (itemId == R.id.action_sort_files) {
			showSortDialog();
		} else if (itemId == R.id.all) {
			item.setChecked(true);
			// "all" reloads the adapter's master list, undoing an earlier files-only or
			// folders-only filter.
			SearchBaseAdapter adaptor = getAdapter();
			if (adaptor != null) {
				adaptor.reloadToMasterList();				
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.files) {
			item.setChecked(true);
			FilesListAdapter adaptor = (FilesListAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showFiles();				
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.folders) {
			item.setChecked(true);
			FilesListAdapter adaptor = (FilesListAdapter) getAdapter();
			if (adaptor != null) {
				adaptor.showFolders();				
				adaptor.notifyDataSetChanged();
			}
		} else if (itemId == R.id.action_select) {
			// Toggles between selecting every row and selecting none, based on the adapter's
			// current state, and updates the icon to match.
			FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();

			if (adaptor != null) {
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
		} else if (itemId == R.id.action_new_folder) {
			showNewFileDialog();
		} else if (itemId == R.id.action_copy) {
			// The clipboard is cleared before the selection is read, so copying with nothing
			// selected leaves it empty.
			FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();
			if (adaptor != null) {
				MainActivity.copyPaths.clear();
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					for (FileItem fileToCopy : selectedFiles) {
						MainActivity.copyPaths.add(fileToCopy);
					}
				} else {
					Toast.makeText(getActivity(), "No Files Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.action_compress) {
			// Compresses the selected entries into the current folder with an empty starting name.
			// Unlike the context menu, this path does not check for archive extensions.
			FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();
			if (adaptor != null) {

				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					List<File> files = new ArrayList<File>();
					for (FileItem selectedFile : selectedFiles) {
						files.add(selectedFile.file);
					}
					ArchiveDialog archiveDialog = new ArchiveDialog(this,
							fileListCallback.getCurrentPath(), "", files);
					archiveDialog.buildDialog().show();					
				} else {
					Toast.makeText(getActivity(), "No Files Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.action_paste) {
			// Pastes the clipboard snapshot into the current folder. It passes true for the flag
			// that the context-menu paste passes as false.
			List<FileItem> listFileItem = new ArrayList<FileItem>();
			if (MainActivity.copyPaths.size() > 0) {
				for (FileItem copiedItem : MainActivity.copyPaths) {
					listFileItem.add(copiedItem);
				}
			}
			if (listFileItem.size() > 0) {
				pasteFileTask = new PasteFileTask("File Pasted Successfully",
						false, this, new File(fileListCallback.getCurrentPath()),
						listFileItem, true, rootEnabled);
				pasteFileTask.execute();
			} else {
				Toast.makeText(getActivity(), "No Files Selected",
						Toast.LENGTH_LONG).show();
			}
		} else if (itemId == R.id.action_delete) {
			// The adapter is handed to the confirmation dialog here, unlike the single-entry
			// delete, which passes null.
			FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();
			if (adaptor != null) {
				List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {

					FileDeleteTask fileDeleteTask = new FileDeleteTask(this,
							selectedFiles, rootEnabled);
					if (deleteConfirmation) {
						Utils.showDeleteFileConfirmation(getActivity(),
								adaptor, fileDeleteTask);
					} else {
						fileDeleteTask.execute();
					}
				} else {
					Toast.makeText(getActivity(), " No Files Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (itemId == R.id.action_send_bluetooth) {
			// Selected folders are expanded to their regular files on a worker thread. Plain files
			// are added as they are. The share dialog is then built on the UI thread. filesToSend
			// is filled only by the worker before it posts the dialog.
			FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();
			if (adaptor != null) {

				final List<FileItem> filesToSend = new ArrayList<FileItem>();
				final List<FileItem> selectedFiles = adaptor.getSelectedFiles();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {

							for (FileItem selectedFile : selectedFiles) {
								if (selectedFile.isDirectory()) {
									FilenameFilter filter = new FilenameFilter() {

										public boolean accept(File dir,
												String name) {
											return true;
										}
									};
									List<File> files = Utils.listFiles(
											selectedFile.file, true, filter, false);
									for (File file : files) {
										if (file.isFile()) {
											filesToSend.add(new FileItem(file,
													false));
										}
									}
								} else {
									filesToSend.add(selectedFile);
								}
							}

							// A null activity means the fragment was detached during the walk, so
							// no dialog is shown.
							final Activity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(
												activity,
												"image/*",
												filesToSend, "Files", "Files");
										shareFilesOptionsDialog.buildDialog()
												.show();
									}
								});
							}
						}
					}).start();
				} else {
					Toast.makeText(getActivity(), " No Files Selected",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Creates the new entry in the callback's current folder.
	 */
	protected void showNewFileDialog() {
		 NewFileDialog newFileDialog = new NewFileDialog(
				this,fileListCallback.getCurrentPath(),rootEnabled);
		newFileDialog.buildDialog().show();
	}

	/**
	 * The sort dialog works on the current adapter and starts from the application's stored order.
	 */
	private void showSortDialog() {

		FilesListAdapter adaptor = (FilesListAdapter) getListAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) (getActivity()
				.getApplication());
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor,
				btFileTransferApp.getOrderSelected());
		sortDialog.buildDialog().show();
	}

	/**
	 * Cancels the last listing task only while it is RUNNING. It also empties the shared
	 * clipboard, so copied items do not outlive this fragment.
	 */
	public void onDestroy() {
		if (filesListTask != null
				&& filesListTask.getStatus() == AsyncTask.Status.RUNNING) {
			filesListTask.cancel(true);
		}

		MainActivity.copyPaths.clear();
		super.onDestroy();
	}

	/**
	 * Returns the same adapter as getListAdapter, cast to SearchBaseAdapter. It is null before the
	 * first listing sets an adapter.
	 */
	@Override
	public SearchBaseAdapter getAdapter() {
		return (SearchBaseAdapter) getListAdapter();
	}
}
