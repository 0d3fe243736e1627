package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.ListView;

import my.mobi.android.apps4u.fileutils.ReverseComparator;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

/**
 * Builds a single-choice dialog; the chosen button sets the direction and the checked row the key,
 * passed to the adapter with its index 0 to 3.
 */
public class SortDialog extends Builder {

	private SearchBaseAdapter adapter;
	private int selected;

	public SortDialog(Activity activity, SearchBaseAdapter adapter, int selected) {
		super(activity);
		this.adapter = adapter;
		this.selected = selected;
	}

	public AlertDialog buildDialog(Object... values) {

		setTitle("Sort By");
		// Row order must match the switch cases in both button handlers.
		final String[] items = new String[] { "Name", "Size", "Type", "LastModified" };

		setNegativeButton("Descending", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				ListView lw = ((AlertDialog) dialog).getListView();
				// Returns ListView.INVALID_POSITION if nothing is checked, which no case matches,
				// so the dialog closes without sorting.
				int position = lw.getCheckedItemPosition();

				if (adapter != null) {

					switch (position) {
						case 0:
							// Descending by name also reverses the directory grouping, putting
							// files before folders.
							adapter.sort(new CompositeFileComparator(
									DirectoryFileComparator.DIRECTORY_REVERSE,
									NameFileComparator.NAME_INSENSITIVE_REVERSE), 0);
							break;
						case 1:
							adapter.sort(new ReverseComparator(SizeFileComparator.SIZE_COMPARATOR), 1);
							break;
						case 2:
							adapter.sort(new ReverseComparator(ExtensionFileComparator.EXTENSION_COMPARATOR), 2);
							break;
						case 3:
							adapter.sort(new ReverseComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR), 3);
							break;
					}
				}
				dialog.dismiss();
			}
		});

		setPositiveButton("Ascending", new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ListView lw = ((AlertDialog) dialog).getListView();
				int position = lw.getCheckedItemPosition();

				if (adapter != null) {

					switch (position) {
						case 0:
							// Ascending name sort groups directories first, then orders names
							// case-insensitively.
							adapter.sort(new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR,
									NameFileComparator.NAME_INSENSITIVE_COMPARATOR), 0);
							break;
						case 1:
							adapter.sort(SizeFileComparator.SIZE_COMPARATOR, 1);
							break;
						case 2:
							adapter.sort(ExtensionFileComparator.EXTENSION_COMPARATOR, 2);
							break;
						case 3:
							adapter.sort(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR, 3);
							break;
					}
				}
				dialog.dismiss();
			}
		});

		// selected preselects the current sort row, so it must be within 0 to 3 or no row is
		// checked.
		setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the checked item is read when a button is clicked
			}
		});

		setCancelable(true);
		return create();
	}

}
