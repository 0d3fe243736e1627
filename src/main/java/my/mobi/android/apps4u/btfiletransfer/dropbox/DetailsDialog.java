/*
 * Builds a read-only properties dialog for one Dropbox entry. The constructor only stores the
 * context and the item; buildDialog inflates a fresh layout, fills its text views from the item's
 * name, type, size, permissions, modification time and path, sets that view and the title on this
 * builder, and returns the created AlertDialog. A button in the layout copies the item's absolute
 * path to the system clipboard.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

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

import java.util.Date;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FilenameUtils;

public class DetailsDialog extends android.app.AlertDialog.Builder {
	private Context mContext;
	private DropboxFileItem dropboxFileItem;

	public DetailsDialog(Context context, DropboxFileItem dropboxFileItem) {
		super(context);
		this.mContext = context;
		this.dropboxFileItem = dropboxFileItem;
	}

	/**
	 * The varargs are never read. The title and view are set on this builder just before create(),
	 * so a dialog made by calling create() directly, without this method, would lack them.
	 */
	public android.app.AlertDialog buildDialog(Object... args) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dropbox_property_dialog, null);
		setView(view);

		TextView nameTextView = (TextView) view
				.findViewById(R.id.NameTextView);
		nameTextView.setText(dropboxFileItem.getName());
		setTitle(dropboxFileItem.getName());

		// Type
		TextView typeTextView = (TextView) view
				.findViewById(R.id.TypeTextView);
		// For files the type is the MIME type looked up from the text after the last dot of the
		// name, so "photo.jpg" gives the extension "jpg"; an extension the map does not know
		// yields null from the lookup.
		if (dropboxFileItem.isFile()) {

			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = FilenameUtils
					.getExtension(dropboxFileItem.getName());
			String type = mime.getMimeTypeFromExtension(ext);
			typeTextView.setText(type);
		} else {
			typeTextView.setText("Folder");
		}
		// Size
		TextView sizeTextView = (TextView) view
				.findViewById(R.id.SizeTextView);
		// Size is shown only for files; directories hide the row with GONE so it takes no space,
		// and an item that is neither keeps the layout's default text.
		if (dropboxFileItem.isFile()) {
			sizeTextView.setText(Utils.getFileSizeString(dropboxFileItem
					.length()));
		} else if (dropboxFileItem.isDirectory()) {
			sizeTextView.setVisibility(View.GONE);
		}

		// Permissions
		TextView permissionsTextView = (TextView) view
				.findViewById(R.id.PermissionsTextView);
		// Read is always listed; Write is appended when the item is not read-only, giving
		// "Read,Write".
		String permissions = "Read";
		if (!dropboxFileItem.isReadOnly())
			permissions += ",Write";
		permissionsTextView.setText(permissions);
		
		//Last modified
		TextView lastModifiedTextView = (TextView)view.findViewById(R.id.LastmodifiedTextView);
		// The Date constructor reads lastModified() as milliseconds since the epoch, and the
		// result is formatted in the device locale.
		lastModifiedTextView.setText(new Date(dropboxFileItem.lastModified()).toLocaleString());
		
		//Path
		TextView pathTextView = (TextView)view.findViewById(R.id.PathTextView);
		pathTextView.setText(dropboxFileItem.getAbsolutePath());

		Button copyPathButton = (Button)view.findViewById(R.id.copyPathButton);
		copyPathButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast appears before the copy; the clip holds the absolute path as plain
				// text under the label "Copy".
				Toast.makeText(mContext, "Copy to clipboard", Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard = (ClipboardManager) mContext
				        .getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Copy", dropboxFileItem.getAbsolutePath());
				clipboard.setPrimaryClip(clip);
			}
		});
		

		return this.create();
	}

}
