package my.mobi.android.apps4u.btfiletransfer.gallery;

import java.util.ArrayList;

/**
 * Process-wide holder that passes the gallery list to ImagePagerFragment without putting it in a
 * Bundle.
 */
public class ImageSingleton {

	public static ImageSingleton mInstance = new ImageSingleton();

	private ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
	
	public static ImageSingleton getInstance() {
		return mInstance;
	}
	
	/**
	 * Returns the live list, not a copy; callers see later changes.
	 */
	public ArrayList<GalleryItem> getItems(){
		return galleryItems;
	}
	
	public void addItem(GalleryItem item) {
		galleryItems.add(item);
	}
	
	public void addItems(ArrayList<GalleryItem> items) {
		galleryItems.addAll(items);
	}
	
	public void reset() {
		// The list is replaced, not cleared, so a caller still holding the old reference keeps
		// its items.
		galleryItems = new ArrayList<GalleryItem>();
	}
}
