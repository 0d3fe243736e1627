package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FilenameUtils;

/**
 * Properties of a local file or folder: name, type, size, permissions, last modified and path,
 * with a button copying the path. The local twin of the Dropbox and Drive DetailsDialog.
 */
public class FilePropertiesDialog extends AlertDialog.Builder {
	private Activity activity;

	public FilePropertiesDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public AlertDialog buildDialog(final String absolutePath) {
		File file = new File(absolutePath);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.file_property_dialog, null);
		setView(view);
		setTitle(file.getName());

		((TextView) view.findViewById(R.id.NameTextView)).setText(file.getName());
		TextView typeTextView = (TextView) view.findViewById(R.id.TypeTextView);
		TextView sizeTextView = (TextView) view.findViewById(R.id.SizeTextView);
		if (file.isDirectory()) {
			typeTextView.setText("Folder");
			sizeTextView.setVisibility(View.GONE);
		} else {
			typeTextView.setText(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					FilenameUtils.getExtension(file.getName()).toLowerCase()));
			sizeTextView.setText(Utils.getFileSizeString(file.length()));
		}
		((TextView) view.findViewById(R.id.PermissionsTextView)).setText(Utils.getPermissions(file));
		((TextView) view.findViewById(R.id.LastmodifiedTextView)).setText(
				new Date(file.lastModified()).toLocaleString());
		((TextView) view.findViewById(R.id.PathTextView)).setText(absolutePath);

		Button copyPathButton = (Button) view.findViewById(R.id.copyPathButton);
		copyPathButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(activity, "Copy to clipboard", Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("Copy", absolutePath));
			}
		});
		setPositiveButton(R.string.ok_label, null);
		return create();
	}
}
