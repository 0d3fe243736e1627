/*
 * Chains GDriveFileItem comparators so that later ones only break ties, such as type first and
 * then name. The delegates are tried in the order they were passed.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive.comparator;

import java.io.Serializable;
import java.util.Comparator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;

/**
 * Compares with each delegate in turn until one finds a difference.
 */
public class CompositeFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Comparator<GDriveFileItem>[] delegates;

    @SafeVarargs
    public CompositeFileComparator(Comparator<GDriveFileItem>... delegates) {
        this.delegates = delegates;
    }

    @Override
    public int compare(GDriveFileItem file1, GDriveFileItem file2) {
        // With no delegates the loop never runs, so every pair compares equal.
        int result = 0;
        for (Comparator<GDriveFileItem> delegate : delegates) {
            result = delegate.compare(file1, file2);
            // Example: with size then name, two 10-byte items fall through to the name, while
            // sizes 5 and 10 stop here.
            if (result != 0) {
                break;
            }
        }
        return result;
    }
}
