/*
 * Reverses any GDriveFileItem ordering by passing its delegate the two items swapped, and can sort
 * a list in place with that reversed order.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

public class ReverseComparator implements Comparator<GDriveFileItem> {

	private final Comparator<GDriveFileItem> delegate;

	public ReverseComparator(Comparator<GDriveFileItem> delegate) {
		this.delegate = delegate;
	}

	@Override
	public int compare(GDriveFileItem file1, GDriveFileItem file2) {
		// With file2 passed first, a pair the delegate ranks a-before-b comes out b-before-a.
		return delegate.compare(file2, file1);
	}

	public List<GDriveFileItem> sort(List<GDriveFileItem> files) {
		// A null list is returned unchanged; otherwise the given list itself is reordered and
		// returned.
		if (files != null) {
			Collections.sort(files, this);
		}
		return files;
	}
}
