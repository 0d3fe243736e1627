package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Orders items by last-modified value, oldest first; the reverse instance puts newest first.
 */
public class LastModifiedFileComparator extends AbstractFileComparator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Last modified comparator instance */
	public static final Comparator<GDriveFileItem> LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();

	/** Reverse last modified comparator instance */
	public static final Comparator<GDriveFileItem> LASTMODIFIED_REVERSE = new ReverseComparator(
			LASTMODIFIED_COMPARATOR);

	/**
	 * Compare the last modified dates of two files for order. Uses a subtraction result to ensure that a number greater
	 * than Integer.MAX_VALUE is handled correctly.
	 * 
	 * @param file1
	 *            the first file to compare
	 * @param file2
	 *            the second file to compare
	 * @return a negative value, zero, or a postive value as the first File is less than, equal to, or greater than the
	 *         second File.
	 */
	@Override
	public int compare(GDriveFileItem file1, GDriveFileItem file2) {
		// The difference is kept as a long and reduced to -1, 0 or 1 below, since casting it
		// straight to int could truncate and flip its sign. For example, a gap of 2^32 would cast
		// to 0.
		long result = file1.lastModified() - file2.lastModified();
		if (result < 0L) {
			return -1;
		}
		return (result > 0L) ? 1 : 0;
	}

}
