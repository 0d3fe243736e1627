/*
 * Orders Dropbox items by their last-modified value, oldest first, and offers a reversed instance
 * that puts the newest first.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

public class LastModifiedFileComparator extends AbstractFileComparator implements
		Serializable {

	public static final Comparator<DropboxFileItem> LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();

	public static final Comparator<DropboxFileItem> LASTMODIFIED_REVERSE = new ReverseComparator(
			LASTMODIFIED_COMPARATOR);

	@Override
	public int compare(DropboxFileItem f1, DropboxFileItem f2) {
		// The long difference is reduced to -1, 0 or 1 because casting it to int could flip its
		// sign; for example 5000 minus 3000 gives 2000, which is returned as 1.
		long result = f1.lastModified() - f2.lastModified();
		if (result < 0L) {
			return -1;
		} else if (result > 0L) {
			return 1;
		} else {
			return 0;
		}
	}

}
