/*
 * Compares the text after the last dot of each item's name, ignoring case. "a.JPG" and "b.jpg"
 * tie. A name with no dot has an empty extension, which sorts before any other.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox.comparator;

import org.apache.commons.io.FilenameUtils;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;

/**
 * Orders by the name's extension, ignoring case.
 */
public class ExtensionFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The comparator keeps no state, so this one instance can serve every sort.
     */
    public static final Comparator<DropboxFileItem> EXTENSION_COMPARATOR = new ExtensionFileComparator();

    @Override
    public int compare(DropboxFileItem file1, DropboxFileItem file2) {
        return FilenameUtils.getExtension(file1.getName()).compareToIgnoreCase(
                FilenameUtils.getExtension(file2.getName()));
    }
}
