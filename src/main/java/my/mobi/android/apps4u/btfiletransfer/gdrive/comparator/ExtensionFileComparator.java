/*
 * Compares the text after the last dot of each GDriveFileItem's name, ignoring case. "a.PDF" and
 * "b.pdf" tie. A name with no dot has an empty extension, which sorts before any other.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import org.apache.commons.io.FilenameUtils;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Orders by the name's extension, ignoring case.
 */
public class ExtensionFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The comparator keeps no state, so this one instance can serve every sort.
     */
    public static final Comparator<GDriveFileItem> EXTENSION_COMPARATOR = new ExtensionFileComparator();

    @Override
    public int compare(GDriveFileItem file1, GDriveFileItem file2) {
        return FilenameUtils.getExtension(file1.getName()).compareToIgnoreCase(
                FilenameUtils.getExtension(file2.getName()));
    }
}
