package my.mobi.android.apps4u.fileutils.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.util.ArrayList;

import my.mobi.android.apps4u.fileutils.ShareViaIntent;

public class ShareAppsOptionsDialog extends AlertDialog.Builder {

	private ArrayList<AppInfoObject> selectedApps;
	private Activity activity;

	public ShareAppsOptionsDialog(Activity context, ArrayList<AppInfoObject> selectedApps) {
		super(context);
		this.activity = context;
		this.selectedApps = selectedApps;
	}

	public AlertDialog buildDialog(Object... objects) {
		setTitle("Share Via");

		String apps_backup_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Adds a slash only when missing, so "/sdcard" and "/sdcard/" both become
		// "/sdcard/apps_backup/".
		if (!apps_backup_path.endsWith("/")) {
			apps_backup_path = apps_backup_path.concat("/");
		}

		apps_backup_path = apps_backup_path + "apps_backup/";
		final ArrayList<String> itemList = new ArrayList<>();
		itemList.add("Bluetooth");
		itemList.add("Other Apps(e.g Email)");

		// The listener receives the index of the tapped item, so the switch cases follow
		// itemList's order: 0 is Bluetooth, 1 is other apps.
		final DialogInterface.OnClickListener onClickListener = new WithoutNFCDialogInterface(
				apps_backup_path);
		final String[] items = new String[itemList.size()];
		final String[] itemArray = itemList.toArray(items);
		setItems(itemArray, onClickListener);

		// A cancelled dialog starts neither task.
		setCancelable(true);
		return create();
	}

	class WithoutNFCDialogInterface implements DialogInterface.OnClickListener {
		private String apps_backup_path;

		public WithoutNFCDialogInterface(String apps_backup_path) {
			this.apps_backup_path = apps_backup_path;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int choice) {
			// Any index other than 0 or 1 does nothing.
			switch (choice) {
			case 0: {
				final ShareViaBlueToothTask shareViaBlueToothTask = new ShareViaBlueToothTask(
						activity, selectedApps, apps_backup_path);
				shareViaBlueToothTask.execute();
				break;
			}
			case 1: {
				final ShareViaIntent shareViaIntent = new ShareViaIntent(
						activity, selectedApps, apps_backup_path, "application/*");
				shareViaIntent.execute();
				break;
			}
			}
		}

	}
}
