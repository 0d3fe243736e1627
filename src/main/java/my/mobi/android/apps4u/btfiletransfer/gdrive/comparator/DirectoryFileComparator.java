package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Orders directories before plain files; items of the same kind compare equal, so a stable sort
 * keeps their existing relative order.
 */
public class DirectoryFileComparator extends AbstractFileComparator implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Directory comparator instance */
    public static final Comparator<GDriveFileItem> DIRECTORY_COMPARATOR = new DirectoryFileComparator();

    /** Reverse directory comparator instance */
    public static final Comparator<GDriveFileItem> DIRECTORY_REVERSE = new ReverseComparator(
            DIRECTORY_COMPARATOR);

    /**
     * Compare the two files using the specific details.
     * 
     * @param file1
     *            the first file to compare
     * @param file2
     *            the second file to compare
     * @return negative value if first comes before second, 0 if they are equal and positive value if first comes after
     *         second
     */
    @Override
    public int compare(GDriveFileItem file1, GDriveFileItem file2) {
        // Both types are 1 or 2, so the difference is always -1, 0 or 1 and cannot overflow.
        return (getType(file1) - getType(file2));
    }

    /**
     * Type of the file, 1 denotes a directory and 2 denotes a file.
     * 
     * @param file
     *            the File to check
     * @return 1 for a directory and 2 for a file
     */
    private int getType(GDriveFileItem file) {
        // A directory maps to the smaller value, which is what puts it first in ascending order.
        return file.isDirectory() ? 1 : 2;
    }

}
