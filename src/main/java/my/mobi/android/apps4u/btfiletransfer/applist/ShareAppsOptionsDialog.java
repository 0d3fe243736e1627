/*
 * Builds a cancelable "Share Via" dialog with two choices. Each choice starts a sharing task that
 * receives the selected apps and the apps_backup folder under the external storage root. The
 * arguments to buildDialog are not used.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.util.ArrayList;

import my.mobi.android.apps4u.fileutils.ShareViaIntent;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;

public class ShareAppsOptionsDialog extends AlertDialog.Builder {

	private Activity activity;
	private ArrayList<AppInfoObject> selectedApps;

	public ShareAppsOptionsDialog(Activity activity,
			ArrayList<AppInfoObject> selectedApps) {
		super(activity);
		this.activity = activity;
		this.selectedApps = selectedApps;
	}

	public AlertDialog buildDialog(Object... params) {
		this.setTitle("Share Via");

		final String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String initialPath = sdcardPath;
		// Makes sure there is exactly one separator before the folder name. For example,
		// "/storage/emulated/0" becomes "/storage/emulated/0/apps_backup/".
		if (!initialPath.endsWith("/")) {
			initialPath = initialPath.concat("/");
		}
		final String apps_backup_path = initialPath + "apps_backup/";

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Bluetooth");
		itemList.add("Other Apps(e.g Email)");

		DialogInterface.OnClickListener onClickListener = new WithoutNFCDialogInterface(
				apps_backup_path);

		String[] items = new String[itemList.size()];
		String[] itemNames = itemList.toArray(items);
		this.setItems(itemNames, onClickListener);
		this.setCancelable(true);
		return this.create();
	}

	/**
	 * An inner class, so it reads the enclosing builder's activity and selectedApps directly.
	 */
	class WithoutNFCDialogInterface implements
			DialogInterface.OnClickListener {

		private String apps_backup_path;

		public WithoutNFCDialogInterface(String apps_backup_path) {
			super();
			this.apps_backup_path = apps_backup_path;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int buttonID) {
			// buttonID is the index of the tapped entry in itemNames, so cases 0 and 1 must follow
			// the order in which the two items are added to itemList.
			switch (buttonID) {
			case 0: {
				ShareViaBlueToothTask shareViaBlueToothTask = new ShareViaBlueToothTask(
						activity, selectedApps, apps_backup_path);
				shareViaBlueToothTask.execute();

			}
				break;
			case 1: {
				ShareViaIntent shareViaIntent = new ShareViaIntent(activity,
						selectedApps, apps_backup_path, "application/*");
				shareViaIntent.execute();
			}
				break;

			default:
				break;
			}
		}
	}
}
