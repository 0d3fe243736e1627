/*
 * Builds the search prompt, a dialog with a query field. Its search button opens SearchActivity
 * with the query and the storage paths to search, or shows a hint when the field is empty. Every
 * builder setter must run before create(), which is why buildDialog ends with it; the params
 * argument is not read.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.SearchActivity;

public class SearchDialog extends AlertDialog.Builder {
	
	private Activity activity;
	private ArrayList<String> storagePaths;
	
	public SearchDialog(Activity context,ArrayList<String> storagePaths)
	{
		super(context);
		this.activity=context;
		this.storagePaths=storagePaths;
	}

	public AlertDialog buildDialog(Object... params) {	

		// set the title
		setTitle(R.string.search_dialog);
		
		// Inflate the layout holding the query field
		View view = LayoutInflater.from(activity).inflate(R.layout.search_dialog_new, null);
		setView(view);
		final EditText searchEdit = (EditText) view.findViewById(R.id.search_query);
		setCancelable(true);

		// Create listeners for cancel/search buttons
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		setPositiveButton(R.string.search_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Start searching
						String queryString = searchEdit.getText().toString();
						// An empty query closes the dialog and shows a prompt instead of starting
						// a search.
						if (queryString.isEmpty()) {
							dialog.dismiss();
							Toast.makeText(activity,R.string.enter_search_string,Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(activity,SearchActivity.class);
							// These extra keys, "queryString" and "STORAGE_PATHS", must match the
							// ones SearchFragment reads when its view is created.
							intent.putExtra("queryString", queryString);
							intent.putStringArrayListExtra("STORAGE_PATHS", storagePaths);
							activity.startActivity(intent);
							
						}
					}
				});
		return create();
	}
}
