/*
 * Shows a two-option share picker for the selected files. The first option passes the activity,
 * the files and the MIME type to a Bluetooth send helper. The second packs each non-null item's
 * file into one multi-send intent that also carries the subject and body text. The constructor
 * only stores its arguments; buildDialog must be called to get the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FileItem;

public class ShareFilesOptionsDialog extends AlertDialog.Builder {
		
	private List<FileItem> selectedFiles;
	private String mailSubject;
	private String mailContent;
	private String type;
	private Activity activity;

	public ShareFilesOptionsDialog(Activity act, String type, List<FileItem> selectedFiles, String mailSubject, String mailContent) {
		super(act);
		this.activity = act;
		this.selectedFiles = selectedFiles;
		this.type = type;
		this.mailSubject = mailSubject;
		this.mailContent = mailContent;
	}

	/**
	 * The params are never read. The order of itemList fixes the indexes the listener switches on,
	 * so a new entry must be appended or the switch updated.
	 */
	public AlertDialog buildDialog(Object... params) {
		
		setTitle("Share Via");
		DialogInterface.OnClickListener dialogListener;
		ArrayList<String> itemList = new ArrayList<String>();
		
		itemList.add("Bluetooth");
		itemList.add("Other Apps(e.g Email, Drive)");
		
	
		dialogListener = new WithoutNFCDialogInterface();
		String[] items = new String[itemList.size()];
		items = itemList.toArray(items);
		setItems(items, dialogListener);

		setCancelable(true);
		return create();

	}
	
	class WithoutNFCDialogInterface implements DialogInterface.OnClickListener {
		
		public WithoutNFCDialogInterface() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in the items array: 0 is Bluetooth, 1 is other apps, and any
			// other value does nothing.
			switch(which) {
			case (0):
				Utils.sendUsingBluetoothMultipleFileItems(activity, selectedFiles, type);
				break;
			case 1 :
				sendViaIntent();
				break;				
			default:
				break;					
			}
		}	
	}
	
	private void sendViaIntent() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(FileItem fi : selectedFiles) {
			if(fi != null) {
				uris.add(Uri.fromFile(fi.file));
			}
		}
		
		// If every item is null, no intent is started and nothing is shown to the user.
		if(uris.size() > 0) {
			Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
			email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			email.setType(type);
			email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
			email.putExtra(Intent.EXTRA_TEXT, mailContent);
			// Any exception from startActivity, such as having no app that handles the intent, is
			// printed and otherwise ignored.
			try {
				activity.startActivity(email);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
}
