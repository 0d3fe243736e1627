package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Base of the GDriveFileItem comparators.
 */
public abstract class AbstractFileComparator implements Comparator<GDriveFileItem> {
}
