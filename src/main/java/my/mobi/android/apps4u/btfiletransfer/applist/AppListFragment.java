/*
 * Lists installed apps in a ListView whose first row is a header showing the app count, and lets
 * the user act on one app or on a selection. onCreate builds the header and registers a receiver
 * for package-removal broadcasts. onViewCreated attaches the header and starts InitAppsTask, which
 * loads the apps in the background. The long-press menu acts on a single app, and the options menu
 * sorts, filters or acts on the apps selected in AppListAdaptor. Backups and shared APKs go to an
 * apps_backup folder on external storage. The firstRun flag links onCreate to
 * onPrepareOptionsMenu.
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
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ShareViaIntent;
import my.mobi.android.apps4u.fileutils.StorageHelper;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;
import my.mobi.android.apps4u.fileutils.applist.MyAppsFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class AppListFragment extends ListFragment implements  MyAppsFragment{
	
	/**
	 * Started in onViewCreated and kept so that onDestroy can cancel it while it is still running.
	 */
	private InitAppsTask initAppsTask;
	/**
	 * Inflated once in onCreate and added as the list's first row. Because it holds ListView
	 * position 0, every adapter lookup below subtracts one from the position it is given.
	 */
	private View headerView;
	private PackageManager packageManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private PackageReceiver mPackageReceiver;
	
	 public AppListFragment(){
		 // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are
		 // never invoked.
		 setHasOptionsMenu(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager=getActivity().getPackageManager();
		// Inflated with a null parent and without attaching, because the ListView takes it later
		// as a header view.
		headerView= LayoutInflater.from(getActivity()).inflate(R.layout.apps_list_header, null,false);
		
		TextView appsCount=(TextView)headerView.findViewById(R.id.appscount);
		
		BtFileTransferApp btFileTransferApp=BtFileTransferApp.class.cast(getActivity().getApplication());
		// The receiver gets the header's count view and the application's shared icon loader, the
		// same objects InitAppsTask receives.
		mPackageReceiver=new PackageReceiver(this, btFileTransferApp.getAppIconLoader(),appsCount);
		// setup intent filter to catch package removal events
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme would match
		// none of them.
		filter.addDataScheme("package");
		
		getActivity().registerReceiver(mPackageReceiver, filter);
		
		// Makes the next onPrepareOptionsMenu check the All filter item once for this fragment
		// instance.
		firstRun=true;
	}

	 // As we needed List View inside Parent Layout to show the Apps Count Message which will 
		// be Scrolled along with Listview we Choose to Add As List Header
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);
		setEmptyText("No Apps Found");
		registerForContextMenu(getListView());
		TextView appsCount=(TextView)headerView.findViewById(R.id.appscount);
		getListView().addHeaderView(headerView);
	
	
	  SharedPreferences sharedPreferences = PreferenceManager
		        .getDefaultSharedPreferences(getActivity().getBaseContext());
	    // The same preference decides here whether the loader includes all apps, and in
	    // onPrepareOptionsMenu whether the filter menu is shown.
	    final boolean showAllApps  =       sharedPreferences.getBoolean("show_all_apps", false);
	     
		BtFileTransferApp btFileTransferApp=BtFileTransferApp.class.cast(getActivity().getApplication());
		initAppsTask= new InitAppsTask(this,showAllApps, packageManager, false,appsCount,btFileTransferApp.getAppIconLoader());	
		// Loading starts again each time the view is created, with ShowAppEnum.ALL as the task
		// parameter.
		initAppsTask.execute(ShowAppEnum.ALL);
	}
	
	public void showHeader(){
		headerView.setEnabled(true);
		headerView.setVisibility(View.VISIBLE);
	}
	
	public  void hideHeader(){
		headerView.setVisibility(View.GONE);
		headerView.setEnabled(false);
	}
	
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 // Bulk actions are inflated only when the activity's layout contains the two-pane
		 // container.
		 if(getActivity().findViewById(R.id.twopaneLayout)!=null){
			 inflater.inflate(R.menu.apps_two_pane_option_menu, menu);
		 }
		 super.onCreateOptionsMenu(menu, inflater);
    }
	 
	@Override
	 public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids 1 to 9 are the values onContextItemSelected dispatches on, so the two methods must
		// change together. The last argument sets the display order.
		menu.add(0, 1, 0,"Send Via Bluetooth");
		menu.add(0, 2, 1,"Share Play Store Link" );
		menu.add(0, 3, 2,"Share APK");
		menu.add(0, 4, 3,"Back Up");
		menu.add(0, 5, 4,"Launch");
		AppListAdaptor appListAdaptor=(AppListAdaptor)getListAdapter();
		AdapterContextMenuInfo adapterContextMenuInfo=(AdapterContextMenuInfo)menuInfo;
		// Subtracting one steps past the header row. For example, the first app sits at ListView
		// position 1 and at adapter index 0.
		AppInfoObject appInfoObject=appListAdaptor.getItem(adapterContextMenuInfo.position-1);
		if(appInfoObject!=null && appInfoObject.mApplicationInfo!=null ){
			if(!appInfoObject.isSystemPackage(appInfoObject.mApplicationInfo)){
				// Uninstall (id 6) is added only for apps that are not system packages, so its
				// position in the menu varies.
				menu.add(0, 6, 5,"Uninstall");
			}
		}
		menu.add(0, 7,6, "Permissions");
		menu.add(0, 8,7, "Move to SDcard");
		menu.add(0, 9,8, "Search In Google Play");	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled=false;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
		AppInfoObject appInfoObject=adaptor.getItem(info.position-1);
		
		// Backups sit directly under the primary external storage root. The slash check avoids a
		// doubled slash, so /storage/emulated/0 becomes /storage/emulated/0/apps_backup/.
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!sdcardPath.endsWith("/")){
			sdcardPath=sdcardPath.concat("/");
		}
		
		String apps_backup_path=sdcardPath+"apps_backup"+"/";
		
		// Each recognised id returns true, even when nothing was done because the app entry was
		// null.
		if(item.getItemId()==1){
			if(appInfoObject!=null) {
				ArrayList<AppInfoObject> applications=new ArrayList<AppInfoObject>();
				applications.add(appInfoObject);
				
				// The single app is wrapped in a list because the task takes a list of apps, and
				// it also receives the backup path.
				ShareViaBlueToothTask shareViaBlueToothTask =new ShareViaBlueToothTask(getActivity(),applications,apps_backup_path);
				shareViaBlueToothTask.execute();
			}
			handled = true;
		}else if(item.getItemId()==2){
			
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("text/plain");
			StringBuilder stringBuilder=new StringBuilder("\n");
			String path="https://play.google.com/store/apps/details?id=";
			
			if(appInfoObject!=null && appInfoObject.mApplicationInfo!=null) {
				String appName=appInfoObject.mApplicationInfo.loadLabel(packageManager).toString(); 
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Application:"+appName);
				stringBuilder.append("App Name:"+appName+" ");
				stringBuilder.append("\n");
				stringBuilder.append("Download Link:"+path+appInfoObject.mApplicationInfo.packageName);
				stringBuilder.append("\n");
				shareIntent.putExtra(Intent.EXTRA_TEXT,"Android Application: "+stringBuilder.toString());
				startActivity(shareIntent);
			}
			
			handled = true;
		}else if(item.getItemId()==3){
			
			if(appInfoObject!=null) {
				ArrayList<AppInfoObject> appsList=new ArrayList<AppInfoObject>();
				appsList.add(appInfoObject);
				
				ShareViaIntent shareViaIntent=new ShareViaIntent(getActivity(), appsList, apps_backup_path, "application/*");
				shareViaIntent.execute();
			}
			handled = true;
		}else if(item.getItemId()==4){
			
			if(appInfoObject!=null) {
				ArrayList<AppInfoObject> appsBackup=new ArrayList<AppInfoObject>();
				appsBackup.add(appInfoObject);
				AppsBackUpTask appsBackUpTask = new AppsBackUpTask(getActivity(),appsBackup,apps_backup_path);
				appsBackUpTask.execute();
			}
			handled = true;
			
		} else if (item.getItemId() == 5) {
			if(appInfoObject!=null && appInfoObject.mApplicationInfo!=null) {
				launchApp(appInfoObject.mApplicationInfo);
			}
			
			handled = true;
		} else if (item.getItemId()==6) {
			if(appInfoObject!=null && appInfoObject.mApplicationInfo!=null){
				uninstallApp(appInfoObject.mApplicationInfo);
			}
			
			handled = true;
		}else if(item.getItemId()==7){
			if(appInfoObject!=null && appInfoObject.mApplicationInfo.packageName!=null){
				// Opens this app's PermissionsActivity with the package name as its only extra.
				Intent permIntent=new Intent(getActivity(), PermissionsActivity.class);
				permIntent.putExtra("packageName", appInfoObject.mApplicationInfo.packageName);
				startActivity(permIntent);
			} else {
				Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else if(item.getItemId()==8){
			if(appInfoObject!=null && appInfoObject.mApplicationInfo.packageName!=null) {
				Intent intent=new Intent();
				try {
					// Opens the system app-details screen for the package. Any failure to start it
					// is only logged.
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri=Uri.fromParts("package", appInfoObject.mApplicationInfo.packageName, null);
					intent.setData(uri);
					startActivity(intent);
				} catch(Throwable e){
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else if(item.getItemId()==9) {
			String targetUri = "https://play.google.com/store/apps/details?id="+appInfoObject.mApplicationInfo.packageName;
            Intent targetIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(String.format(targetUri, appInfoObject.mApplicationInfo.packageName)));
            // The page is opened only if some activity resolves the VIEW intent, since
            // startActivity throws ActivityNotFoundException when none does.
            if (packageManager.queryIntentActivities(	targetIntent,
            		0).size() > 0) {
            	startActivity(targetIntent);
            }
			handled = true;
		}  else {
			handled = false;
		}
		return handled;
	}

	@Override
	 public void onListItemClick(ListView listView, View view, int position, long id) {
		AppListAdaptor appListAdaptor=(AppListAdaptor)getListAdapter();
		if(appListAdaptor!=null){
			// Uses the same header offset as the context-menu handlers.
			AppInfoObject appInfoObject=appListAdaptor.getItem(position-1);
			if(appInfoObject!=null){
				launchApp(appInfoObject.mApplicationInfo);
			}
		}
	}
	
	/**
	 * Asks the system to uninstall through ACTION_DELETE with a package: URI. The user confirms
	 * the removal in the system screen, and any exception while starting it is only logged.
	 */
	private void uninstallApp(ApplicationInfo applicationInfo) {
		try{				
			
			Uri packageURI = Uri.parse("package:"+applicationInfo.packageName);
			Intent uninstallIntent =new Intent(Intent.ACTION_DELETE, packageURI);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(uninstallIntent);
		} catch(Throwable e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Starts the app's launcher entry. getLaunchIntentForPackage returns null for apps without
	 * one, and then nothing happens.
	 */
	public void launchApp(ApplicationInfo applicationInfo){
		    try{
		      Intent i = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
		      if(i!=null){
		    	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    	  startActivity(i);
		      }
		    }catch(Exception e){
		       e.printStackTrace();
		    }
		}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
			
		SharedPreferences sharedPreferences = PreferenceManager
		        .getDefaultSharedPreferences(getActivity().getBaseContext());
	    boolean isEnabled  =       sharedPreferences.getBoolean("show_all_apps", false);
	    
	    MenuItem filterMenuItem=menu.findItem(R.id.action_filter);
	    
	 // The filter submenu is shown only when show_all_apps is set, matching what InitAppsTask was
	 // told to load.
	 if(isEnabled){
		    
		    if(filterMenuItem!=null){
		    	 filterMenuItem.setEnabled(true);
				 filterMenuItem.setVisible(true);
				 
				SubMenu subMenu= filterMenuItem.getSubMenu();
				if(subMenu!=null){
					// Makes group 0 exclusive, so checking one filter unchecks the others.
					subMenu.setGroupCheckable(0, true, true);
				    MenuItem item=subMenu.findItem(R.id.all);
				    if(item!=null){
				    	// All is checked only on the first preparation after onCreate. Later
				    	// preparations keep the choice made in onOptionsItemSelected.
				    	if(firstRun){
				    	firstRun=false;
				    		item.setChecked(true);
				    	}
				    }
				}
			 }
	    } else{
	    	
	    	if(filterMenuItem!=null){
	    		 filterMenuItem.setEnabled(false);
				 filterMenuItem.setVisible(false);
	    	}
	    	
	    }
	}
	 
	 /**
	  * Set in onCreate and cleared the first time onPrepareOptionsMenu checks the All item.
	  */
	 private boolean firstRun;
	 
	 
     @Override 	
     public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
       if (item.getItemId() == R.id.action_sort_apps) {
			
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				adaptor.sort();
			}
			handled=true;
		} else if(item.getItemId()==R.id.all){
			item.setChecked(true);
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				// Each filter item first sets which apps the adapter shows, then
				// notifyDataSetChanged redraws the list.
				adaptor.reloadToMasterList();
				adaptor.notifyDataSetChanged();
			}
			handled=true;
		} else if(item.getItemId()==R.id.downloaded){
			item.setChecked(true);
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				adaptor.showDownloaedApps();
				adaptor.notifyDataSetChanged();
			}
			handled=true;
		} else if(item.getItemId()==R.id.system){
			item.setChecked(true);
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				adaptor.showSystemApps();
				adaptor.notifyDataSetChanged();
			}
			handled=true;
			
		} else if(item.getItemId()==R.id.action_apk_files){
	     	Intent intent=new Intent(getActivity(), ApkFilesActivity.class);
            BtFileTransferApp btFileTransferApp=BtFileTransferApp.class.cast(getActivity().getApplication());
            
			StorageHelper storageHelper=btFileTransferApp.getStorageHelper();
			// The APK browser receives the primary storage path first, followed by every SD card
			// path the helper reports.
			ArrayList<String> storagePaths=new ArrayList<String>();
			storagePaths.add(storageHelper.getExternalStorageDirectory());
			if(storageHelper.isSdCardsExist()){
				List<String> sdCardPaths=storageHelper.getSdCardPaths();
				for(String sdCardPath:sdCardPaths){
					storagePaths.add(sdCardPath);
				}
			}
			intent.putStringArrayListExtra("STORAGE_PATHS", storagePaths);
			intent.putExtra("show_hidden", true);
			startActivity(intent);
			handled = true;
			
		} else if (item.getItemId()==R.id.action_select) {
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				// Toggles on the adapter's isAllSelected flag, so a second tap clears the
				// selection. The icon and checked state follow the new state.
				if(adaptor.isAllSelected){
				    item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adaptor.setSelectNone();
				}else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adaptor.setSelectAll();
				}
				adaptor.notifyDataSetChanged();
			 
			}
			handled = true;
			
		}else if (item.getItemId()==R.id.action_uninstall) {
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				List<AppInfoObject> selectedApps=adaptor.getSelectedApps();
				if(selectedApps!=null && selectedApps.size()>0){
					for(AppInfoObject appInfoObject:selectedApps) {
					   // Starts one uninstall request for each selected app.
					   uninstallApp(appInfoObject.mApplicationInfo);
					}
				}else {
					Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
				}
			}
			
		    handled = true;
	   }else if (item.getItemId()==R.id.action_backup) {
			AppListAdaptor adaptor=(AppListAdaptor)getListAdapter();
			if(adaptor!=null){
				// Cast to ArrayList because AppsBackUpTask takes that type.
				ArrayList<AppInfoObject> selectedApps=(ArrayList<AppInfoObject>)adaptor.getSelectedApps();
				
				if(selectedApps!=null && selectedApps.size()>0){
					
					// Builds the same apps_backup path as the context-menu handler.
					String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					if(!sdcardPath.endsWith("/")){
						sdcardPath=sdcardPath.concat("/");
					}
					String apps_backup_path=sdcardPath+"apps_backup"+"/";
					
					AppsBackUpTask appsBackUpTask = new AppsBackUpTask(getActivity(),selectedApps,apps_backup_path);
					appsBackUpTask.execute();
				}else {
					Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
				}
			}
			
		    handled = true;
		} else if(item.getItemId()==R.id.action_send_bluetooth){
			
			AppListAdaptor appListAdaptor=(AppListAdaptor)getListAdapter();
			if(appListAdaptor!=null){
				ArrayList<AppInfoObject> selectedApps=(ArrayList<AppInfoObject>)appListAdaptor.getSelectedApps();
				if(selectedApps!=null && selectedApps.size()>0){
					// Lets the user pick how the selected apps are sent.
					ShareAppsOptionsDialog shareOptionsDialog=new ShareAppsOptionsDialog(getActivity(),selectedApps);
					shareOptionsDialog.buildDialog().show();
				}else{
					Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
				}
			}
		 handled = true;
		} else {
			handled=	super.onOptionsItemSelected(item);
		}
		return handled;
	}
     
   @Override
   public void onDestroy() {
	   // Cancels only a task that is still running; a pending or finished task is left as it is.
	   if(initAppsTask!=null && initAppsTask.getStatus()==AsyncTask.Status.RUNNING){
		   initAppsTask.cancel(true);
	   }
	   super.onDestroy();
	   if(mPackageReceiver!=null){
		   // Undoes the registration made in onCreate.
		   getActivity().unregisterReceiver(mPackageReceiver);
	   }
   }	
     
	@Override
	public BaseAdapter getAdapter() {
		// Satisfies MyAppsFragment by exposing the list adapter, cast to AppListAdaptor.
		return (AppListAdaptor)getListAdapter();
	}
}
