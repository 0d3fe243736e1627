/*
 * Chains FileItem comparators so that later ones only break ties, such as folders first and then
 * name. The delegates are tried in the order they were passed.
 */
package org.apache.commons.io.comparator;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileItem;

/**
 * Compares with each delegate in turn until one finds a difference.
 */
public class CompositeFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Comparator<FileItem>[] delegates;

    @SafeVarargs
    public CompositeFileComparator(Comparator<FileItem>... delegates) {
        this.delegates = delegates;
    }

    @Override
    public int compare(FileItem file1, FileItem file2) {
        // With no delegates the loop never runs, so every pair compares equal.
        int result = 0;
        for (Comparator<FileItem> delegate : delegates) {
            result = delegate.compare(file1, file2);
            // Example: with directory then name, two folders fall through to the name, while a
            // folder and a file stop here.
            if (result != 0) {
                break;
            }
        }
        return result;
    }
}
