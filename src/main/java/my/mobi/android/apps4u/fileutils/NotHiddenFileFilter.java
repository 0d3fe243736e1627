/*
 * Passes only paths that File.isHidden reports as not hidden; NOT_HIDDEN is a shared instance.
 */
package my.mobi.android.apps4u.fileutils;

import java.io.File;
import java.io.FileFilter;

public class NotHiddenFileFilter implements FileFilter  {
	
	public static final NotHiddenFileFilter NOT_HIDDEN = new NotHiddenFileFilter();

	@Override
	public boolean accept(File pathName) {
		return !pathName.isHidden();
	}

}
