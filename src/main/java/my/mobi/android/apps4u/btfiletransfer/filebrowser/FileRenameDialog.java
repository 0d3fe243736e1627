/*
 * Builds the rename dialog for one file entry, with the current name pre-filled. On confirm, a
 * FileRenameTask runs with the item, its list position and the root flag, and is passed the file,
 * the directory path and the new name.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.MyFragment;

import org.apache.commons.io.FileItem;

public class FileRenameDialog extends AlertDialog.Builder {

	/**
	 * List index of the item being renamed; it is passed to the task so the matching row can be
	 * changed.
	 */
	private int position;

	private FileItem currentFileItem;

	private File currentDir;

	private MyFragment listFragment;

	/**
	 * Passed through to FileRenameTask together with the other constructor values.
	 */
	private boolean rootEnabled;

	public FileRenameDialog(MyFragment listFragment, int position,
			FileItem currentFileItem, File currentDir, boolean rootEnabled) {
		super(listFragment.getActivity());
		this.listFragment = listFragment;
		this.currentFileItem = currentFileItem;
		this.currentDir = currentDir;
		this.position = position;
		this.rootEnabled = rootEnabled;
	}

	public AlertDialog buildDialog(Object... params) {
		setTitle("Rename");
		LayoutInflater li = LayoutInflater.from(listFragment.getActivity());
		View view = li.inflate(R.layout.rename_dialog, null);
		setView(view);
		final EditText editText = (EditText) view
				.findViewById(R.id.InputEditText);
		// With a null item the field stays blank, but the positive button below still reads
		// currentFileItem.file.
		if (this.currentFileItem != null) {
			editText.setText(currentFileItem.getName());
		}

		setCancelable(true);
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton("Rename", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newFileName = editText.getText().toString();
				// An empty name closes the dialog and shows a toast, and nothing is renamed.
				if (newFileName.length() == 0) {
					dialog.dismiss();
					Toast.makeText(listFragment.getActivity(),
							"Empty File name", Toast.LENGTH_LONG).show();
				} else {
					FileRenameTask renameTask = new FileRenameTask(
							listFragment, currentFileItem, position,
							rootEnabled);
					// The arguments are the file, the absolute path of its folder and the new name
					// as typed, with no extension added.
					renameTask.execute(currentFileItem.file, currentDir
							.getAbsolutePath(), newFileName);
				}
			}
		});
		return create();
	}

}
