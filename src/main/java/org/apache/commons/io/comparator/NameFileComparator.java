/*
 * Orders FileItem objects by name without regard to case. It offers one shared ascending instance
 * and a second that wraps that instance in ReverseComparator.
 */
package org.apache.commons.io.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;
import my.mobi.android.apps4u.fileutils.ReverseComparator;

/**
 * Orders by name, ignoring case.
 */
public class NameFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<FileItem> NAME_INSENSITIVE_COMPARATOR = new NameFileComparator();

    /**
     * Built from the ascending instance above, so that field has to be declared and initialised
     * first; if the order were swapped, null would be passed in.
     */
    public static final Comparator<FileItem> NAME_INSENSITIVE_REVERSE = new ReverseComparator(
            NAME_INSENSITIVE_COMPARATOR);

    @Override
    public int compare(FileItem file1, FileItem file2) {
        // compareToIgnoreCase folds the case of each character, so "a.txt" and "A.TXT" compare as
        // 0 and "Apple" sorts before "banana" even though 'A' and 'b' differ in case.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
