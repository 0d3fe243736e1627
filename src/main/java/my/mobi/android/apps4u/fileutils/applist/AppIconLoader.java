/*
 * Loads app icons off the UI thread and caches them by package name. displayImage shows a cached
 * bitmap at once. Otherwise queuePhoto puts a request on a queue shared with one worker thread,
 * and starts that thread on first use. The worker waits on the queue, turns each request into a
 * bitmap with getBitmap and caches it. It posts the bitmap to the UI thread only if the
 * ImageView's tag still equals the package name. stopThread interrupts the worker, which then
 * leaves its loop.
 */
package my.mobi.android.apps4u.fileutils.applist;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

public class AppIconLoader {

	/**
	 * Keyed by package name. When null, every request goes to the worker and nothing is cached.
	 */
	private LruCache<String, Bitmap> lruCache = null;
	private PackageManager packageManager = null;
	/**
	 * A Thread can be started only once, so this single worker serves every request for the
	 * loader's lifetime.
	 */
	private PhotosLoader photoLoaderThread = new PhotosLoader();
	/**
	 * Its own monitor guards add and poll and also carries the wait/notifyAll handshake with the
	 * worker.
	 */
	private LinkedList<PhotoToLoad> photosToLoadQueue = new LinkedList<PhotoToLoad>();

	public AppIconLoader(int threadPriority, LruCache<String, Bitmap> lruCache,
			PackageManager packageManager) {
		// The priority is set here, before the thread is started in queuePhoto.
		photoLoaderThread.setPriority(threadPriority);
		this.lruCache = lruCache;
		this.packageManager = packageManager;
	}

	public void displayImage(AppInfoObject appInfoObject, ImageView imageView,
			int imageWidth) {
		if (lruCache != null) {
			Bitmap bitmap = lruCache
					.get(appInfoObject.mApplicationInfo.packageName);
			if (bitmap != null) {
				// A recycled bitmap can no longer be drawn, so it is handled like a cache miss and
				// loaded again.
				if (bitmap.isRecycled()) {
					queuePhoto(appInfoObject, imageView, imageWidth);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				queuePhoto(appInfoObject, imageView, imageWidth);
			}
		} else {
			queuePhoto(appInfoObject, imageView, imageWidth);
		}
	}

	public void cleanUp() {
		lruCache.evictAll();
	}

	private void queuePhoto(AppInfoObject appInfoObject, ImageView imageView,
			int imageWidth) {
		PhotoToLoad p = new PhotoToLoad(appInfoObject, imageView, imageWidth);
		synchronized (photosToLoadQueue) {
			// contains uses PhotoToLoad.equals, which ignores the ImageView. A second request for
			// the same app and width while one is pending is therefore not added, even for another
			// view.
			if (!photosToLoadQueue.contains(p)) {
				photosToLoadQueue.add(p);
				photosToLoadQueue.notifyAll();
			}

		}

		// Only the first call finds the thread NEW, so later calls never call start again. As a
		// daemon, the thread does not keep the process alive.
		if (photoLoaderThread.getState() == Thread.State.NEW) {
			photoLoaderThread.setDaemon(true);
			photoLoaderThread.start();
		}
	}

	/**
	 * Fetches the package info again and loads its icon. A BitmapDrawable yields its own bitmap,
	 * and any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size.
	 * imageWidth is not used here. Any failure is printed and gives null, including an unknown
	 * package or a drawable with no intrinsic size, which makes createBitmap throw.
	 */
	private Bitmap getBitmap(AppInfoObject appInfoObject, int imageWidth) {
		Bitmap result = null;
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(
					appInfoObject.mApplicationInfo.packageName,
					PackageManager.GET_ACTIVITIES);
			if (pInfo != null) {
				final ApplicationInfo appInfo = pInfo.applicationInfo;
				Drawable appIcon = appInfo.loadIcon(packageManager);
				if (appIcon instanceof BitmapDrawable) {
					result = ((BitmapDrawable) appIcon).getBitmap();
				} else {
					Bitmap bitmap = Bitmap.createBitmap(
							appIcon.getIntrinsicWidth(),
							appIcon.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					appIcon.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					appIcon.draw(canvas);
					result = bitmap;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Equality and hash cover the outer loader, the app object and the width, but not the
	 * ImageView.
	 */
	private class PhotoToLoad {
		public AppInfoObject appInfoObject;
		public ImageView imageView;
		public int imageWidth;

		public PhotoToLoad(AppInfoObject appInfoObject, ImageView i, int imageWidth) {
			this.appInfoObject = appInfoObject;
			imageView = i;
			this.imageWidth = imageWidth;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Including the outer instance means requests from two different loaders never count
			// as equal.
			result = prime * result + getOuterType().hashCode();
			result = prime
					* result
					+ ((appInfoObject == null) ? 0 : appInfoObject
							.hashCode());
			result = prime * result + imageWidth;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PhotoToLoad other = (PhotoToLoad) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (appInfoObject == null) {
				if (other.appInfoObject != null)
					return false;
			} else if (!appInfoObject.equals(other.appInfoObject))
				return false;
			if (imageWidth != other.imageWidth)
				return false;
			return true;
		}

		private AppIconLoader getOuterType() {
			return AppIconLoader.this;
		}

	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					// Sleeps only when the queue is empty, checked under the lock so a request
					// queued meanwhile is not missed; notifyAll in queuePhoto ends the wait.
					synchronized (photosToLoadQueue) {
						if (photosToLoadQueue.size() == 0) {
							photosToLoadQueue.wait();
						}
					}

					// Checked again because wait can return while the queue is still empty.
					if (photosToLoadQueue.size() != 0) {
						final PhotoToLoad photoToLoad;
						synchronized (photosToLoadQueue) {
							photoToLoad = photosToLoadQueue.poll();
						}

						final Bitmap bmp = getBitmap(
								photoToLoad.appInfoObject,
										photoToLoad.imageWidth);
						if (bmp != null) {
							if (lruCache != null) {
								lruCache.put(
											photoToLoad.appInfoObject.mApplicationInfo.packageName,
											bmp);
							}
							// The tag must be a String equal to the package name. If the view has
							// since been tagged with another package, the bitmap is cached but not
							// shown there.
							Object tag = photoToLoad.imageView.getTag();
							if (tag != null
									&& ((String) tag)
											.equals(photoToLoad.appInfoObject.mApplicationInfo.packageName)) {
								BitmapDisplayer bd = new BitmapDisplayer(bmp,
										photoToLoad.imageView);
								// The view's context must be an Activity, since runOnUiThread is
								// how the bitmap reaches the UI thread.
								Activity a = (Activity) photoToLoad.imageView
										.getContext();
								a.runOnUiThread(bd);
							}
						}
					}

					// Thread.interrupted clears the flag. An interrupt that arrives while a
					// request is being processed ends the loop here, not in wait.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				// allow thread to exit
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		@Override
		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}
}
