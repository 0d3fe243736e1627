/*
 * Reloads the app list each time a broadcast it is registered for arrives. It reads the
 * "show_all_apps" preference, which defaults to false, and starts a new InitAppsTask with desc set
 * to false.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import my.mobi.android.apps4u.fileutils.applist.AppIconLoader;
import my.mobi.android.apps4u.fileutils.applist.MyAppsFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class PackageReceiver extends BroadcastReceiver {

	private MyAppsFragment listFragment;
	private TextView textView;
	private AppIconLoader appIconLoader;

	public PackageReceiver(MyAppsFragment listFragment,
			AppIconLoader appIconLoader, TextView textView) {
		super();
		this.listFragment = listFragment;
		this.textView = textView;
		this.appIconLoader = appIconLoader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean showAllApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_apps", false);
		// The fragment must still be attached when the broadcast arrives, because getActivity() is
		// dereferenced directly here.
		InitAppsTask initAppsTask = new InitAppsTask(listFragment, showAllApps,
				listFragment.getActivity().getPackageManager(), false, textView, appIconLoader);
		initAppsTask.execute(ShowAppEnum.ALL);
	}
}
