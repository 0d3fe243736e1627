package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

/**
 * Base of the DropboxFileItem comparators.
 */
public abstract class AbstractFileComparator implements Comparator<DropboxFileItem> {
}
