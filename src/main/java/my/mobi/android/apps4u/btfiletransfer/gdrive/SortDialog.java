/*
 * Builds a single-choice dialog for sorting the Drive list by name, size, type or last-modified
 * time, with Ascending and Descending buttons. Picking a row only checks it; the sort runs when a
 * button is pressed, which reads the checked row from the dialog's list and calls the adapter's
 * sort with a comparator and the row index.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.CompositeFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.DirectoryFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.ExtensionFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.LastModifiedFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.NameFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.ReverseComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.SizeFileComparator;

public class SortDialog extends AlertDialog.Builder {
	private GDriveBaseAdapter gDriveBaseAdapter;
	/**
	 * Index of the row checked when the dialog opens, 0 to 3 matching the items array.
	 */
	private int selected;
	public SortDialog(Activity activity, GDriveBaseAdapter gDriveBaseAdapter, int selected) {
		super(activity);
		this.gDriveBaseAdapter = gDriveBaseAdapter;
		this.selected = selected;
	}

	public AlertDialog buildDialog(Object... params) {
		setTitle("Sort By");
		// Order matters: both buttons map row positions 0 to 3 onto these labels.
		String[] items = new String[] { "Name", "Size", "Type", "LastModified" };

		setNegativeButton("Descending", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ListView listView = ((AlertDialog) dialog).getListView();
				// If no row is checked, no case matches and the dialog just closes.
				int position = listView.getCheckedItemPosition();			

				if (gDriveBaseAdapter != null) {
					switch (position) {				
					case 0: // sort by name
						// Name sorting passes a directory comparator and a case-insensitive name
						// comparator together, both in their reverse forms here.
						gDriveBaseAdapter.sort(new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_REVERSE, NameFileComparator.NAME_INSENSITIVE_REVERSE),0);
						break;
					case 1:// sort by size				
						// The other descending sorts wrap the ascending comparator in
						// ReverseComparator.
						gDriveBaseAdapter.sort(new ReverseComparator(SizeFileComparator.SIZE_COMPARATOR),1);					
						break;
					case 2:// sort  by extension				
						gDriveBaseAdapter.sort(new ReverseComparator(ExtensionFileComparator.EXTENSION_COMPARATOR),2);
						break;
					case 3: // sort  by Last modified
						gDriveBaseAdapter.sort(new ReverseComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR),3);						
						break;
				
					}
				}
				dialog.dismiss();
			}
		});

		setPositiveButton("Ascending", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ListView listView = ((AlertDialog) dialog).getListView();
				int position = listView.getCheckedItemPosition();			

				if (gDriveBaseAdapter != null) {
					switch (position) {				
					case 0:// sort by file name				
						// Same as the descending name case but with the forward comparators.
						gDriveBaseAdapter.sort(new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_INSENSITIVE_COMPARATOR),0);
						break;
					case 1:// sort by file size			
						gDriveBaseAdapter.sort(SizeFileComparator.SIZE_COMPARATOR,1);				
						break;
					case 2:// sort  by file extension			
						gDriveBaseAdapter.sort(ExtensionFileComparator.EXTENSION_COMPARATOR,2);						
						break;
					case 3: // sort  by Last modified					
						gDriveBaseAdapter.sort(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR,3);					
						break;
					
					}
				}
				dialog.dismiss();
			}
		});
		// The empty listener leaves the choice to the buttons; the second argument pre-checks the
		// current sort.
		setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int choice) {

			}
		});
		setCancelable(true);

		return this.create();
	}

}
