/*
 * Shows one folder's contents in a grid and acts on the files in it. The listing is loaded by a
 * FilesListTask that is rebuilt whenever a folder is opened or reloaded. Taps, the long-press menu
 * and the options menu start tasks or dialogs (delete, paste, rename, compress, extract, Bluetooth
 * send) that are given this fragment. State is shared through three places: the host activity's
 * FileListCallback, which holds the current path; the static FileBrowserActivity.positionStack of
 * saved scroll positions; and the static MainActivity.copyPaths list, which acts as the clipboard.
 * onAttach must supply the callback before onActivityCreated reads it. The arguments bundle must
 * exist and may carry "memCard" and "show_hidden".
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MemCard;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * The host activity must implement FileListCallback, or onAttach throws. Casts to FileGridAdapter
 * elsewhere rely on the grid adapter being that type.
 */
public class FileGridFragment extends GridFragment implements MyFragment {

	/**
	 * Set in onAttach and cleared in onDetach. It is the only place this fragment stores and reads
	 * the folder currently shown.
	 */
	private FileListCallback fileListCallback;
	
	/**
	 * Holds the most recent paste started from the context menu or the options menu. The move
	 * started in onActivityResult uses its own local task instead.
	 */
	private PasteFileTask pasteFileTask;
	
	/**
	 * Set in onCreate so that onPrepareOptionsMenu checks the "All" filter entry once per fragment
	 * instance, not on every menu preparation.
	 */
	private boolean firstRun;

	/**
	 * The latest listing task; onDestroy cancels it if it is still running.
	 */
	private FilesListTask filesListTask;

	/**
	 * Read from preferences in onCreate. A later change to the preference takes effect only after
	 * the fragment is created again.
	 */
	public boolean deleteConfirmation = false;
	
    /**
     * Passed unchanged to the paste, delete, rename and new-folder tasks and dialogs, which decide
     * what it changes.
     */
    public boolean rootEnabled = false;
    
    private SharedPreferences mPrefs;

	/**
	 * The framework re-creates fragments through this no-argument constructor. setHasOptionsMenu
	 * makes the framework call the options-menu methods below.
	 */
	public FileGridFragment(){
		// Mandatory empty constructor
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
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText("Empty Folder");
		registerForContextMenu(getGridView());

		// getArguments() must not be null here. A missing "memCard" entry selects the primary
		// external storage instead.
		MemCard memCard = (MemCard) getArguments().getSerializable("memCard");
		
		String sdcardPath = null;
		if (memCard != null) {
			sdcardPath = memCard.getPath();
		} else {
			// The trailing slash matches the form that onGridItemClick stores ("path" + "/"); a
			// memCard path is used exactly as given.
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!sdcardPath.endsWith("/")) sdcardPath = sdcardPath.concat("/");
		}
		
		// Safe only after onAttach, which runs before onActivityCreated and sets the callback.
		fileListCallback.setCurrenPath(sdcardPath);

		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		
		boolean showHidden = getArguments().getBoolean("show_hidden");
		// The final 0 is the scroll position, so a root folder always opens at the top.
		filesListTask = new FilesListTask(btFileTransferApp.getOrderSelected(),this, sdcardPath, btFileTransferApp.getImageLoader(), showHidden, 0);
        filesListTask.execute(ShowAppEnum.ALL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		//check that the activity implements callbacks interface
		if(activity instanceof FileListCallback)
			fileListCallback = (FileListCallback)activity;
		else
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fileListCallback = null;
	}
	
	/**
	 * Reloads the given folder and restores the scroll position saved when the user left it, by
	 * popping the last entry of positionStack. For example, opening a subfolder while row 12 is
	 * first visible pushes 12, and coming back pops 12 and passes it to the task. With an empty
	 * stack it scrolls to 0. It does not change the callback's current path.
	 */
	public void updateFileList(String path){
		boolean showHidden = getArguments().getBoolean("show_hidden");
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		int position = 0;
		if(!FileBrowserActivity.positionStack.isEmpty()){
			// Positions are stored as Short (see the (short) cast in onGridItemClick), so they are
			// widened back to int here.
			position = FileBrowserActivity.positionStack.getLast().shortValue();
			FileBrowserActivity.positionStack.removeLast();
		}
		filesListTask = new FilesListTask(btFileTransferApp.getOrderSelected(), this, path, btFileTransferApp.getImageLoader(), showHidden, position);
        filesListTask.execute(ShowAppEnum.ALL);
	}

	/**
	 * Nothing happens when the adapter returns null. Folders are opened in place. Files ending
	 * exactly in ".apk" or ".APK" are installed, images open in the gallery, and any other file
	 * goes to Utils.showTargetApps.
	 */
	@Override
	public void onGridItemClick(GridView listView, View view, int position, long id) {
		super.onGridItemClick(listView, view, position, id);

		FileGridAdapter fileGridAdapter = (FileGridAdapter) getGridAdapter();

		FileItem item = fileGridAdapter.getItem(position);
		if (item != null && item.isDirectory()) {
			// The scroll position is pushed only when a folder is opened, so each push is matched
			// by a pop in updateFileList when the user goes back.
			FileBrowserActivity.positionStack.add((short) getGridView().getFirstVisiblePosition());
			String path = item.getAbsolutePath();
			
			// The callback gets the path with a trailing slash, while the listing task below gets
			// it without one.
			fileListCallback.setCurrenPath(path + "/");
			
			BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			
			boolean showHidden = getArguments().getBoolean("show_hidden");
			// A newly opened folder starts at scroll position 0. The saved position is used only
			// when returning, in updateFileList.
			filesListTask = new FilesListTask(btFileTransferApp.getOrderSelected(), this, path, btFileTransferApp.getImageLoader(), showHidden, 0);
	        filesListTask.execute(ShowAppEnum.ALL);
			
		} else if (item != null && item.isFile()) {
			if (item != null) {
				String name = item.file.getName();
				if (name.endsWith(".apk") || name.endsWith(".APK")) {
					installPackage(item.file);
				} else {
				    if(Utils.isImage(item.getName())) {
                        // The singleton is cleared before refilling, so the gallery sees only this
                        // folder's images and not those from an earlier visit.
                        ImageSingleton.getInstance().reset();
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        List<FileItem> images = fileGridAdapter.getImages();
                        ArrayList<GalleryItem> paths = new ArrayList<GalleryItem>();
                        for(FileItem fileItem : images) {
                            paths.add(new GalleryItem("file://"+ fileItem.getAbsolutePath(), fileItem.getName() ));
                        }
                        ImageSingleton.getInstance().addItems(paths);
                        intent.putExtra("PATH_TYPE", "local");
                        // If the tapped item is not found in the adapter's image list, indexOf
                        // gives -1 and the gallery opens at the first image.
                        int pos = images.indexOf(item);
                        if(pos >= 0) intent.putExtra("FILE_POSITION", pos);
                        else intent.putExtra("FILE_POSITION", 0);
                        // Request code 200 routes the gallery's result to the deletion branch of
                        // onActivityResult.
                        startActivityForResult(intent, 200);
                    }
                    else Utils.showTargetApps(getActivity(), item);
				}
			}
		}
	}
	
	/**
	 * Reads the INSTALL_NON_MARKET_APPS secure setting, and a missing value counts as 0, meaning
	 * not allowed. When allowed, it starts the installer only if some activity resolves the
	 * package-archive intent; otherwise, or on any Throwable, nothing visible happens. When not
	 * allowed, it shows a dialog that can open the application settings screen.
	 */
	protected void installPackage(File apkFile) {
		boolean isNonMarketAppsAllowed = Settings.Secure.getInt(getActivity().getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;

		if (isNonMarketAppsAllowed) {
			try {
				Intent installIntent = new Intent();
				installIntent.setAction(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				ActivityInfo activityInfo = installIntent.resolveActivityInfo(getActivity().getPackageManager(), 0);
				boolean bcanUseIntent = activityInfo != null;
				if (bcanUseIntent) startActivity(installIntent);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true);
			// The positive button opens the system application settings so the user can allow the
			// install; the negative button only closes the dialog.
			builder.setPositiveButton(R.string.settings_opt_label, 
			    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
					    Intent intent = new Intent();
					    intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
					    startActivity(intent);
				    }
			    }
			);
			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {}
			});
			builder.setMessage(R.string.install_nonmarket_not_allowed).create().show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code CODE_SD is the move destination picker started from the context menu; 200
		// is the gallery or image viewer.
		if (requestCode == FileBrowserActivity.CODE_SD) {
			// The chosen destination folder comes back as the result URI. The source path is read
			// from the same extra key that context-menu case 6 put on the request.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String old_file_path = data.getStringExtra("nononsense.intent.FILE_PATH");
				String old_file_name = data.getStringExtra("nononsense.intent.FILE_NAME");
				if (uri != null && uri.getPath() != null && old_file_path != null) {
					List<FileItem> items = new ArrayList<FileItem>();
					items.add(new FileItem(new File(old_file_path), false));
					// The second argument true asks PasteFileTask to move rather than copy; paste
					// actions elsewhere pass false.
					PasteFileTask pasteFileTask = new PasteFileTask("File Moved to " + uri.getPath(), true, this, new File(uri.getPath()), items,
							false, rootEnabled);
					pasteFileTask.execute();
				}
			}
		} else if(requestCode == 200) {
            // Result code REQUIRE_REFRESH_CODE is the gallery's signal that it returned files to
            // delete; any other result is ignored.
            if(resultCode == ImagePagerFragment.REQUIRE_REFRESH_CODE) {
                if(data != null) {
                    ArrayList<String> filesToDelete = data.getStringArrayListExtra("FILES_TO_DELETE");
                    if(filesToDelete != null && filesToDelete.size() > 0) {
                        List<FileItem> files = new ArrayList<FileItem>();
                        for(String file : filesToDelete) {
                            // strip the "file://" prefix
                            file = file.substring("file://".length());
                            files.add(new FileItem(new File(file), false));
                        }
                        // Deletes without asking, whatever deleteConfirmation says, because the
                        // gallery already collected the files to delete.
                        FileDeleteTask fileDeleteTask = new FileDeleteTask(this,files, rootEnabled);
                        fileDeleteTask.execute();
                    }
                }
            }
        }

	}
	
	/**
	 * Builds the long-press menu for one grid item. Item ids 1 to 11 are the ids that
	 * onContextItemSelected switches on, so the two must change together.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		SearchBaseAdapter filesListAdapter = getAdapter();
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final FileItem fileItem = filesListAdapter.getItem(info.position);

		menu.add(ContextMenu.NONE, 1, ContextMenu.NONE, "Send Via Bluetooth");
		menu.add(ContextMenu.NONE, 2, 1, "Share");
		menu.add(ContextMenu.NONE, 3, 2, "Delete");
		menu.add(ContextMenu.NONE, 4, 3, "Rename");
		menu.add(ContextMenu.NONE, 5, 4, "Copy");
		menu.add(ContextMenu.NONE, 6, 5, "Move");
		if(fileItem.isDirectory()) {
			// Paste with a count is offered only on folders, which become the paste target. With
			// an empty clipboard a disabled Paste entry is shown instead.
			if(MainActivity.copyPaths.size() > 0) menu.add(ContextMenu.NONE, 7, 6, "Paste(" + MainActivity.copyPaths.size() + " item)");
			else {
				MenuItem paste = menu.add(ContextMenu.NONE, 6, 5, "Paste");
	    		paste.setEnabled(false);
			}
		}
		if (fileItem != null && fileItem.isFile()) menu.add(ContextMenu.NONE, 8, 7, "Open With...");
		//Show Compress if file isn't archive
		if(!fileItem.getName().endsWith(".zip") && !fileItem.getName().endsWith(".tar") && !fileItem.getName().endsWith(".jar")) {
			menu.add(ContextMenu.NONE, 9, 8, "Compress");
		}
		//Show Extract if file is archive
		if(fileItem.getName().endsWith(".zip") || fileItem.getName().endsWith(".tar") || fileItem.getName().endsWith(".jar")) {
			menu.add(ContextMenu.NONE, 10, 9, "Extract");
		}
		menu.add(ContextMenu.NONE, 11, 10, "Properties");
    }
	
	/**
	 * Looks the item up again by the position stored in the menu info and runs the chosen action.
	 * Each handled id returns true; unknown ids return false so other handlers can take the item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		SearchBaseAdapter filesListAdapter = getAdapter();
		final FileItem fileItem = filesListAdapter.getItem(info.position);
		
		switch(item.getItemId()) {
	        case 1:
	        	//Send Using Bluetooth
	        	if(fileItem.isFile()){
	        		// A single file is sent directly. A folder is expanded on a background thread
	        		// so the file-system walk does not block the UI.
	        		Utils.sendUsingBluetooth(getActivity(), fileItem.file, "text/plain");
	        	} else {
		        	new Thread(new Runnable() {
						
	        			@Override
						public void run() {
							FilenameFilter filter = new FilenameFilter() {
	
								@Override
								public boolean accept(File dir, String filename) {
									return true;
								}
							};
		    	    		// The filter accepts every name, so only the isFile check below
		    	    		// narrows the result to regular files.
		    	    		List<File> searchedFiles = Utils.listFiles(fileItem.file, true, filter , false);
		    	    		final List<FileItem> filesToSend = new ArrayList<FileItem>();
		    	    		for(File file : searchedFiles) {
		    	    			if(file.isFile()) filesToSend.add(new FileItem(file, false));
		    	    		}
		    	    		// The user may have left the screen during the walk; then nothing is sent.
		    	    		final Activity activity = getActivity();
		    	    		if (activity == null) return;
		    	    		if (filesToSend.size()> 0 ) {
		    	    			Utils.sendUsingBluetoothMultipleFileItems(activity, filesToSend, "image/*");
		    	    		} else {
		    	    			// Toasts must be shown from the UI thread, so the message is
		    	    			// posted there from the worker thread.
		    	    			activity.runOnUiThread(new Runnable() {
		    	    				
		    	    				@Override
		    	    				public void run() {
		    	    					Toast.makeText(activity, "No file exist in this folder", Toast.LENGTH_LONG).show();
		    	    				}
		    	    			});
		    	    		}
						}
					}).start();
	        	}
	        	return true;
	        case 2:
	        	//Share
	        	if(fileItem.isFile()){
		        	Uri resouce = Uri.fromFile(fileItem.file);
		        	Intent share = new Intent(Intent.ACTION_SEND);
		        	share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	share.setType("text/plain");
		        	share.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
		        	share.putExtra(Intent.EXTRA_STREAM, resouce);
		        	share.putExtra(Intent.EXTRA_TEXT, "Content");
		        	try {
		        		getActivity().startActivity(share);
		        	} catch (Throwable t) {
		        		t.printStackTrace();
		        	}
	        	} else {
	        		new Thread(new Runnable() {
	        			@Override
						public void run() {
							FilenameFilter filter = new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return true;
								}
							};
		    	    		List<File> searchedFiles = Utils.listFiles(fileItem.file, true, filter , false);
		    	    		List<FileItem> filesToSend = new ArrayList<FileItem>();
		    	    		for(File file : searchedFiles) {
		    	    			if(file.isFile()) filesToSend.add(new FileItem(file, false));
		    	    		}
		    	    		// The user may have left the screen during the walk; then nothing is shared.
		    	    		final Activity activity = getActivity();
		    	    		if (activity == null) return;
		    	    		if (filesToSend.size()> 0 ) {
		    	    			Intent intent = new Intent();
		    	    			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    	    			intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
		    	    			intent.setType("image/*");
		    	    			ArrayList<Uri> files = new ArrayList<Uri>();
		    	    			for(FileItem fileItem : filesToSend) {
		    		    			if(fileItem.file.isFile()) {
		    		    				Uri uri = Uri.fromFile(fileItem.file);
		    		    				files.add(uri);
		    		    			}
		    		    		}
		    	    			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		    	    			activity.startActivity(intent);
		    	    		} else {
		    	    			activity.runOnUiThread(new Runnable() {
		    	    				
		    	    				@Override
		    	    				public void run() {
		    	    					Toast.makeText(activity, "No file exist in this folder", Toast.LENGTH_LONG).show();
		    	    				}
		    	    			});
		    	    		}
						}
					}).start();
	        	}
	        	return true;
	        case 3:
	        	//Delete
	        	
	        	List<FileItem> files = new ArrayList<FileItem>();
	        	files.add(fileItem);
	        	FileDeleteTask fileDeleteTask = new FileDeleteTask(this, files, rootEnabled);
	        	// With confirmation on, the dialog receives the task and no adapter. The
	        	// options-menu delete passes its adapter instead.
	        	if(deleteConfirmation) Utils.showDeleteFileConfirmation(getActivity(), null, fileDeleteTask);
	        	else fileDeleteTask.execute();
	        	
	        	return true;
	        case 4:
	        	//Rename
	        	FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem, fileItem.file.getParentFile(), rootEnabled);
	    		Dialog dialog = renameDialog.buildDialog();
	    		dialog.show();
	    		return true;
	        case 5:
	    		//Copy
	    		MainActivity.copyPaths.clear();
	    		MainActivity.copyPaths.add(fileItem);
	        	return true;
	        case 6:
	        	//Move to other location
	        	
	        	final Intent i = new Intent(getActivity(), FilePickerActivity.class);
				// The picker is set to choose one existing directory. The source path and name
				// travel in the extras, and onActivityResult reads the path back from them.
				i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
				i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
				i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
				i.putExtra("nononsense.intent.FILE_PATH",  fileItem.getAbsolutePath());
				i.putExtra("nononsense.intent.FILE_NAME",  fileItem.getName());
				i.putExtra("nononsense.intent.DIALOG_TITLE",  "Choose Destination");
				
				startActivityForResult(i, FileBrowserActivity.CODE_SD);
				
	        	return true;
	        case 7: 
	        	//Paste in Folder
	        	List<FileItem> fileItems = new ArrayList<FileItem>();
	        	// false keeps the source files, making this a copy. The clipboard is not cleared,
	        	// so the same items can be pasted again.
	        	boolean deleteOldOne = false;
	    		if(MainActivity.copyPaths.size() > 0) {
	    			for(FileItem historyFileItem: MainActivity.copyPaths) {
	    				fileItems.add(historyFileItem);
	    			}
	    		}
	    		pasteFileTask = new PasteFileTask("File Pasted Successfully", deleteOldOne, this, new File(fileItem.getAbsolutePath()), fileItems
	    				, false, rootEnabled);
	    		pasteFileTask.execute();
	    		return true;
	        case 8:
	        	//open with
	        	if(Utils.isImage(fileItem.getName())) {
	        		Intent intent = new Intent(Intent.ACTION_VIEW);
	        		intent.setDataAndType(Uri.fromFile(fileItem.file), "image/*");
	    	        // Request code 200 means the result goes through onActivityResult's gallery
	    	        // branch. It acts only on REQUIRE_REFRESH_CODE.
	    	        startActivityForResult(intent, 200);
	        	}
	        	else Utils.showTargetApps(getActivity(), fileItem);
	        	return true;
	        case 9:
	        	//Compress
	        	String archiveName = fileItem.getName();
	        	
	    		List<File> filesToArchive = new ArrayList<File>();
	    		filesToArchive.add(fileItem.file);
	    		ArchiveDialog archiveDialog = new ArchiveDialog(this, fileItem.file.getParentFile().getAbsolutePath(), archiveName, filesToArchive);
	    		Dialog d = archiveDialog.buildDialog();
	    		d.show();
	        	return true;
	        case 10:
	        	//Extract
	        	ArchiveExtractTask extractTask = new ArchiveExtractTask(this, true, fileListCallback.getCurrentPath());
	        	extractTask.execute(fileItem.file);
	        	return true;
	        case 11:
	        	//Properties
	        	FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
	        	Dialog propertiesDialog= filePropertiesDialog.buildDialog(fileItem.getAbsolutePath());
	        	propertiesDialog.show();
	        	return true;
	        default:
	            return false;
	    }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// inflate the two pane menu only in the two pane layout
		if (getActivity().findViewById(R.id.twopaneLayout) != null) {
			inflater.inflate(R.menu.files_two_pane_option_menu, menu);
		 }
		super.onCreateOptionsMenu(menu,inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
		//check if paste option is necessary
	    MenuItem item = menu.findItem(R.id.action_paste);
	    // item is null when the paste action is not in the menu; the try covers the disable
	    // branch, and the enable branch is skipped.
	    if(MainActivity.copyPaths.size() == 0) {
	    	try {
	    		item.setEnabled(false);
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    } else if (item != null) {
	    	item.setEnabled(true);
	    }
	    // Group 0 of the filter submenu is made exclusive, so checking All, Files or Folders
	    // unchecks the other two.
	    MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
	    if (filterMenuItem != null) {
	    	SubMenu sub = filterMenuItem.getSubMenu();
	    	if (sub != null) {
	    		sub.setGroupCheckable(0, true, true);
	    		MenuItem itemAll = sub.findItem(R.id.all);
	    		if (itemAll != null) {
	    			if (firstRun) {
	    				firstRun = false;
	    				itemAll.setChecked(true);
	    			}
	    		}
	    	}
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles toolbar actions on the current folder. Multi-item actions work on the adapter's
		// selection, and each shows "No Files Selected" when the selection is empty.
		switch (item.getItemId()) {
        case R.id.action_sort_files:
        	showSortDialog();
        	return true;
        case R.id.all : 
        	item.setChecked(true);
 			SearchBaseAdapter adaptor =  getAdapter();
		    if (adaptor != null) {
		    	// reloadToMasterList restores the full listing after a Files or Folders filter has
		    	// narrowed it.
		    	adaptor.reloadToMasterList();
        		adaptor.notifyDataSetChanged();
		    }
        	return true;
        case R.id.files : 
        	item.setChecked(true);
        	FileGridAdapter fileGridAdaptor = (FileGridAdapter) getAdapter();
 			if (fileGridAdaptor != null) {
 			    fileGridAdaptor.showFiles();
 	        	fileGridAdaptor.notifyDataSetChanged();
 			}
        	return true;
        case R.id.folders : 
        	item.setChecked(true);
        	FileGridAdapter fileGridAdapter = (FileGridAdapter) getAdapter();
 			if (fileGridAdapter != null) {
 			    fileGridAdapter.showFolders();
 	        	fileGridAdapter.notifyDataSetChanged();
 			}
        	return true;
        	
        case R.id.action_select:// Select All
        	SearchBaseAdapter adapter = getAdapter();
		    if (adapter != null) {
	    		// The same menu item toggles the selection: when everything is selected it clears
	    		// the selection, and otherwise it selects all, with the icon and check state
	    		// following.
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
        case R.id.action_new_folder:
        	showNewFileDialog();
        	return true;
        case R.id.action_copy://Copy
        	SearchBaseAdapter filesAdapter = getAdapter();
        	if (filesAdapter != null) {
        	    // The clipboard is cleared before the selection is checked, so Copy with nothing
        	    // selected leaves the clipboard empty.
        	    MainActivity.copyPaths.clear();
        		List<FileItem> selectedFileItems = filesAdapter.getSelectedFiles();
        		if(selectedFileItems != null && selectedFileItems.size() > 0) {
        			for(FileItem fileItem: selectedFileItems) {
        				MainActivity.copyPaths.add(fileItem);
        			}
        		} else {
        			Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
        		}
        	}
        	return true;
        case R.id.action_compress://Compress
        	SearchBaseAdapter archiveAdapter = getAdapter();
        	if (archiveAdapter != null) {
        		List<FileItem> selectedFileItems = archiveAdapter.getSelectedFiles();
        		if(selectedFileItems != null && selectedFileItems.size() > 0) {
        			List<File> filesToArchive = new ArrayList<File>();
        			for(FileItem fileItem: selectedFileItems) 
        				filesToArchive.add(fileItem.file);
        			// Multi-file archives go into the current folder with an empty default name.
        			ArchiveDialog archiveDialog = new ArchiveDialog(this, fileListCallback.getCurrentPath(), "", filesToArchive);
            		Dialog d = archiveDialog.buildDialog();
            		d.show();
        		} else {
        			Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
        		}
        	}
        	return true;
        case R.id.action_paste://Paste
        	List<FileItem> fileItems = new ArrayList<FileItem>();
        	boolean deleteOldOne = false;
    		if(MainActivity.copyPaths.size() > 0) {
    			for(FileItem fileItem: MainActivity.copyPaths) {
    				fileItems.add(fileItem);
    			}
    		}
    		if(fileItems.size() > 0) {
    			// true here differs from the false passed by the context-menu paste. The target is
    			// the folder currently shown.
    			pasteFileTask = new PasteFileTask("File Pasted Successfully", deleteOldOne, this, new File(fileListCallback.getCurrentPath()), fileItems
    					, true, rootEnabled);
    			pasteFileTask.execute();
    		}
    		else {
    			Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
    		}
        	return true;
        case R.id.action_delete://Delete
        	SearchBaseAdapter deleteAdapter = getAdapter();
        	if (deleteAdapter != null) {
        		List<FileItem> selectedFileItems = deleteAdapter.getSelectedFiles();
        		if(selectedFileItems != null && selectedFileItems.size() > 0) {
        			FileDeleteTask fileDeleteTask = new FileDeleteTask(this, selectedFileItems, rootEnabled);
        			if(deleteConfirmation) Utils.showDeleteFileConfirmation(getActivity(), deleteAdapter, fileDeleteTask);
        			else fileDeleteTask.execute();
        		} else {
        			Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG).show();
        		}
        	}
        	return true;
        case R.id.action_send_bluetooth://Send Using Bluetooth
        	SearchBaseAdapter sendAdapter = getAdapter();
        	if (sendAdapter != null) {
        		// This list is filled on the worker thread and read by the UI-thread runnable,
        		// which is posted only after the filling ends.
        		final List<FileItem> filesToSend = new ArrayList<FileItem>();
        		final List<FileItem> selectedFiles = sendAdapter.getSelectedFiles();
        		if(selectedFiles != null && selectedFiles.size() > 0) {
        			
        			new Thread(new Runnable() {
						
						@Override
						public void run() {
							for(FileItem fileItem : selectedFiles) {
		        				// Selected folders are replaced by the regular files found under
		        				// them, and selected files are added as they are.
		        				if(fileItem.isDirectory()) {
		        					FilenameFilter filter = new FilenameFilter() {
		
		        						@Override
		        						public boolean accept(File dir, String filename) {
		        							return true;
		        						}
		        					};
		        					List<File> fetchedFiles = Utils.listFiles(fileItem.file, true, filter , false);
		        					for(File file: fetchedFiles) {
		        						if(file.isFile()) filesToSend.add(new FileItem(file, false));
		        					}
		        				} else {
		        					filesToSend.add(fileItem);
		        				}
		        			}
		        			final Activity activity = getActivity();
		        			// If the fragment was detached during the walk, getActivity() returns
		        			// null and no dialog is shown.
		        			if(activity != null) activity.runOnUiThread(new Runnable() {
	        				
        						@Override
        						public void run() {
		        					ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(activity, 
		        							"image/*", filesToSend, "Files", "Files");
		        					Dialog dialog = shareFilesOptionsDialog.buildDialog();
		        					dialog.show();
		        				}
		        			});
						
        				}
        			}).start();
        			
        		} else {
        			Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
        		}
        	}
        	return true;
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	protected void showNewFileDialog() {
		// The new folder or file is created in the current folder held by the callback.
		NewFileDialog newFileDialog = new NewFileDialog(this, fileListCallback.getCurrentPath(), rootEnabled);
		Dialog dialog = newFileDialog.buildDialog();
		dialog.show();
	}

	private void showSortDialog() {
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		SearchBaseAdapter adaptor =  getAdapter();
		// The dialog gets the current adapter and the application's stored sort order, so sorting
		// applies to the listing on screen.
		SortDialog sortDialog = new SortDialog(getActivity(), adaptor, btFileTransferApp.getOrderSelected());
		Dialog dialog = sortDialog.buildDialog();
		dialog.show();
	}

	/**
	 * Only a task whose status is RUNNING is cancelled; one still pending is left alone. The
	 * static clipboard is also emptied, so copied items do not outlive this fragment.
	 */
	@Override
	public void onDestroy() {
		if (filesListTask != null) {
			if (filesListTask.getStatus() == AsyncTask.Status.RUNNING) {
				filesListTask.cancel(true);
			}
		}
		MainActivity.copyPaths.clear();
		super.onDestroy();
	}

	@Override
	public SearchBaseAdapter getAdapter() {
		// Every SearchBaseAdapter use in this class goes through this cast of the grid adapter.
		return (SearchBaseAdapter) getGridAdapter();
	}
}
