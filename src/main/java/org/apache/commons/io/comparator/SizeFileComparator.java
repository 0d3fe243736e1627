/*
 * Orders FileItem objects by their length in bytes, smallest first, through one shared instance.
 */
package org.apache.commons.io.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;

/**
 * Orders by size, smallest first.
 */
public class SizeFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<FileItem> SIZE_COMPARATOR = new SizeFileComparator();

    @Override
    public int compare(FileItem file1, FileItem file2) {
        // Long.compare returns only the sign of the difference, so very large lengths cannot
        // overflow an int the way subtraction could; for lengths 10 and 30 the result is negative
        // and the 10-byte file comes first.
        return Long.compare(file1.length(), file2.length());
    }
}
