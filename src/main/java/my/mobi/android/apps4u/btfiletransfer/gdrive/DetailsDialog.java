/*
 * Builds a read-only properties dialog for one Drive item. It inflates a layout, fills the name,
 * type, size, permission and modified-time fields from the item, and returns the created
 * AlertDialog. Callers construct it with the item and then call buildDialog.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FilenameUtils;

public class DetailsDialog extends AlertDialog.Builder {

    private Context mContext;
    private GDriveFileItem gDriveFileItem;

    public DetailsDialog(Context context, GDriveFileItem gDriveFileItem) {
        super(context);
        this.mContext = context;
        this.gDriveFileItem = gDriveFileItem;
    }

    /**
     * Each call inflates a fresh view and attaches it with setView. The view and title must be set
     * on the builder before create(), so create() comes last.
     */
    public AlertDialog buildDialog(Object... args) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.gdrive_property_dialog,
                null);
        setView(rootView);

        TextView nameTextView = (TextView) rootView.findViewById(R.id.NameTextView);
        nameTextView.setText(gDriveFileItem.getName());

        setTitle(gDriveFileItem.getName());

        TextView typeTextView = (TextView) rootView.findViewById(R.id.TypeTextView);
        if (gDriveFileItem.isFile()) {
            String mime = "";
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The type comes only from the name's extension, not from the item's stored MIME type.
            // For "notes.txt" the extension "txt" is what MimeTypeMap looks up.
            String ext = FilenameUtils.getExtension(gDriveFileItem.getName());
            mime = mimeTypeMap.getMimeTypeFromExtension(ext);
            typeTextView.setText(mime);
        } else {
            typeTextView.setText("Folder");
        }

        TextView sizeTextView = (TextView) rootView.findViewById(R.id.SizeTextView);
        // Files show their formatted length, while folders hide the size row entirely.
        if (gDriveFileItem.isFile()) {
            sizeTextView.setText(Utils.getFileSizeString(gDriveFileItem.length()));
        } else if (gDriveFileItem.isDirectory()) {
            sizeTextView.setVisibility(View.GONE);
        }

        TextView permissionsTextView = (TextView) rootView.findViewById(R.id.PermissionsTextView);
        // Read is always listed, and ",Write" is appended when the item is not read-only, giving
        // "Read,Write".
        String permissions = "Read";
        if (!gDriveFileItem.isReadOnly()) {
            permissions += ",Write";
        }

        permissionsTextView.setText(permissions);

        TextView lastModifiedTextView = (TextView) rootView.findViewById(R.id.LastmodifiedTextView);
        // The stored value is treated as milliseconds since the epoch, as Date(long) expects.
        lastModifiedTextView.setText(new Date(gDriveFileItem.lastModified()).toLocaleString());

        Button copyPathButton = (Button) rootView.findViewById(R.id.copyPathButton);
        // The copy-path button in the layout is always hidden for Drive items.
        copyPathButton.setVisibility(View.GONE);
        return (create());
    }
}
