/*
 * Puts folders before files by mapping a folder to 1 and a file to 2, then subtracting. The only
 * results are -1, 0 and 1. Ties among folders, or among files, are left to a later comparator in a
 * chain.
 */
package org.apache.commons.io.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;
import my.mobi.android.apps4u.fileutils.ReverseComparator;

/**
 * Orders folders before files; two of the same kind compare equal.
 */
public class DirectoryFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<FileItem> DIRECTORY_COMPARATOR = new DirectoryFileComparator();

    /**
     * Declared after the field it wraps, because static fields initialize in text order and an
     * earlier declaration would be given null.
     */
    public static final Comparator<FileItem> DIRECTORY_REVERSE = new ReverseComparator(
            DIRECTORY_COMPARATOR);

    @Override
    public int compare(FileItem file1, FileItem file2) {
        // Example: a folder against a file gives 1 - 2 = -1, so the folder comes first.
        return (file1.isDirectory() ? 1 : 2) - (file2.isDirectory() ? 1 : 2);
    }
}
