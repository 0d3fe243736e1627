/*
 * Shows one Google Drive folder as a list and handles browsing, opening, sharing, renaming,
 * copying and pasting, deleting, uploading and downloading of its items. Each folder load builds a
 * GDriveFilesListTask from the folder id, the app's sort order and the Drive client held by
 * BtFileTransferApp. Opening a folder pushes onto folderStack and
 * FileBrowserActivity.positionStack, and goBack pops them. Drive calls run on plain threads or
 * async tasks, and results return to the UI thread through runOnUiThread. The host activity must
 * implement GDriveCallback, and FilePickerActivity results come back through onActivityResult
 * under CODE_SD for uploads and CODE_DB_DOWNLOAD for downloads.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.api.services.drive.Drive;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.GDriveActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxUtils;
import my.mobi.android.apps4u.fileutils.MemCard;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * List fragment for one Google Drive folder. The folder being shown is the last entry of the
 * static folderStack, or the root (empty id) while the stack is empty, and the static copyPaths
 * holds the items marked by "Copy" until a paste, or until this fragment is destroyed.
 */
public class GDriveFilesListFragment extends ListFragment implements MyFragment{

	/**
	 * Set in onAttach and cleared in onDetach. onActivityCreated, goBack and onListItemClick call
	 * it without a null check, so they must run while the fragment is attached.
	 */
	private GDriveCallback gDriveCallback;
	/**
	 * Holds the latest navigation listing task so that onDestroy can cancel it while it is still
	 * running.
	 */
	private GDriveFilesListTask gDriveFilesListTask;
	/**
	 * Read from the "show_hidden" argument in onActivityCreated and passed to every listing task
	 * this fragment starts.
	 */
	boolean showHidden = true;
	/**
	 * Loaded from the "delete_confirmation" preference. When it is true, both delete paths wait
	 * for the user to confirm in an AlertDialog before the task runs.
	 */
	public boolean deleteConfirmation = false;
	/**
	 * Request code for the multi-file picker that feeds uploads.
	 */
	private static final int CODE_SD = 0;
	private SharedPreferences mPrefs;
	/**
	 * Lets onPrepareOptionsMenu tick the "All" filter only on the first menu preparation after
	 * onCreate, so a filter the user picks later is not reset.
	 */
	private boolean firstRun;
	/**
	 * Request code for the directory picker that chooses where a download is saved.
	 */
	private static final int CODE_DB_DOWNLOAD = 2;
	/**
	 * Static, so it outlives fragment re-creation and is shared by every instance. It holds the id
	 * and name of each opened folder in order, with the shown folder last.
	 */
	public static LinkedList<GDriveItem> folderStack = new LinkedList<GDriveItem>();
	/**
	 * Kept so that onDestroy can cancel a paste that is still running.
	 */
	private PasteGDriveItemTask pasteGDriveItemTask;
	/**
	 * Local folder where items are saved before they are opened, installed or sent. It is built in
	 * onCreate.
	 */
	private String downloadPath;
	/**
	 * Static list of items marked by Copy. It is read by both paste paths and by the menus to
	 * enable Paste.
	 */
	public static List<GDriveFileItem> copyPaths = new ArrayList<GDriveFileItem>();
	
	 public GDriveFilesListFragment() {
		    // We will have a menu we want to show
		 setHasOptionsMenu(true);
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Adds a trailing slash if one is missing, so the concatenation gives exactly one
	    // separator. For example "/storage/emulated/0" becomes "/storage/emulated/0/Download/".
	    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
	    firstRun = true;
		if(!sdcardPath.endsWith("/")){
			sdcardPath  = sdcardPath.concat("/");
		}
		downloadPath = sdcardPath+"Download/";
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView lv = getListView();
		lv.setDividerHeight(2);
		setEmptyText("Empty Folder");
		MemCard memCard  = (MemCard) this.getArguments().getSerializable("memCard");
		String path;
		if(memCard != null){
			path = memCard.getPath();
		}else{
		   String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!sdcardPath.endsWith("/")){
				sdcardPath = sdcardPath.concat("/");
			}
			path = sdcardPath;
		}
		// Long presses on rows then reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(getListView());
		showHidden = this.getArguments().getBoolean("show_hidden");
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		// An empty id asks the listing task for the root listing.
		String folderId = "";
		
		
		// On re-creation the static stack still holds the last opened folder, so the list reopens
		// there rather than at the root.
		if(folderStack.size() > 0){ 
		   	GDriveItem gDriveItem =  folderStack.getLast();
		   	folderId = gDriveItem.getId();
		   	// Passes false as the second argument, where onListItemClick and goBack pass true.
		   	gDriveCallback.setCurrenPath(gDriveItem.getName(), false);
		   }else{
			   gDriveCallback.setCurrenPath("My Drive", false);
		   }
		// Position 0 opens the list at the top. The last argument false marks this as a normal
		// load rather than a refresh.
		gDriveFilesListTask = new GDriveFilesListTask((GDriveActivity) getActivity(), btFileTransferApp.getOrderSelected(), this, folderId, btFileTransferApp.getDrive(), showHidden, 0, false);
		gDriveFilesListTask.execute(ShowAppEnum.ALL);
	
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(!(activity instanceof GDriveCallback)){
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		gDriveCallback = (GDriveCallback) activity;
			
	}
	@Override
	public void onDetach() {
		super.onDetach();
		gDriveCallback = null;
	}
	/**
	 * The folder shown: the last entry of folderStack, or the root (empty id) while the stack is
	 * empty because the root listing has not stacked it yet.
	 */
	private GDriveItem currentFolder() {
		return folderStack.isEmpty() ? new GDriveItem("", "My Drive") : folderStack.getLast();
	}
	/**
	 * Pops the shown folder, restores the scroll position saved when it was opened, and loads the
	 * folder that is now on top. folderStack must hold at least two entries, because getLast on an
	 * empty LinkedList throws NoSuchElementException.
	 */
	public void goBack() {
		int previousPosition = 0;
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		// positionStack is pushed once per folder opened in onListItemClick, so it can be shorter
		// than folderStack. When it is empty the list opens at the top.
		if(!FileBrowserActivity.positionStack.isEmpty()) {
			// positionStack stores Short values, so the first visible row is limited to the short
			// range.
			previousPosition = FileBrowserActivity.positionStack.getLast().shortValue();
			FileBrowserActivity.positionStack.removeLast();
		}
		folderStack.removeLast();
	    GDriveItem gDriveItem = folderStack.getLast();
	    GDriveActivity gDriveActivity = (GDriveActivity) getActivity();
	    String driveId = gDriveActivity.getGDriveId();
	    // When the folder now on top has the id returned by getGDriveId, another entry with the
	    // same id and name is pushed. That folder then appears twice on the stack.
	    if(driveId != null && driveId.equalsIgnoreCase(gDriveItem.getId())){
	    	folderStack.add(new GDriveItem(gDriveItem.getId(), gDriveItem.getName()));
	    }
	    gDriveCallback.setCurrenPath(gDriveItem.getName(), true);
		// previousPosition goes to the task so the reloaded list can scroll back to where the user
		// left it.
		gDriveFilesListTask = new GDriveFilesListTask((GDriveActivity) getActivity(), btFileTransferApp.getOrderSelected(), this, gDriveItem.getId(), btFileTransferApp.getDrive(), showHidden, previousPosition, false);
		gDriveFilesListTask.execute(ShowAppEnum.ALL);
		
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Assumes the listing task installed a GDriveFilesListAdapter. A null item from the
		// adapter falls through both branches and does nothing.
		GDriveFilesListAdapter gDriveFilesListAdapter = (GDriveFilesListAdapter) getListAdapter();
		GDriveFileItem gDriveFileItem = gDriveFilesListAdapter.getItem(position);
		if (gDriveFileItem != null && gDriveFileItem.isDirectory()){
			// save the first visible position
			FileBrowserActivity.positionStack.add((short) getListView().getFirstVisiblePosition());
			String folderId = gDriveFileItem.getId();
			gDriveCallback.setCurrenPath(gDriveFileItem.getName(), true);
			// Pushed before the load finishes, so currentFolder already names the new folder for
			// uploads, pastes and new folders made while it loads.
			folderStack.add(new GDriveItem(gDriveFileItem.getId(), gDriveFileItem.getName()));
			BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			gDriveFilesListTask = new GDriveFilesListTask((GDriveActivity) getActivity(), btFileTransferApp.getOrderSelected(), this, folderId, btFileTransferApp.getDrive(), showHidden, 0, false);
			gDriveFilesListTask.execute(ShowAppEnum.ALL);
		}else if(gDriveFileItem != null && gDriveFileItem.isFile()){
			openWith(gDriveFileItem);
		}
	}
	
	
	private void openWith(final GDriveFileItem gDriveFileItem){
		// Google documents are not downloaded. They are opened through an ACTION_VIEW intent on a
		// docs URL built from the item's id.
		if(gDriveFileItem.isGoogleDocument()){
			String url = "https://docs.google.com/file/d/"+gDriveFileItem.getId();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
		}else{
	        String fileName = gDriveFileItem.getName();
			// Only the exact suffixes ".apk" and ".APK" take the install path. A name such as
			// "x.Apk" goes to the open-with path.
			if(fileName.endsWith(".apk") || fileName.endsWith(".APK")){
				// The dialog is indeterminate and cancelable. Cancelling it does not stop the
				// download thread.
				final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Install App", "Downloading...", true, true);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						 
						 // Runs the blocking download off the UI thread. A null result is treated
						 // as failure and only closes the dialog.
						 final File downloadedFile = GDriveUtils.downloadFile(gDriveFileItem, downloadPath, getActivity());
						 
						if(downloadedFile != null){
							// With no activity left there is nothing to post to, so the dialog is
							// closed directly from this thread.
							if(getActivity() == null){
								dismissDialog(progressDialog);
							}else{
							  getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									DropboxUtils.installPackage(downloadedFile, getActivity());
								}
							});
							}
						}else{
							dismissDialog(progressDialog);
						}
					}
				}).start();
			}else{
				// The try covers only showing the dialog and starting the thread. Exceptions
				// thrown inside the thread are not caught here.
				try {
									ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Opening...", true, true);
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											 
											final File downloadedFile = GDriveUtils.downloadFile(gDriveFileItem, downloadPath, getActivity());
											
											if(downloadedFile != null){
												if(getActivity() == null){
													dismissDialog(progressDialog);
												}else{
												 getActivity().runOnUiThread(new Runnable() {
													public void run() {
														if(progressDialog != null && progressDialog.isShowing()){
															progressDialog.dismiss();
														}
														// A zero-length download shows no chooser. The
														// dialog is still dismissed.
														if(downloadedFile != null && downloadedFile.length() > 0){
															  Utils.showTargetApps(getActivity(), new FileItem(downloadedFile, false));
														}
													}
												});
												}
											}else{
												dismissDialog(progressDialog);
											}
										}
									}).start();
									
								}catch(Exception ex) {
									ex.printStackTrace();
								}
		}
		
	}

	}

	

	/**
	 * Builds the long-press menu for one row. Each item id maps to a branch in
	 * onContextItemSelected, and the third argument sets the display order.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final GDriveBaseAdapter gDriveBaseAdapter = (GDriveBaseAdapter) getListAdapter();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GDriveFileItem gDriveFileItem = gDriveBaseAdapter.getItem(info.position);
		// Bluetooth send and Share need file bytes, so folders do not get them.
		if(gDriveFileItem != null && gDriveFileItem.isFile()){
									
		  menu.add(Menu.NONE, 1, 0, "Send Via Bluetooth");
		  menu.add(Menu.NONE, 2, 1, "Share");
		}
		menu.add(Menu.NONE, 3, 2, "Delete");
		  menu.add(Menu.NONE, 4, 3, "Rename");
		if(gDriveFileItem != null && gDriveFileItem.isFile()){
			// Only files that are not Google documents get "Send a Link". The link sent is the
			// Drive file's webContentLink.
			if(!gDriveFileItem.isGoogleDocument()){
		      menu.add(Menu.NONE, 5, 4, "Send a Link");
			}
			menu.add(Menu.NONE, 6, 5, "Open With");
		}
		menu.add(Menu.NONE, 7, 6, "Copy");
		if(gDriveFileItem.isDirectory()){
		  // Shows the number marked, for example "Paste(1 item)". Copy in this fragment clears the
		  // list before adding, so it leaves exactly one entry.
		  if(copyPaths.size() > 0){
		    menu.add(Menu.NONE, 8, 7, "Paste"+ "("+copyPaths.size()+" item)");
		  }else{
			// With nothing marked, a disabled "Paste" entry keeps the menu layout stable.
			MenuItem item = menu.add(Menu.NONE, 9, 8, "Paste");
			item.setEnabled(false);
		  }
		}
		if(gDriveFileItem != null && gDriveFileItem.isFile() && !gDriveFileItem.isGoogleDocument()){
		 // Download uses item id 9, which onContextItemSelected handles by opening the directory
		 // picker.
		 menu.add(Menu.NONE, 9, 8, "Download");
		}
		menu.add(Menu.NONE, 10, 9, "Details");
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays false for ids not handled below, so the framework can offer the selection
		// elsewhere.
		boolean retValue = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		GDriveBaseAdapter gDriveBaseAdapter = (GDriveBaseAdapter) getListAdapter();
		GDriveFileItem gDriveFileItem = gDriveBaseAdapter.getItem(info.position);
		if(item.getItemId() == 1){
			if(gDriveFileItem.isFile()){
				// Checked before starting the download, so an offline device gets a toast instead
				// of a failing task.
				if(Utils.checkIfInternetAvailable(getActivity())){
					BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
					Drive drive = btFileTransferApp.getDrive();
					// The task saves the file under downloadPath and then hands it to Bluetooth.
					DownloadAndSendViaBT downloadAndSendViaBT = new DownloadAndSendViaBT(gDriveFileItem, this, downloadPath, drive);
					downloadAndSendViaBT.execute(gDriveFileItem);
				}else {
					Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
			retValue = true;
		}else if(item.getItemId() == 2){
			if(gDriveFileItem.isFile()){
				if(Utils.checkIfInternetAvailable(getActivity())){
					BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
					Drive drive = btFileTransferApp.getDrive();
					DownloadAndSendViaIntent downloadAndSendViaIntent = new DownloadAndSendViaIntent(gDriveFileItem, this, downloadPath, drive);
					downloadAndSendViaIntent.execute(gDriveFileItem);
				}else {
					Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
			retValue = true;
		}else if(item.getItemId() == 3){
			
			if(Utils.checkIfInternetAvailable(getActivity())){
				
			  BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			  Drive drive = btFileTransferApp.getDrive();
	
			  List<GDriveFileItem> files = new ArrayList<GDriveFileItem>();

			  files.add(gDriveFileItem);

			  // The task is built before the dialog and runs only on confirm. It wraps a one-item
			  // list, so the same task class serves single and multiple deletes.
			  final GDriveFilesDeleteTask gDriveFilesDeleteTask = new GDriveFilesDeleteTask(getActivity(), files, drive, gDriveBaseAdapter, true);
			
			  if(deleteConfirmation){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.delete_cxt_label);
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
							public void onClick(DialogInterface dialog, int which) {
								// An AsyncTask can run only once. The task is created fresh per
								// menu selection, so each dialog owns its own task.
								gDriveFilesDeleteTask.execute();
						}
					});
					
					builder.setMessage("Are you sure you want to delete?");
					AlertDialog alert = builder.create();
					alert.show();
			  }else{
				  gDriveFilesDeleteTask.execute();
			  }
			}else{
				Toast.makeText(getActivity(), "Unable to Delete. No Internet Connection", Toast.LENGTH_LONG).show();
			}
			
			retValue = true;
		}else if(item.getItemId() == 4){
			// The row position is passed so the rename can replace that adapter entry in place.
			RenameDialog rename = new RenameDialog(this, info.position, gDriveFileItem, gDriveBaseAdapter);
			AlertDialog dialog = rename.buildDialog();
			dialog.show();
			retValue = true;
		}else if(item.getItemId() == 5){
			final BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Send a Link", "Creating...", true, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Drive service = btFileTransferApp.getDrive();
					try {
						 // Fetches the file's metadata from Drive. If the file has no
						 // webContentLink, nothing is shared and only the dialog is closed.
						 com.google.api.services.drive.model.File file = service.files().get(gDriveFileItem.getId()).execute();
						 if (file != null && file.getWebContentLink() != null) {
							 final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							 // NEW_TASK lets the share chooser start from this posted runnable.
							 shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 shareIntent.setType("text/plain");
							 shareIntent.putExtra(Intent.EXTRA_TEXT, "\n"+ file.getWebContentLink() +"\n");
							 getActivity().runOnUiThread(new Runnable() {
								  
								@Override
								public void run() {
									 
									 startActivity(shareIntent);
								}
							});
						 }
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					// Runs whether or not the link was sent, so the progress dialog is always
					// addressed once the request ends.
					final Activity activity = getActivity();
					if(activity == null){
						dismissDialog(progressDialog);
						return;
					}
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(progressDialog != null && progressDialog.isShowing()){
								try{
						            progressDialog.dismiss();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}
					});
					
				}
			}).start();
			
			retValue = true;
		}else if(item.getItemId() == 6){
			if(gDriveFileItem.isFile()){
				openWith(gDriveFileItem);
			}
			retValue = true;
		}else if(item.getItemId() == 7){
			// Copy replaces any earlier mark instead of adding to it.
			copyPaths.clear();
			copyPaths.add(gDriveFileItem);
			retValue = true;
		}else if(item.getItemId() == 8){
			// Takes a snapshot of copyPaths, then clears the shared list, so the paste task works
			// on its own copy.
			List<GDriveFileItem> filesToPaste =  new ArrayList<GDriveFileItem>();
			// false makes this a copy. The source items are not removed.
			boolean cutPaste = false;
			if(copyPaths.size() > 0){
				for(GDriveFileItem file: copyPaths){
					filesToPaste.add(file);
				}
			}
				copyPaths.clear();
			BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			GDriveItem mDir = new GDriveItem(gDriveFileItem.getId(), gDriveFileItem.getName());
			
			// Pastes only into a writable folder. If the folder is read-only, the marks have
			// already been cleared and nothing is pasted.
			if (mDir != null && gDriveFileItem.isDirectory() && !gDriveFileItem.isReadOnly()) {
				// The last argument is false here, while the toolbar paste passes true.
				pasteGDriveItemTask = new PasteGDriveItemTask(btFileTransferApp.getDrive(), "File Pasted Successfully", cutPaste, this, mDir, filesToPaste, false);
				pasteGDriveItemTask.execute();
			}
			
			retValue = true;
		}else if(item.getItemId() == 9){
			Intent intent = new Intent(getActivity(), FilePickerActivity.class);
			intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
			intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
			intent.putExtra("nononsense.intent.DIALOG_TITLE", "Download File To");
			// The Drive download URL, name and size ride along on the picker intent. The
			// CODE_DB_DOWNLOAD branch of onActivityResult reads the same three extras back from
			// the result.
			intent.putExtra("nononsense.intent.FILE_PATH", gDriveFileItem.getDownloadUrl());
			intent.putExtra("nononsense.intent.FILE_NAME", gDriveFileItem.getName());
			intent.putExtra("nononsense.intent.FILE_SIZE", gDriveFileItem.getSize());
			// mode 1 picks the target directory for the download
			intent.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
			startActivityForResult(intent, CODE_DB_DOWNLOAD);
			retValue = true;
		}else if(item.getItemId() == 10){
			// Builds and shows a dialog titled with the item's name.
			DetailsDialog detailsDialog = new DetailsDialog(getActivity(), gDriveFileItem);
			AlertDialog alertDialog = detailsDialog.buildDialog(gDriveFileItem.getName());
			alertDialog.show();
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Closes a progress dialog only if it is still showing. Any Throwable from dismiss is printed
	 * and swallowed, so a failed close never ends the calling thread.
	 */
	private void dismissDialog(ProgressDialog progressDialog) {
		try{
			if(progressDialog != null && progressDialog.isShowing()){
	            progressDialog.dismiss();
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem filterItem = menu.findItem(R.id.action_filter);
		if(filterItem != null){
			SubMenu subMenu = filterItem.getSubMenu();
			if(subMenu != null){
				// Makes the filter entries exclusive, so ticking one unticks the others.
				subMenu.setGroupCheckable(Menu.NONE, true, true);
				MenuItem allItem = subMenu.findItem(R.id.all);
				if(allItem != null && firstRun){
					firstRun = false;
					allItem.setChecked(true);
				}
			}
		}
		// Paste in the toolbar is enabled only while copyPaths holds something. The try guards
		// against a menu without this item.
		MenuItem item = menu.findItem(R.id.action_paste);
		if(copyPaths.size() == 0){
			try{
				item.setEnabled(false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			item.setEnabled(true);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			  int id = item.getItemId();
			  if (id == R.id.action_sort_files) {
				  showSortDialog();
				  return true;
			  }
			  else if (id == R.id.all) {
				  item.setChecked(true);
				  GDriveBaseAdapter adaptor = (GDriveBaseAdapter) getListAdapter();
				  if(adaptor != null){
					  // Restores the full listing after a Files or Folders filter narrowed it.
					  adaptor.reloadToMasterList();
					  adaptor.notifyDataSetChanged();
				  }
				  return true;
			  }
			  else if (id == R.id.files) {
				  item.setChecked(true);
				  // Files and Folders cast to GDriveFilesListAdapter, while "All" needs only the
				  // GDriveBaseAdapter methods.
				  GDriveFilesListAdapter adaptor = (GDriveFilesListAdapter) getListAdapter();
				  if(adaptor != null){
					  adaptor.showFiles();
					  adaptor.notifyDataSetChanged();
				  }
				  
				  return true;
			  }
			  else if (id == R.id.folders) {
				  item.setChecked(true);
				  GDriveFilesListAdapter adaptor = (GDriveFilesListAdapter) getListAdapter();
				  if(adaptor != null){
					  adaptor.showFolders();
					  adaptor.notifyDataSetChanged();
				  }
				  
				  return true;
			  }
			  else if (id == R.id.action_upload_file) {
				  	Intent i = new Intent(getActivity(), FilePickerActivity.class);
					 	
				 	 // Multiple selection is allowed, and directory creation is off because the
				 	 // picker only chooses existing files.
				 	 i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
				 	
				 	i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);

				 	i.putExtra("nononsense.intent.DIALOG_TITLE", "Select Files");
				 	// mode 0 picks files to upload
				 	i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE); 
				 	startActivityForResult(i, CODE_SD);
				 	
                return true;
			  }
			  else if (id == R.id.action_refresh) {
				  BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
				  Drive drive = btFileTransferApp.getDrive();
				  // Refresh reloads the folder shown. The last argument is true here, unlike a normal
				  // navigation load.
				  GDriveItem gDriveItem =  currentFolder();
					 // Reloads the folder shown at scroll position 0. This task is not stored in
					 // gDriveFilesListTask.
					 GDriveFilesListTask refreshTask = new GDriveFilesListTask((GDriveActivity)  getActivity(), btFileTransferApp.getOrderSelected(), this, gDriveItem.getId(), drive, showHidden, 0, true);
					 refreshTask.execute(ShowAppEnum.ALL);
				  
				  
				  return true;
			  }else if (id == R.id.action_send_bluetooth) {
				  GDriveBaseAdapter adaptor = (GDriveBaseAdapter) getListAdapter();
				  if(adaptor != null){
					  BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
					  Drive drive = app.getDrive();
					  // Sends the rows ticked in the adapter. An empty or null selection only
					  // shows a toast.
					  List<GDriveFileItem> files = adaptor.getSelectedFiles();
					  if(files != null && files.size() > 0){
						  final MyThread myThread = new MyThread(downloadPath, files, drive, this);
						  // Cancelling the progress dialog calls stopThread, so the user can abort
						  // a batch send.
						  final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Processing...", true, true, new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									myThread.stopThread();
								}
							});
						  // The dialog is handed to the thread before it starts, so the thread can
						  // close it when done.
						  myThread.setProgressDialog(progressDialog);
						  myThread.start();
					  }else {
						  Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
					  }
				  }
				  return true;
			  }
			  else if (id == R.id.action_new_folder) {
				  showNewFileDialog();
				  return true;
			  }else if (id == R.id.action_paste) {
				  // copyPaths is not cleared here, so the marked items stay available for more
				  // pastes until another Copy, a context paste or onDestroy.
				  List<GDriveFileItem> filesToPaste =  new ArrayList<GDriveFileItem>();
					boolean cutPaste = false;
					if(copyPaths.size() > 0){
						for(GDriveFileItem file: copyPaths){
							filesToPaste.add(file);
						}
					}
					if(filesToPaste.size() > 0){
						Drive drive = ((BtFileTransferApp) getActivity().getApplication()).getDrive();
						// The target is the folder being shown, or the root when folderStack is
						// empty.
						GDriveItem mDir = currentFolder();
						
						if (mDir != null) {
							pasteGDriveItemTask = new PasteGDriveItemTask(drive, "File Pasted Successfully", cutPaste, this, mDir, filesToPaste, true);
							pasteGDriveItemTask.execute();
						}
						
					}else {
						 Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
					}
				  return true;
			  }
			  else if (id == R.id.action_delete) {
				  GDriveBaseAdapter adaptor = (GDriveBaseAdapter) getListAdapter();
				  if(adaptor != null){
					  List<GDriveFileItem> files = adaptor.getSelectedFiles();
					  if(files != null && files.size() > 0){
						  BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
						  Drive drive =  btFileTransferApp.getDrive();
						  final GDriveFilesDeleteTask gDriveFilesDeleteTask = new GDriveFilesDeleteTask(getActivity(), files, drive, adaptor, true);
						  if(deleteConfirmation){
								// Captured for the cancel listener, which clears the selection so
								// the ticked rows do not stay marked after a cancelled delete.
								final GDriveBaseAdapter finalAdaptor = adaptor;
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(R.string.delete_cxt_label);
								builder.setCancelable(true);
								builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if(finalAdaptor != null){
											finalAdaptor.setSelectNone();
											finalAdaptor.notifyDataSetChanged();
										}
									}
								});
								
								builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									
										public void onClick(DialogInterface dialog, int which) {
											gDriveFilesDeleteTask.execute();
									}
								});
								
								builder.setMessage("Are you sure you want to delete?");
								AlertDialog alert = builder.create();
								alert.show();
						  }else{
							  gDriveFilesDeleteTask.execute();
						  }
					  }else {
						  Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
					  }
				  }
				  return true;
			  }

			  
			  // Unhandled ids go to the superclass, which returns false unless something else
			  // claims them.
			  return super.onOptionsItemSelected(item);		
	}
	/**
	 * On API 16 and above, multiple picks come back as ClipData. Below that they come back as a
	 * string list of paths. A single pick is read from getData(). Every non-empty selection is
	 * uploaded into the folder at the top of folderStack, or into the root while it is empty.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_SD && resultCode == Activity.RESULT_OK) {
			  BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			  Drive drive = btFileTransferApp.getDrive();
				 // The ALLOW_MULTIPLE extra on the result intent decides which of the three read
				 // paths runs.
				 if(data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)){
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						 ClipData clip = data.getClipData();
						 List<File> files = new ArrayList<File>();
						 if(clip != null){
							 for (int i = 0; i < clip.getItemCount(); i++){
								 Uri uri = clip.getItemAt(i).getUri();
								 // The URI's path is used directly as a local file path, so each
								 // pick is expected to be a file-scheme URI.
								 files.add(new File(uri.getPath()));
							 }
						 }
						 if(files.size() > 0){
							 GDriveItem gDriveItem =  currentFolder();
							 if(gDriveItem != null){
								 // Uploader sends the listed local files into the given Drive
								 // folder.
								 Uploader uploader = new Uploader(drive, this, files, gDriveItem);
								 uploader.execute();
							 }
						 }
						 
					 }else {
						 // Older devices get the selected paths as a string list
						 List<File> files = new ArrayList<File>();
						 ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
						 if(paths != null){
							 for (String path : paths) {
								 files.add(new File(path));
							 }
						 }
						 if(files.size() > 0){
							 GDriveItem gDriveItem =  currentFolder();
							 if(gDriveItem != null){
								 Uploader uploader = new Uploader(drive, this, files, gDriveItem);
								 uploader.execute();
							 }
						 }
						 
					 }
				 }else {
					 // For Single file
					 List<File> files = new ArrayList<File>();
					 Uri uri = data.getData();
					 if(uri != null){
						 // A pick without a data URI is ignored, and no upload starts.
						 files.add(new File(uri.getPath()));
						 GDriveItem gDriveItem =  currentFolder();
						 if(gDriveItem != null){
							 Uploader uploader = new Uploader(drive, this, files, gDriveItem);
							 uploader.execute();
						 }
					 }
					 
				 }
		}
		else if (CODE_DB_DOWNLOAD == requestCode && resultCode == Activity.RESULT_OK) {
				 // The chosen directory comes back as the data URI. The file's Drive URL, name and
				 // size come back as extras.
				 Uri uri = data.getData();
				 final String path = data.getStringExtra("nononsense.intent.FILE_PATH");
				 final long fileSize = data.getLongExtra("nononsense.intent.FILE_SIZE", 0);
				 final String fileName = data.getStringExtra("nononsense.intent.FILE_NAME");
				 BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
				 final Drive drive= btFileTransferApp.getDrive();
						
				 if(uri != null && uri.getPath() != null && path != null){
					 new Thread(new Runnable() {
						 // Created as a field initializer of the Runnable, so the dialog is shown
						 // on the UI thread before the thread starts.
						 final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Downloading...", true, true);
					      @Override
						  public void run() {
							  try {
								  
								// The target is the chosen directory plus the file name. For
								// example "/sdcard/Download" and "a.pdf" give
								// "/sdcard/Download/a.pdf".
								HttpDownloadManager httpDownloadManager = new HttpDownloadManager(path, uri.getPath()+"/"+fileName, fileSize);
								// A false result closes the dialog with no message. Only success
								// shows a toast.
								boolean downloaded = httpDownloadManager.download(drive);
								if(getActivity() == null){
									dismissDialog(progressDialog);
								}else{
									if(downloaded){
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												 if (progressDialog != null && progressDialog.isShowing()) {
												       progressDialog.dismiss();
												 }
												 Toast.makeText(getActivity(), "File Sucessfully Downloaded " + uri.getPath(), Toast.LENGTH_LONG).show();
												
											}
										});
										
									}else{
										dismissDialog(progressDialog);
									}
								}
							} catch(Throwable ex) {
								ex.printStackTrace();
								// Any Throwable from the download ends in this branch and its
								// toast.
								final Activity activity = getActivity();
								if(activity == null){
									dismissDialog(progressDialog);
									return;
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "A File with that name already exists at path " + uri.getPath(), Toast.LENGTH_LONG).show();
										if (progressDialog != null && progressDialog.isShowing()) {
									       progressDialog.dismiss();
										}
									}
								});
							}
							
						}
					}).start();
				}
		}
	}
	    /**
	     * Creates the new folder under the shown folder's id, or under the root id "" when the
	     * stack is empty. The list adapter is passed so the dialog can update it.
	     */
	    protected void showNewFileDialog() {
	    	BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
			Drive drive = btFileTransferApp.getDrive();
			GDriveFilesListAdapter fileListAdapter = (GDriveFilesListAdapter) getListAdapter();
			GDriveItem gDriveItem = currentFolder();
			NewFolderDialog newFolderDialog = new NewFolderDialog(getActivity(), gDriveItem.getId(), drive, fileListAdapter);
	    	AlertDialog dialog = newFolderDialog.buildDialog();
	    	dialog.show();
	    }

	
	/**
	 * Opens the sort dialog with the app's current order preselected, and it works on the list
	 * adapter.
	 */
	private void showSortDialog() {
		GDriveFilesListAdapter gDriveFilesListAdapter = (GDriveFilesListAdapter) getListAdapter();
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
		SortDialog folderSortDialog = new SortDialog(getActivity(), gDriveFilesListAdapter, btFileTransferApp.getOrderSelected());
		AlertDialog dialog = folderSortDialog.buildDialog();
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		if(gDriveFilesListTask != null){
			// Only a task still in RUNNING is cancelled, with interruption allowed. Finished or
			// pending tasks are left alone.
			if(gDriveFilesListTask.getStatus() == AsyncTask.Status.RUNNING) {
				gDriveFilesListTask.cancel(true);
			}
		}
		
		if(pasteGDriveItemTask != null){
			if(pasteGDriveItemTask.getStatus() == AsyncTask.Status.RUNNING) {
				pasteGDriveItemTask.cancel(true);
			}
		}
		
		// Clears the static marks, so Copy selections do not outlive this fragment.
		copyPaths.clear();
		
		 super.onDestroy();
	}



	@Override
	public SearchBaseAdapter getAdapter() {
		 // Exposes the list adapter as a SearchBaseAdapter through the MyFragment interface.
		 return (SearchBaseAdapter) getListAdapter();
	}


	/**
	 * Dialog builder that renames one Drive item through a title patch and then swaps the adapter
	 * row for a rebuilt item.
	 */
	static class RenameDialog extends AlertDialog.Builder{
		private MyFragment listFragment;
	    private GDriveFileItem currentFileItem;
	    GDriveBaseAdapter gDriveBaseAdapter;
	    private int position;
	    public RenameDialog(MyFragment listFragment, int position, GDriveFileItem currentFileItem, GDriveBaseAdapter gDriveBaseAdapter){
	                super(listFragment.getActivity());
	                this.listFragment = listFragment;
	                this.currentFileItem = currentFileItem;
	                this.position = position;
	                this.gDriveBaseAdapter = gDriveBaseAdapter;
	    }
	    public AlertDialog buildDialog(Object ... params){
	                setTitle("Rename");
	                // Inflates the rename layout and prefills its field with the current name, so
	                // the user edits rather than retypes it.
	                View view= LayoutInflater.from(listFragment.getActivity()).inflate(R.layout.rename_dialog, null);
	                setView(view);
	               final EditText editText = (EditText) view.findViewById(R.id.InputEditText);
	                if(currentFileItem != null){
	                        editText.setText(currentFileItem.getName());
	                }
	                setCancelable(true);
	                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                        }
	                });
	                setPositiveButton("Rename", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	final String newFileName = editText.getText().toString();
	                            // Only an empty string is rejected. A name of spaces passes
	                            // through to Drive.
	                            if(newFileName.length() == 0){
	                                    dialog.dismiss();
	                                    Toast.makeText(listFragment.getActivity(), "Empty File name", Toast.LENGTH_LONG).show();
	                            } else {
	                                   // This progress dialog is not cancelable, so it stays until
	                                   // the thread closes it.
	                                   final ProgressDialog progressDialog = ProgressDialog.show(listFragment.getActivity(), "", "Renaming...", true);
	                                   new Thread(new Runnable() {
							
								  @Override
								  public void run() {
									   final BtFileTransferApp btFileTransferApp = (BtFileTransferApp) listFragment.getActivity().getApplication();
		                               Drive service = btFileTransferApp.getDrive();
		                           	   try {
									
						                   com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
						
						                   // Rename the file.
						                   file.setTitle(newFileName);
						
						                   // Patches only the title. setFields("title") asks Drive
						                   // to return just that field, so size and thumbnail in
						                   // the response may be null, and the checks below then
						                   // fall back to the old item's values.
						                   Drive.Files.Patch patchRequest = service.files().patch(currentFileItem.getId(), file);
						                   patchRequest.setFields("title");
						
						                   final com.google.api.services.drive.model.File updatedFile = patchRequest.execute();
						                
						                   listFragment.getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													GDriveFileItem gDriveFileItem = null;
													// The folder mime type decides whether the rebuilt
													// item is a directory. Folders get no size.
													if(currentFileItem.getMimeType().equals("application/vnd.google-apps.folder")){
														gDriveFileItem = new GDriveFileItem(newFileName, true);
													}else {
														gDriveFileItem = new GDriveFileItem(newFileName, false);
														// A file size that is null or empty keeps the old
														// size.
														if(updatedFile.getFileSize() != null && !updatedFile.getFileSize().equals("")){
															gDriveFileItem.setSize(updatedFile.getFileSize());
														}else{
															gDriveFileItem.setSize(currentFileItem.getSize());
														}
													}
													gDriveFileItem.setId(currentFileItem.getId());
													gDriveFileItem.setMimeType(currentFileItem.getMimeType());
													gDriveFileItem.setParentId(currentFileItem.getParentId());
													gDriveFileItem.setIconLink(currentFileItem.getIconLink());
													if(updatedFile.getThumbnailLink() != null){
														gDriveFileItem.setThumbnailLink(updatedFile.getThumbnailLink());
													}else{
														gDriveFileItem.setThumbnailLink(currentFileItem.getThumbnailLink());
													}
													// The modified time is set to the device's current
													// time, not a value from Drive.
													gDriveFileItem.setLastModified(new Date().getTime());
													gDriveFileItem.setDownloadUrl(currentFileItem.getDownloadUrl());
													if(currentFileItem.getExportDownloadUrl() != null){
														gDriveFileItem.setExportDownloadUrl(currentFileItem.getExportDownloadUrl());
													}
													// Replaces the old item at the saved position, then
													// refreshes the list.
													gDriveBaseAdapter.update(currentFileItem, gDriveFileItem, position);
													gDriveBaseAdapter.notifyDataSetChanged();
												}
											});
						                   
									  } catch (Throwable e) {
										e.printStackTrace();
									  }
		                           // Runs whether or not the patch succeeded, so the dialog is
		                           // closed after a failure too.
		                           final Activity activity = listFragment.getActivity();
		                           if(activity == null){
		                        	   progressDialog.dismiss();
		                        	   return;
		                           }
		                           activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(progressDialog != null && progressDialog.isShowing()){
												try{
										            progressDialog.dismiss();
												}catch (Exception e) {
													e.printStackTrace();
												}
											}
											
										}
									});
								}
							}).start();
									
	                            }
	                        }
	                });
	                return create();
	        }
	}
	
	
}
