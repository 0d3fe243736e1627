/*
 * Sorts FileItem lists in the opposite order of a wrapped comparator by swapping its arguments.
 */
package my.mobi.android.apps4u.fileutils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileItem;

public class ReverseComparator implements Comparator<FileItem> {

    /** The {@link Comparator} to delegate to. */
    private final Comparator<FileItem> delegate;
    
    public ReverseComparator(final Comparator<FileItem> delegate) {
        this.delegate = delegate;
    }
    
	@Override
	public int compare(FileItem file1, FileItem file2) {
		return delegate.compare(file2, file1);
	}
	
	/**
	 * Sorts the given list in place and returns that same list; null is returned unchanged.
	 */
	public List<FileItem> sort(List<FileItem> items) {
		if(items != null) {
			Collections.sort(items, this);
		}
		return items;
	}

}
