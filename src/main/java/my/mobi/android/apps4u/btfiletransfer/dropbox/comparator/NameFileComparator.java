/*
 * Orders DropboxFileItems alphabetically by name, ignoring case. It offers one shared instance for
 * ascending sorts and a wrapped one for descending sorts.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

/**
 * Orders by name, ignoring case.
 */
public class NameFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<DropboxFileItem> NAME_INSENSITIVE_COMPARATOR = new NameFileComparator();

    /**
     * Declared after the field it wraps, because static fields initialize in text order and an
     * earlier declaration would be given null.
     */
    public static final Comparator<DropboxFileItem> NAME_INSENSITIVE_REVERSE = new ReverseComparator(
            NAME_INSENSITIVE_COMPARATOR);

    @Override
    public int compare(DropboxFileItem file1, DropboxFileItem file2) {
        // Example: "apple" sorts before "Banana"; a case-sensitive compare would put "Banana"
        // first.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
