/*
 * Orders FileItems by their lastModified() value, oldest first, through one shared stateless
 * instance.
 */
package org.apache.commons.io.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;

/**
 * Orders by last modified time, oldest first.
 */
public class LastModifiedFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Comparator<FileItem> LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();

    @Override
    public int compare(FileItem file1, FileItem file2) {
        // Long.compare keeps the order right even for times far apart, where subtracting into an
        // int could overflow.
        return Long.compare(file1.lastModified(), file2.lastModified());
    }
}
