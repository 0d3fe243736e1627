/*
 * Lets a file list get and set the current directory path it shows.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

public interface FileListCallback {
	public void setCurrenPath(String path);

	public String getCurrentPath();
}
