/*
 * Builds the dialog for creating a new item in the current Dropbox folder, using a name field and
 * a type spinner from R.layout.newfile_dialog. Pressing OK with a name joins it to the current
 * folder and starts a NewFolderTask with that path and the spinner position. The task also
 * receives the activity, the client, the adapter and the bare name.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import my.mobi.android.apps4u.btfiletransfer.R;

public class NewFolderDialog extends AlertDialog.Builder
{
	private Activity activity;
	private DropboxAPI<AndroidAuthSession> api;
	private String currentDir;
	private DropboxBaseAdapter adapter;
	
	public NewFolderDialog(Activity activity, String currentDir, DropboxAPI<AndroidAuthSession> api,DropboxBaseAdapter adapter)
	{
		super(activity);
		this.activity = activity;		
		this.currentDir = currentDir;
		this.api = api;
		this.adapter = adapter;
	}

	public AlertDialog buildDialog(Object...params)
	{				
		setTitle(R.string.new_file_name_folder);
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View layout = layoutInflater.inflate(R.layout.newfile_dialog, null);
		setView(layout);
		final EditText editText = (EditText) layout.findViewById(R.id.InputEditText);
		final Spinner spinner = (Spinner) layout.findViewById(R.id.fileTypesSpinner);		
		setCancelable(true);	
		setNegativeButton("Cancel",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				int selectedItemPosition = spinner.getSelectedItemPosition();				
				String valueToSave = editText.getText().toString();
				// An empty name closes the dialog and shows a toast, and nothing is created.
				if(valueToSave.isEmpty())
				{
					dialog.dismiss();
					Toast.makeText(activity, R.string.empty_file_Name_folder, Toast.LENGTH_LONG).show();
				}					
				else
				{
					// currentDir is joined without a separator, so it must end in "/": "/Photos/"
					// + "new" gives "/Photos/new".
					String completePath = currentDir + valueToSave;
					NewFolderTask newFileTask = new NewFolderTask(activity, api,adapter,valueToSave);
					newFileTask.execute(completePath, selectedItemPosition);
				}							
			}
		});
		// Returns the built dialog without showing it, so the caller must call show.
		return create();
	}

}
