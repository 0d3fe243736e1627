package my.mobi.android.apps4u.btfiletransfer.gallery;

/**
 * One image of the gallery: its path (a file path, a "file://" URI or a Dropbox path) and name.
 */
public class GalleryItem {

	private String path;
	private String name;

	public GalleryItem(String path, String name) {
		this.path = path;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}
}
