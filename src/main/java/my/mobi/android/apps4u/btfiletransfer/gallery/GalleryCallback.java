/*
 * Lets the hosting activity show the title of the image on screen.
 */
package my.mobi.android.apps4u.btfiletransfer.gallery;

public interface GalleryCallback {

	public void setTitle(String title);
}
