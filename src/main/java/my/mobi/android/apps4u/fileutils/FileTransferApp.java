package my.mobi.android.apps4u.fileutils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import my.mobi.android.apps4u.fileutils.applist.AppIconLoader;

/**
 * Application base holding the storage helper, the thumbnail and app icon loaders and the sort
 * order chosen in this session (0 name, 1 size, 2 type, 3 last modified).
 */
public class FileTransferApp extends Application {

	private StorageHelper storageHelper;
	private ImageLoader imageLoader;
	private AppIconLoader appIconLoader;
	/**
	 * Kept only in memory, so it goes back to 0 (name) when a new process starts.
	 */
	private int orderSelected = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		storageHelper = new StorageHelper();
		// One step below normal priority, so loading does not compete with the UI thread.
		imageLoader = new ImageLoader(Thread.NORM_PRIORITY - 1);
		appIconLoader = new AppIconLoader(Thread.NORM_PRIORITY - 1,
				new LruCache<String, Bitmap>(64), getPackageManager());
	}

	public StorageHelper getStorageHelper() {
		return storageHelper;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public AppIconLoader getAppIconLoader() {
		return appIconLoader;
	}

	public int getOrderSelected() {
		return orderSelected;
	}

	public void setOrderSelected(int orderSelected) {
		this.orderSelected = orderSelected;
	}
}
