/*
 * Models one Dropbox entry for the list screens. It holds a path, a name, a directory flag, size,
 * date, MIME type, read-only and thumbnail flags, and a public isChecked selection flag that the
 * list adapter flips. Items are usually built from a name and a directory flag, then filled
 * through the setters from a DropboxAPI.Entry, either by listFiles here or by the listing task.
 * When no name is stored, getName and getParent parse the stored path using the separator
 * characters in the static fields. equals and hashCode cover every field, including isChecked, so
 * selecting an item changes what it equals.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DropboxFileItem {

    private String absolutePath;
    /**
     * The system-dependent character used to separate components in filenames
     * ('/').
     */
    public static final char separatorChar = System.getProperty(
            "file.separator", "/").charAt(0);
    /**
     * The system-dependent string used to separate components in filenames.
     */
    public static final String separator;

    public static final char pathSeparatorChar = System.getProperty(
            "path.separator", ":").charAt(0);

    public static final String pathSeparator = String.valueOf(pathSeparatorChar);

    /**
     * Starts true, so an item made with the path-only constructor counts as a directory and
     * listFiles will query it.
     */
    private boolean isDirectory = true;

    private long size;

    private String name;

    private Date lastModified;

    /**
     * Public so the adapter's checkbox listener can set it directly; it is also part of equals and
     * hashCode.
     */
    public boolean isChecked;

    private boolean isReadOnly;

    private String mimeType;

    private boolean thumbExists;

    static {
        // Static initialisers run in declaration order, so separatorChar already holds its value
        // when this runs.
        separator = String.valueOf(separatorChar);
    };

    /**
     * Leaves name null, so getName derives the name from this path.
     */
    public DropboxFileItem(String path) {
        absolutePath = path;
    }

    public DropboxFileItem(String name, boolean isDirectory) {
        this.name = name;
        this.isDirectory = isDirectory;

    }

    public DropboxFileItem(String name, boolean isDirectory, String fullPath) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.absolutePath = fullPath;

    }

    public void setAbsolutedPath(String path) {
        absolutePath = path;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setReadOnly(boolean isreadOnly) {
        this.isReadOnly = isreadOnly;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setThumbExists(boolean thumbExists) {
        this.thumbExists = thumbExists;
    }

    public boolean isThumbExists() {
        return thumbExists;
    }

    /**
     * Returns the stored name if there is one; otherwise returns the text after the last separator
     * of the path. A single trailing '/' is first cut from absolutePath itself, so this call
     * changes the stored path. With name null and path "/Photos/", the path becomes "/Photos" and
     * "Photos" is returned. A path with no separator, such as "a.jpg", is returned whole.
     */
    public String getName() {
        if (name != null) {
            return name;
        } else {

            // derive the name from the last path segment, ignoring a trailing '/'
            if (absolutePath != null && absolutePath.length() > 0) {
                if (absolutePath.length() > 0
                        && absolutePath.charAt(absolutePath.length() - 1) == '/') {
                    absolutePath = absolutePath.substring(0,
                            absolutePath.length() - 1);
                }
            }
            int index = absolutePath.lastIndexOf(separator);
            if (index < 0) {
                return absolutePath;
            }
            return absolutePath.substring(index + 1, absolutePath.length());
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long length() {
        return size;
    }

    /**
     * Calls getTime on the stored Date, so setLastModified must have been given a non-null date
     * first.
     */
    public long lastModified() {
        return lastModified.getTime();
    }

    public void setLastModified(Date lastModifiedTime) {
        this.lastModified = lastModifiedTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public boolean isFile() {
        return !isDirectory;
    }

    /**
     * Lists a directory item's children from one metadata call with contents, capped at 100
     * entries. Deleted entries are skipped, and each other entry becomes an item with its path,
     * size, read-only flag, MIME type and parsed date; the thumbnail flag is not copied. For a
     * file item the result is empty. On any Throwable it is empty or holds only the entries
     * converted before the failure, since the error is just printed.
     */
    public List<DropboxFileItem> listFiles(DropboxAPI<AndroidAuthSession> api) {
        List<DropboxFileItem> fileItems = new ArrayList<DropboxFileItem>();
        if (isDirectory) {
            try {
                DropboxAPI.Entry dirent = api.metadata(absolutePath, 100,
                        null, true, null);

                for (DropboxAPI.Entry ent : dirent.contents) {
                    DropboxFileItem dropboxFileItem;

                    if (!ent.isDeleted) {
                        if (ent.isDir) {
                            dropboxFileItem = new DropboxFileItem(
                                    ent.fileName(), true);
                        } else {
                            dropboxFileItem = new DropboxFileItem(
                                    ent.fileName(), false);
                        }
                        dropboxFileItem.setSize(ent.bytes);
                        dropboxFileItem.setReadOnly(ent.readOnly);
                        dropboxFileItem.setAbsolutedPath(ent.path);
                        dropboxFileItem.setMimeType(ent.mimeType);
                        dropboxFileItem.setLastModified(RESTUtility
                                .parseDate(ent.modified));

                        fileItems.add(dropboxFileItem);
                    }

                }
            } catch (Throwable e) {

                e.printStackTrace();
            }

        }

        return fileItems;
    }

    @Override
    public String toString() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the usual multiplier 31 with booleans as 1231 or 1237. The long size is folded into
        // an int by XORing its high and low halves, so equal items always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((absolutePath == null) ? 0 : absolutePath.hashCode());
        result = prime * result + (isChecked ? 1231 : 1237);
        result = prime * result + (isDirectory ? 1231 : 1237);
        result = prime * result + (isReadOnly ? 1231 : 1237);
        result = prime * result
                + ((lastModified == null) ? 0 : lastModified.hashCode());
        result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (int) (size ^ (size >>> 32));
        result = prime * result + (thumbExists ? 1231 : 1237);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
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
        DropboxFileItem other = (DropboxFileItem) obj;
        if (absolutePath == null) {
            if (other.absolutePath != null) {
                return false;
            }
        } else if (!absolutePath.equals(other.absolutePath)) {
            return false;
        }
        if (isChecked != other.isChecked) {
            return false;
        }
        if (isDirectory != other.isDirectory) {
            return false;
        }
        if (isReadOnly != other.isReadOnly) {
            return false;
        }
        if (lastModified == null) {
            if (other.lastModified != null) {
                return false;
            }
        } else if (!lastModified.equals(other.lastModified)) {
            return false;
        }
        if (mimeType == null) {
            if (other.mimeType != null) {
                return false;
            }
        } else if (!mimeType.equals(other.mimeType)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (size != other.size) {
            return false;
        }
        if (thumbExists != other.thumbExists) {
            return false;
        }
        return true;
    }

    /**
     * Returns the parent of this abstract pathname, or {@code null} if this
     * pathname does not name a parent.
     * @return The parent pathname string, or {@code null} if the pathname does
     *         not have a parent.
     */
    public String getParent() {
        // Returns the path up to its last separator, or null when the path has no separator or
        // ends with one. A lone leading separator is kept: "/a.jpg" gives "/", "/Photos/a.jpg"
        // gives "/Photos", and "/Photos/" gives null. The drive-letter branch applies only when
        // the platform separator is a backslash and the second character is ':'.
        int length = absolutePath.length(), firstInPath = 0;
        if (separatorChar == '\\' && length > 2
                && absolutePath.charAt(1) == ':') {
            firstInPath = 2;
        }
        int index = absolutePath.lastIndexOf(separatorChar);
        if (index == -1 && firstInPath > 0) {
            index = 2;
        }
        if (index == -1 || absolutePath.charAt(length - 1) == separatorChar) {
            return null;
        }
        if ((absolutePath.indexOf(separatorChar) == index)
                && (absolutePath.charAt(firstInPath) == separatorChar)) {
            return absolutePath.substring(0, index + 1);
        }
        return absolutePath.substring(0, index);
    }

}
