package org.apache.commons.io.comparator;

import java.util.Comparator;

import org.apache.commons.io.FileItem;

/**
 * Base of the FileItem comparators.
 */
public abstract class AbstractFileComparator implements Comparator<FileItem> {
}
