/*
 * Wraps another Dropbox item comparator and inverts its order; it can also sort a list in place
 * with that inverted order.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

public class ReverseComparator implements Comparator<DropboxFileItem> {

	private final Comparator<DropboxFileItem> delegate;

	public ReverseComparator(Comparator<DropboxFileItem> delegate) {
		this.delegate = delegate;
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(DropboxFileItem file1, DropboxFileItem file2) {
		// Swapping the arguments flips the sign of the wrapped result, so an ascending order
		// becomes descending.
		return delegate.compare(file2, file1);
	}


	/**
	 * Sorts the given list in place and returns the same list; a null list is returned unchanged
	 * and nothing is sorted.
	 */
	public List<DropboxFileItem> sort(List<DropboxFileItem> files) {
		if (files != null) {
			Collections.sort(files, this);
		}
		return files;
	}
}
