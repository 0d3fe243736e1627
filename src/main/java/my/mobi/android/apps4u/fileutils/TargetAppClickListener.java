/*
 * Launches the app picked in a dialog list through TargetAppFinder.
 */
package my.mobi.android.apps4u.fileutils;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

public class TargetAppClickListener implements DialogInterface.OnClickListener {

	private TargetAppFinder appFinder;

	public TargetAppClickListener(TargetAppFinder appFinder) {
		this.appFinder = appFinder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			try {
				// The clicked item index goes to appFinder; a null result launches nothing, and
				// exceptions are printed, not thrown.
				ResolveInfo resolveInfo = appFinder.getApp(which);
				if (resolveInfo != null) {
					appFinder.launchApp(resolveInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
