/*
 * Builds the dialog that asks for a folder name and, on OK, starts a NewFolderTask under the given
 * Drive parent; an empty name only closes the dialog with a warning toast. The builder keeps the
 * activity, parent id, Drive client and adapter so the button listener can hand them to the task.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.api.services.drive.Drive;

import my.mobi.android.apps4u.btfiletransfer.R;

public class NewFolderDialog extends AlertDialog.Builder {
	private Activity activity;
	private GDriveBaseAdapter adapter;	
	private String parentId;
	private Drive drive;
	public NewFolderDialog(final Activity activity,final String parentId,final Drive drive, GDriveBaseAdapter adapter) {
		super(activity);
		this.activity = activity;
		this.parentId = parentId;
		this.drive = drive;
		this.adapter = adapter;
	}

	public AlertDialog buildDialog(Object... params) {
		this.setTitle("Create new folder");
		// The layout also carries a spinner, hidden below, so only the name field is shown.
		View view = LayoutInflater.from(activity).inflate(R.layout.newfile_dialog, null);		
		this.setView(view);
		final EditText editText = (EditText) view.findViewById(R.id.InputEditText);
		editText.setHint("Folder name");
		Spinner spinner = (Spinner) view.findViewById(R.id.fileTypesSpinner);
		spinner.setVisibility(View.GONE);
			
		this.setCancelable(true);
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// NewFolderTask only creates a folder when this second parameter is 1.
				int type = 1;
				String fileName = editText.getText().toString();
				if (fileName.isEmpty()) {
					dialog.dismiss();
					Toast.makeText(activity, R.string.empty_file_Name_folder, Toast.LENGTH_LONG).show();
				} else {
					// Runs off the UI thread; the new folder is added to the adapter when the task
					// finishes.
					NewFolderTask newFileTask = new NewFolderTask(activity,drive,adapter,parentId);
					newFileTask.execute(fileName, type);
				}
			}
		});
		return this.create();
	}




}
