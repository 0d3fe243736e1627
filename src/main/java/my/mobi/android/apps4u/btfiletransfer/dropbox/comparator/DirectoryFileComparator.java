/*
 * Orders Dropbox items so directories come before files by giving each item a rank (1 for a
 * directory, 2 otherwise) and subtracting the ranks; the reverse instance puts files first.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

public class DirectoryFileComparator extends AbstractFileComparator implements Serializable {
    public static final Comparator<DropboxFileItem> DIRECTORY_COMPARATOR = new DirectoryFileComparator();
    public static final Comparator<DropboxFileItem> DIRECTORY_REVERSE = new ReverseComparator(DIRECTORY_COMPARATOR);

    @Override
    public int compare(DropboxFileItem f1, DropboxFileItem f2) {
        // Both ranks are 1 or 2, so the result is only -1, 0 or 1 and cannot overflow; two
        // directories, or two files, compare equal.
        return getType(f1) - getType(f2);
    }

    private int getType(DropboxFileItem file) {
        return file.isDirectory() ? 1 : 2;
    }
}
