/*
 * Orders GDriveFileItems by their length() value, smallest first, through one shared stateless
 * instance.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Orders by size, smallest first.
 */
public class SizeFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<GDriveFileItem> SIZE_COMPARATOR = new SizeFileComparator();

    @Override
    public int compare(GDriveFileItem file1, GDriveFileItem file2) {
        // Long.compare avoids the overflow that subtracting two large lengths into an int could
        // cause.
        return Long.compare(file1.length(), file2.length());
    }
}
