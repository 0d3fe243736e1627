/*
 * Wraps a File together with a checked flag that can change and a searched flag fixed at
 * construction. The accessors forward directly to the File, so each call queries the file system
 * again instead of using a cached value. Equality and hash code combine the file with both flags.
 */
package org.apache.commons.io;

import java.io.File;

public final class FileItem {
    public final File file;
    /**
     * This flag can change but is part of equals and hashCode, so changing it while the item is
     * held in a hash-based collection strands it.
     */
    public boolean isChecked;
    public final boolean isSearched;

    /**
     * isChecked starts false, and nothing checks file for null.
     */
    public FileItem(final File file, final boolean isSearched) {
        this.file = file;
        this.isSearched = isSearched;
    }

    public final String getName() {
        return this.file.getName();
    }

    public final String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }


    public final boolean isDirectory() {
        return this.file.isDirectory();
    }


    public final boolean isFile() {
        return this.file.isFile();
    }


    public final boolean isHidden() {
        return this.file.isHidden();
    }


    public final boolean isAbsolute() {
        return this.file.isAbsolute();
    }


    public final long length() {
        return this.file.length();
    }


    public final boolean canRead() {
        return this.file.canRead();
    }

    public final boolean canExecute(){
        return this.file.canExecute();
    }

    public final boolean canWrite() {
        return this.file.canWrite();
    }


    public final boolean exists() {
        return this.file.exists();
    }

    public long lastModified() {
        return this.file.lastModified();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null file contributes 0, which matches the null-tolerant branch in equals.
        result = prime * result + ((this.file == null) ? 0 : this.file.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (this.isChecked ? 1231 : 1237);
        result = prime * result + (this.isSearched ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FileItem other = (FileItem) obj;
        if (this.file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!this.file.equals(other.file)) {
            return false;
        }
        // Two items that wrap equal Files are still unequal if only one of them is checked.
        if (this.isChecked != other.isChecked) {
            return false;
        }
        if (this.isSearched != other.isSearched) {
            return false;
        }
        return true;
    }
}
