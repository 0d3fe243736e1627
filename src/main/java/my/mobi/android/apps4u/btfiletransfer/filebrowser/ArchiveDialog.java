/*
 * Builds the dialog that asks for an archive name and an archive type before archiving the
 * selected files. The name field starts with the suggested name, and the type comes from a
 * spinner. On confirm, the spinner text becomes the file extension and is also turned into an
 * ArchiveType, and then an ArchiveTask runs in the given folder. A cancel button only closes the
 * dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ArchiveType;
import my.mobi.android.apps4u.fileutils.MyFragment;

public class ArchiveDialog extends AlertDialog.Builder {

	private MyFragment listFragment;

	private List<File> files;

	private String mArchiveFileName;

	private String location;

	public ArchiveDialog(MyFragment listFragment, String location,
			String archiveFileName, List<File> files) {
		super(listFragment.getActivity());
		this.listFragment = listFragment;
		this.mArchiveFileName = archiveFileName;
		this.location = location;
		this.files = files;
	}

	/**
	 * The varargs parameters are not read; the dialog takes everything from the fields set in the
	 * constructor.
	 */
	public AlertDialog buildDialog(Object... params) {
		setTitle(R.string.archive_file_Name);
		LayoutInflater li = LayoutInflater.from(listFragment.getActivity());
		View view = li.inflate(R.layout.newarchive_dialog, null);
		setView(view);
		final EditText editText = (EditText) view
				.findViewById(R.id.InputEditText);
		editText.setText(mArchiveFileName);

		final Spinner spinner = (Spinner) view
				.findViewById(R.id.archiveTypesSpinner);

		setCancelable(true);
		setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty name shows a toast and starts no archive task.
				if (editText.getText().toString().length() == 0) {
					Toast.makeText(listFragment.getActivity(),
							R.string.empty_file_Name,
							Toast.LENGTH_LONG).show();
				} else {					
					String type = spinner.getSelectedItem().toString();
					// The spinner text serves as both the extension and the type key; for example
					// "backup" with "zip" selected gives "backup.zip".
					String archiveName = editText.getText().toString() + "." + type;
					ArchiveType archiveType = ArchiveType.getType(type);					
					// With an empty file list no task is started, so no empty archive file is
					// created.
					if (files.size() > 0) {
						ArchiveTask archiveTask = new ArchiveTask(listFragment, files);
						// The argument order (folder, file name, type) must match the order in
						// which ArchiveTask.doInBackground reads params[0..2].
						archiveTask.execute(location, archiveName, archiveType);
					}
				}
			}
		});
		return create();
	}

}
