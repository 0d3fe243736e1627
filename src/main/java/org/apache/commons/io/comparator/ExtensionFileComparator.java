/*
 * Compares the text after the last dot of each FileItem's name, ignoring case. A name with no dot
 * has an empty extension, which sorts before any other.
 */
package org.apache.commons.io.comparator;

import org.apache.commons.io.FilenameUtils;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;

/**
 * Orders by the name's extension, ignoring case.
 */
public class ExtensionFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The comparator keeps no state, so this one instance can serve every sort.
     */
    public static final Comparator<FileItem> EXTENSION_COMPARATOR = new ExtensionFileComparator();

    @Override
    public int compare(FileItem file1, FileItem file2) {
        return FilenameUtils.getExtension(file1.getName()).compareToIgnoreCase(
                FilenameUtils.getExtension(file2.getName()));
    }
}
