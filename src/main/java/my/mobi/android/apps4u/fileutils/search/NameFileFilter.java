package my.mobi.android.apps4u.fileutils.search;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;

/**
 * Filters files by name. The file name either has to equal the given name
 * or only has to contain it. The match may be case sensitive or not.
 */
public class NameFileFilter implements FilenameFilter{

    /** The name to search for. */
    private final String mName;
    /** Whether the name matching is case sensitive. */
    private final IOCase caseSensitivity;
    /** Whether the name has to match exactly the file names */
    private final boolean exact;
    
    /**
     * With exact false, name is searched for as a substring of each file name.
     */
    public NameFileFilter(String name, IOCase caseSensitivity, boolean exact) {
        this.mName = name;
        this.caseSensitivity = caseSensitivity;
        this.exact = exact;
    }

    /**
     * Checks whether the file name equals the name (exact) or contains it anywhere.
     */
    @Override
    public boolean accept(File dir, String name) {      
        if(exact){
        	// The exact match uses the given case rule, so with an insensitive IOCase "a.txt"
        	// accepts "A.TXT".
        	return caseSensitivity.checkEquals(mName, name);
        } else{
        	// The argument order matters here: the file name is searched for mName, not the other
        	// way round.
        	return caseSensitivity.checkIndexOf(name, 0, mName) != -1;
        }
    }
    
}
