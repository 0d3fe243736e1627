/*
 * Loads the device's app list on a background thread and shows it in a list or grid fragment. The
 * constructor captures everything the task needs, so it reads no outside state while running.
 * doInBackground picks one of two queries: apps with a launcher activity, or installed apps
 * without the system flag. Any exception from either query becomes an empty list. onPostExecute
 * then runs on the UI thread, writes the count and attaches a new adapter that matches the
 * fragment's type. The ShowAppEnum values passed to execute are never read.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import my.mobi.android.apps4u.fileutils.applist.AppIconLoader;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;
import my.mobi.android.apps4u.fileutils.applist.MyAppsFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class InitAppsTask extends AsyncTask<ShowAppEnum, Void, List<ApplicationInfo>> {

	private PackageManager mPkgManager;
	private boolean mShowAllApps;
	private MyAppsFragment listFragment;
	private final boolean mDesc;
	private TextView appsCountView;
	private AppIconLoader appIconLoader;

	public InitAppsTask(MyAppsFragment listFragment, boolean showAllApps,
			PackageManager pkgManager, boolean desc, TextView appsCountView,
			AppIconLoader appIconLoader) {
		super();
		this.listFragment = listFragment;
		this.mPkgManager = pkgManager;
		this.mDesc = desc;
		this.mShowAllApps = showAllApps;
		this.appsCountView = appsCountView;
		this.appIconLoader = appIconLoader;
	}

	@Override
	protected List<ApplicationInfo> doInBackground(ShowAppEnum... params) {
		// Neither query returns null, and a failed query falls back to a new empty list, so
		// onPostExecute always receives a non-null list.
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		// empty list

		if (mShowAllApps) {
			try {
				appList = getAllApps();
			} catch (Exception e) {
				e.printStackTrace();
				appList = new ArrayList<ApplicationInfo>();
			}
		} else {
			try {
				appList = getInstalledApps();
			} catch (Exception e) {
				e.printStackTrace();
				appList = new ArrayList<ApplicationInfo>();
			}
		}
		return appList;
	}

	/**
	 * Asks for activities that answer MAIN with the LAUNCHER category. An app with several
	 * launcher activities yields several ResolveInfo entries, so a set is used to keep only the
	 * first one for each AppInfoObject that counts as equal.
	 */
	public List<ApplicationInfo> getAllApps() {
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = mPkgManager.queryIntentActivities(
				intent, 0);
		HashSet<AppInfoObject> apps = new HashSet<AppInfoObject>();

		for (ResolveInfo resInfo : resolveInfos) {
			if (apps.add(new AppInfoObject(resInfo.activityInfo.applicationInfo,
					ShowAppEnum.ALL, mPkgManager))) {
				// This check runs after the set add, so an entry with a null package name is still
				// recorded in the set even though it is left out of the list.
				if (resInfo.activityInfo.applicationInfo.packageName != null) {
					appList.add(resInfo.activityInfo.applicationInfo);
				}
			}
		}

		return appList;
	}

	private List<ApplicationInfo> getInstalledApps() {
		// Flag 0 asks for the basic ApplicationInfo only, with no extra data such as meta-data.
		List<ApplicationInfo> applicationInfos = mPkgManager
				.getInstalledApplications(0);
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : applicationInfos) {

			// Keeps only apps without the system flag.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				if (info.packageName != null)
					appList.add(info);
			}

		}
		return appList;
	}

	@Override
	protected void onPostExecute(List<ApplicationInfo> applicationInfos) {
		// A cancelled task leaves the views untouched, because the fragment may no longer be on
		// screen.
		if (!isCancelled()) {
			if (appsCountView != null) {
				appsCountView.setText("Apps Count : " + applicationInfos.size());
			}
			BaseAdapter appListAdaptor = null;
			// Any fragment that is not an AppListFragment is cast to AppGridFragment, so the
			// fragment must be one of these two types or the cast throws ClassCastException.
			if (listFragment instanceof AppListFragment) {
				appListAdaptor = new AppListAdaptor(
						listFragment.getActivity(), mPkgManager,
						applicationInfos, ShowAppEnum.ALL, this.mDesc,
						appIconLoader);
				((AppListFragment) listFragment)
						.setListAdapter(appListAdaptor);
			} else {
				appListAdaptor = new AppGridAdapter(
						listFragment.getActivity(), mPkgManager,
						applicationInfos, ShowAppEnum.ALL, this.mDesc,
						appIconLoader);
				((AppGridFragment) listFragment)
						.setGridAdapter(appListAdaptor);
			}

			appListAdaptor.notifyDataSetChanged();
		}
	}
}
