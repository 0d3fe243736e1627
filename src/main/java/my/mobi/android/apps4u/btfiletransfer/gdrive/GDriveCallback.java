/*
 * Exposes the current path and a way to change it, with an up flag.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

public interface GDriveCallback {

    public abstract String getCurrentPath();
    
    public abstract void setCurrenPath(String oldPath, boolean isUp);
}
