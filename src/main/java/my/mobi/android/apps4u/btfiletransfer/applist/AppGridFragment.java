/*
 * Lists installed applications in a grid and lets the user act on one app through a long-press
 * context menu, or on the checked apps through the options menu. onCreate gets the PackageManager
 * and registers a PackageReceiver for package-removal broadcasts. onViewCreated reads the
 * "show_all_apps" preference and starts InitAppsTask to fill the grid. onDestroy cancels that task
 * if it is still running and unregisters the receiver. Every menu handler reaches the app data
 * through getGridAdapter cast to AppGridAdapter, and the backup and share tasks are given an
 * apps_backup folder path under external storage.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ShareViaIntent;
import my.mobi.android.apps4u.fileutils.StorageHelper;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;
import my.mobi.android.apps4u.fileutils.applist.MyAppsFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

/**
 * Implements MyAppsFragment so that other code can reach the grid's adapter through getAdapter.
 */
public class AppGridFragment extends GridFragment implements MyAppsFragment{
	
	/**
	 * Set in onCreate and used by onViewCreated, for labels, for launch intents and to resolve the
	 * Play Store intent, so onCreate must run before any of these.
	 */
	private PackageManager packageManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * activity keeps a registered receiver after the fragment is gone.
	 */
	private PackageReceiver mPackageReceiver;
	private InitAppsTask initAppsTask;
	/**
	 * True until onPrepareOptionsMenu first checks the "all" filter item, so later menu rebuilds
	 * do not override the user's filter choice.
	 */
	private boolean firstRun;

	
	/**
	 * Enabling the options menu here is what makes the system call onCreateOptionsMenu,
	 * onPrepareOptionsMenu and onOptionsItemSelected on this fragment.
	 */
	public AppGridFragment(){
	setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		packageManager= getActivity().getPackageManager();
		BtFileTransferApp btFileTransferApp = ((BtFileTransferApp)getActivity().getApplication());
		// The receiver gets this fragment and the application's icon loader so it can act on the
		// grid when a package is removed.
		mPackageReceiver = new PackageReceiver(this,btFileTransferApp.getAppIconLoader(),null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, and an IntentFilter with actions but no
		// data scheme does not match intents that have data, so without this line the receiver
		// would get nothing.
		filter.addDataScheme("package");
		getActivity().registerReceiver(mPackageReceiver, filter);
		firstRun=true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText("No Apps Found");
		registerForContextMenu(getGridView());
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		// Defaults to false when the preference was never set; the same key decides the filter
		// menu's visibility in onPrepareOptionsMenu.
		boolean showAllApps = prefs.getBoolean("show_all_apps", false);
		BtFileTransferApp btFileTransferApp = ((BtFileTransferApp)getActivity().getApplication());
		initAppsTask = new InitAppsTask(this, showAllApps,packageManager,false,null,btFileTransferApp.getAppIconLoader());
		// Loading runs off the UI thread; the task is kept in a field so onDestroy can cancel it.
		initAppsTask.execute(ShowAppEnum.ALL);
	}

	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The app menu is inflated only in the two-pane layout; otherwise no action_filter item
		// exists and onPrepareOptionsMenu changes nothing.
		if(getActivity().findViewById(R.id.twopaneLayout) != null){
			inflater.inflate(R.menu.apps_two_pane_option_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids 1 to 9 added here are the cases switched on in onContextItemSelected, so
		// the two methods must change together.
		menu.add(Menu.NONE, 1, 0, "Send Via Bluetooth");
		menu.add(Menu.NONE, 2, 1, "Share Play Store Link");
		menu.add(Menu.NONE, 3, 2, "Share APK");
		menu.add(Menu.NONE, 4, 3, "Back Up");
		menu.add(Menu.NONE, 5, 4, "Launch");
		AppGridAdapter appGridAdapter= (AppGridAdapter)getGridAdapter();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		AppInfoObject appInfoObject= appGridAdapter.getItem(info.position);
		// Uninstall is left out for system packages, so id 6 only appears for apps the user can
		// remove.
		if(!appInfoObject.isSystemPackage(appInfoObject.mApplicationInfo)){
			menu.add(Menu.NONE, 6, 5, "Uninstall");
		}
		menu.add(Menu.NONE, 7, 6, "Permissions");
		menu.add(Menu.NONE, 8, 7, "Move to SDcard");
		menu.add(Menu.NONE, 9, 8, "Search In Google Play");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();	
		AppGridAdapter appGridAdapter= (AppGridAdapter)getGridAdapter();
		AppInfoObject appInfoObject= appGridAdapter.getItem(info.position);
		// The backup folder is built from the external storage root, with a separator appended if
		// it is missing; for example "/storage/emulated/0" becomes
		// "/storage/emulated/0/apps_backup/".
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!sdcardPath.endsWith(File.separator)) {
			sdcardPath = sdcardPath.concat(File.separator);
		}
		String apps_backup_path = sdcardPath + "apps_backup" + File.separator;
        boolean returnVal=true;
		switch (item.getItemId()) {
		case 1:
			// The Bluetooth, share and backup tasks all take lists, so a single app is wrapped in
			// a one-element list.
			ArrayList<AppInfoObject> applications = new ArrayList<AppInfoObject>();
			applications.add(appInfoObject);
			ShareViaBlueToothTask shareViaBlueToothTask = new ShareViaBlueToothTask(getActivity(),applications,apps_backup_path);
			shareViaBlueToothTask.execute();
			break;
		case 2:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("text/plain");
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("\n");
			// The store link is this prefix plus the package name, for example
			// "...details?id=com.example.app".
			String googlePlayBasePath="https://play.google.com/store/apps/details?id=";
			if(appInfoObject != null && appInfoObject.mApplicationInfo != null){
			String appName = appInfoObject.mApplicationInfo.loadLabel(packageManager).toString();
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Application:" + appName);
			stringBuilder.append("App Name:").append(appName).append(" ");
			stringBuilder.append("\n");
			stringBuilder.append("Download Link:")
					.append(googlePlayBasePath)
					.append(appInfoObject.mApplicationInfo.packageName);
			stringBuilder.append("\n");
			// The shared text starts with "Android Application: ", then a newline, the app name
			// and the download link, each on its own line.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					"Android Application: "
							+ stringBuilder.toString());
			startActivity(shareIntent);
			}
			break;
	    case 3:
	    	ArrayList<AppInfoObject> appsList = new ArrayList<AppInfoObject>();
	 		appsList.add(appInfoObject);
	 		ShareViaIntent shareViaIntent = new ShareViaIntent(getActivity(),appsList,apps_backup_path,"application/*");
	 		shareViaIntent.execute();
	 		break;
	    case 4:
	    	ArrayList<AppInfoObject> appInfoList = new ArrayList<AppInfoObject>();
			appInfoList.add(appInfoObject);
	 		AppsBackUpTask appsBackUpTask = new AppsBackUpTask(getActivity(),appInfoList,apps_backup_path);
	 		appsBackUpTask.execute();
			break;	 	
		case 5:
			if(appInfoObject != null && appInfoObject.mApplicationInfo != null){
				 launchApp(appInfoObject.mApplicationInfo);
			}
			break;	
		case 6:
			if(appInfoObject != null){
				 uninstallApp(appInfoObject.mApplicationInfo);
			}
			break;	
		case 7:
			// PermissionsActivity receives the package name under the "packageName" extra; without
			// a package name a toast is shown instead.
			if(appInfoObject != null && appInfoObject.mApplicationInfo.packageName != null){
				Intent permIntent = new Intent(getActivity(), PermissionsActivity.class);
				permIntent.putExtra("packageName", appInfoObject.mApplicationInfo.packageName);
				startActivity(permIntent);
			}else{
				Toast.makeText(getActivity(), "Unable To Fetch Application Settings",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:
			if(appInfoObject != null && appInfoObject.mApplicationInfo.packageName != null){
				Intent intent = new Intent();
				try {
					// "Move to SDcard" opens the system app details screen for the package;
					// anything thrown while starting it is caught and only logged.
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", appInfoObject.mApplicationInfo.packageName, null);
					intent.setData(uri);
					startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}	
			}else{
				Toast.makeText(getActivity(), "Unable To Fetch Application Settings",
						Toast.LENGTH_SHORT).show();
			}
			break;	
       case 9:
			String targetUri = "https://play.google.com/store/apps/details?id="+appInfoObject.mApplicationInfo.packageName;
			Intent targetIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(String.format(targetUri,appInfoObject.mApplicationInfo.packageName)));
			// startActivity is called only if at least one activity can handle the VIEW intent,
			// since starting an intent with no handler throws ActivityNotFoundException.
			if (packageManager.queryIntentActivities(targetIntent, 0).size() > 0){
				startActivity(targetIntent);
			}
			break;	
		default:
			// Returning false for unknown ids lets other handlers process the item.
			returnVal=false;
			break;
		}
		return returnVal;
	}
	
	@Override
	public void onGridItemClick(GridView gridView, View v, int position, long id) {
		AppGridAdapter appGridAdapter= (AppGridAdapter)getGridAdapter();
		if(appGridAdapter != null){
			AppInfoObject appInfoObject= appGridAdapter.getItem(position);
			if(appInfoObject != null){
				 launchApp(appInfoObject.mApplicationInfo);
			}
		}

	}
	
	/**
	 * ACTION_DELETE with a "package:" URI asks the system to uninstall the app, showing its own
	 * confirmation; any failure to start it is only logged. Bulk uninstall calls this once per
	 * selected app.
	 */
	private void uninstallApp(ApplicationInfo applicationInfo){
		try {
			Uri packageURI = Uri.parse("package:"+applicationInfo.packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(uninstallIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void launchApp(ApplicationInfo applicationInfo){
		try {
			// getLaunchIntentForPackage returns null for packages with no launcher activity, in
			// which case nothing happens.
			Intent intent =packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
			if(intent != null){
				// NEW_TASK with RESET_TASK_IF_NEEDED starts the app in its own task, much as a
				// home-screen launcher does.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);	
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows the app filter submenu only when all apps are listed.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		boolean showAllApps = prefs.getBoolean("show_all_apps", false);
		MenuItem menuItem =menu.findItem(R.id.action_filter);
		if(showAllApps){
			if(menuItem != null){
				menuItem.setEnabled(true);
				menuItem.setVisible(true);
				SubMenu subMenu = menuItem.getSubMenu();
				if(subMenu != null){
					// Group 0 is made checkable with exclusive set to true, so the all, downloaded
					// and system filters behave like radio buttons.
					subMenu.setGroupCheckable(0, true, true);
					MenuItem allItem= subMenu.findItem(R.id.all);
					if(allItem != null && firstRun){
						firstRun=false;
						allItem.setChecked(true);
					}
				}
			}
		}else{
			if(menuItem != null){
				menuItem.setEnabled(false);
				menuItem.setVisible(false);
			}
		}
	}
	
	
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		int itemId =item.getItemId();
		boolean returnVal=true;
		if( itemId == R.id.action_sort_apps){
			AppGridAdapter adaptor=(AppGridAdapter) getGridAdapter();
			if(adaptor != null){
				adaptor.sort();	
			}
	    }else if( itemId == R.id.all){
	   	item.setChecked(true);
	        AppGridAdapter adaptor = (AppGridAdapter)getGridAdapter();
			if(adaptor != null){
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
	    }else if( itemId == R.id.downloaded){
	    	item.setChecked(true);
	        AppGridAdapter adaptor = (AppGridAdapter)getGridAdapter();
			if(adaptor != null){
				adaptor.showDownloaedApps();
				adaptor.notifyDataSetChanged();
			}
	    }else if( itemId ==R.id.system){
	   	   item.setChecked(true);
	       AppGridAdapter adaptor= (AppGridAdapter)getGridAdapter();
			if(adaptor != null){
				adaptor.showSystemApps();
				adaptor.notifyDataSetChanged();
			}
	   }else if( itemId ==R.id.action_apk_files){
   		// ApkFilesActivity gets the primary external storage path first, then each SD card path if
   		// any exist, with hidden files shown.
   		Intent intent = new Intent(getActivity(), ApkFilesActivity.class);
   		BtFileTransferApp btFileTransferApp = ((BtFileTransferApp)getActivity().getApplication());
   		StorageHelper storageHelper = btFileTransferApp.getStorageHelper();
   		ArrayList<String> storagePaths = new ArrayList<String>();
        storagePaths.add(storageHelper.getExternalStorageDirectory());
   		if(storageHelper.isSdCardsExist()){
   			List<String> sdCardPaths= storageHelper.getSdCardPaths();
   			for(String sdCardPath : sdCardPaths ){
   				storagePaths.add(sdCardPath);
   			}	
   		}
   		intent.putStringArrayListExtra("STORAGE_PATHS", storagePaths);
	    intent.putExtra("show_hidden", true);
	    startActivity(intent);
	   }else if(itemId == R.id.action_select){
		   AppGridAdapter adaptor=(AppGridAdapter) getGridAdapter();
		    if(adaptor != null){
				// Select toggles on the adapter's isAllSelected flag: when all are selected it
				// clears the selection, otherwise it selects all, and the icon shows the new
				// state.
				if(adaptor.isAllSelected){
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adaptor.setSelectNone();
				}else{
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adaptor.setSelectAll();
				}
				adaptor.notifyDataSetChanged();		
			}
	   }else if(itemId == R.id.action_uninstall){
	    AppGridAdapter adaptor =(AppGridAdapter) getGridAdapter();
	    if(adaptor != null){
		    List<AppInfoObject> appInfoObjectList= adaptor.getSelectedApps();
		    // With nothing selected a toast is shown and no uninstall starts.
		    if(appInfoObjectList != null && appInfoObjectList.size() > 0){
		    	for(AppInfoObject appInfoObject : appInfoObjectList){
		    		uninstallApp(appInfoObject.mApplicationInfo);
		    	}
		    }else{
		    	Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();  	
		    }
	    }   
	   }else if(itemId == R.id.action_backup){
		    AppGridAdapter adaptor =(AppGridAdapter) getGridAdapter();
		    if(adaptor != null){
			    List<AppInfoObject> appInfoObjectList= adaptor.getSelectedApps();
			    if(appInfoObjectList != null && appInfoObjectList.size() > 0){
			         // The backup folder is built the same way as in onContextItemSelected, so
			         // single and bulk backups go to the same apps_backup folder.
			         String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					 if (!sdcardPath.endsWith(File.separator)) {
						sdcardPath = sdcardPath.concat(File.separator);
					 }
				     String apps_backup_path = sdcardPath + "apps_backup" + File.separator;
				     AppsBackUpTask  appsBackUpTask = new AppsBackUpTask(getActivity(),(ArrayList<AppInfoObject>) appInfoObjectList,apps_backup_path);
				     appsBackUpTask.execute();
			    }else{
			    	Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();  	
			    }
		    }
	   }else if(itemId == R.id.action_send_bluetooth){
		   AppGridAdapter appGridAdapter =(AppGridAdapter) getGridAdapter();
		    if(appGridAdapter != null){
			    List<AppInfoObject> selectedAppsList= appGridAdapter.getSelectedApps();
			    if(selectedAppsList != null && selectedAppsList.size() > 0){
			    	// Sending the selection opens a dialog of share options for the selected apps
			    	// instead of starting a transfer directly.
			    	ShareAppsOptionsDialog shareOptionsDialog = new ShareAppsOptionsDialog(getActivity(), (ArrayList<AppInfoObject>) selectedAppsList);
			    	shareOptionsDialog.buildDialog().show();
			    }else{
			    	Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();  	
			    }
		    }
	   }else{
		   // Ids not handled here go to the superclass, whose result is returned.
		   returnVal=super.onOptionsItemSelected(item);
	   }
	   return returnVal;
	}
	   
	@Override
	public void onDestroy() {
		// Only a running task is cancelled; cancel(true) allows its thread to be interrupted so it
		// does not keep working for a destroyed fragment.
		if (initAppsTask != null	&& initAppsTask.getStatus() == AsyncTask.Status.RUNNING) {
			initAppsTask.cancel(true);
		}
		super.onDestroy();
		// The fragment is still attached during onDestroy, so getActivity can unregister the
		// receiver that onCreate registered on the same activity.
		if (mPackageReceiver != null) {
			getActivity().unregisterReceiver(mPackageReceiver);
		}
	}
	
	/**
	 * Gives MyAppsFragment callers the grid's adapter as a BaseAdapter.
	 */
	@Override
	public BaseAdapter getAdapter() {
		return (AppGridAdapter)getGridAdapter();
	}

}
