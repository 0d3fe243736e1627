/*
 * Decodes thumbnails off the UI thread and posts them to image views. displayImage() adds a
 * request to a shared queue under its lock and starts the single worker on first use. The worker
 * waits on that same queue and takes requests in arrival order. It builds a drawable for each
 * request and hands it to the UI thread through that request's activity. Callers must set each
 * view's tag to the file's absolute path, because a result is dropped when the tag has since
 * changed, as happens with recycled rows.
 */
package my.mobi.android.apps4u.fileutils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedList;

/**
 * Loads thumbnails of images, videos and APK icons on one background daemon thread, the same
 * design as AppIconLoader: a request is shown only if the view's tag still names its file.
 */
public class ImageLoader {

	/**
	 * This worker is started at most once: only by a displayImage() call made while its state is
	 * still NEW.
	 */
	private PhotosLoader photoLoaderThread = new PhotosLoader();
	private LinkedList<PhotoToLoad> photosToLoadQueue = new LinkedList<PhotoToLoad>();

	public ImageLoader(int threadPriority) {
		photoLoaderThread.setPriority(threadPriority);
	}

	public void displayImage(File file, boolean isVideo, ImageView imageView,
			int imageWidth, boolean isApk, Activity activity) {
		PhotoToLoad p = new PhotoToLoad(file, isVideo, imageView, imageWidth,
				isApk, activity);
		synchronized (photosToLoadQueue) {
			photosToLoadQueue.add(p);
			// Wakes the worker if it is waiting on an empty queue.
			photosToLoadQueue.notifyAll();
		}
		if (photoLoaderThread.getState() == Thread.State.NEW) {
			// As a daemon, the waiting worker does not keep the process alive.
			photoLoaderThread.setDaemon(true);
			photoLoaderThread.start();
		}
	}

	private Drawable getImage(PhotoToLoad p) {
		try {
			String path = p.file.getAbsolutePath();
			if (p.isApk) {
				PackageManager pm = p.activity.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, 0);
				if (info == null) {
					return null;
				}
				ApplicationInfo appInfo = info.applicationInfo;
				// An archive that is not installed has no source paths. Pointing both at the file
				// lets loadIcon() read the icon from the APK itself.
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
				return appInfo.loadIcon(pm);
			}
			Bitmap bitmap;
			if (p.isVideo) {
				bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image size, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int scale = 1;
				// Doubles the sample size while another halving still leaves both sides at least
				// the wanted width. Example: a 1600x1200 image at width 200 gives scale 4
				// (400x300), since 8 would give 200x150, and 150 is too short.
				while (options.outWidth / (scale * 2) >= p.imageWidth
						&& options.outHeight / (scale * 2) >= p.imageWidth) {
					scale *= 2;
				}
				// A fresh options object makes the second pass decode the pixels, not just the
				// bounds.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			return bitmap == null ? null : new BitmapDrawable(p.activity.getResources(), bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private class PhotoToLoad {
		public File file;
		public boolean isVideo;
		public ImageView imageView;
		public int imageWidth;
		public boolean isApk;
		public Activity activity;

		public PhotoToLoad(File file, boolean isVideo, ImageView imageView,
				int imageWidth, boolean isApk, Activity activity) {
			this.file = file;
			this.isVideo = isVideo;
			this.imageView = imageView;
			this.imageWidth = imageWidth;
			this.isApk = isApk;
			this.activity = activity;
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	/**
	 * Takes requests one at a time and posts each image only if the view still shows that file.
	 */
	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					final PhotoToLoad photoToLoad;
					synchronized (photosToLoadQueue) {
						while (photosToLoadQueue.isEmpty()) {
							// wait() releases the lock, so displayImage() can add requests
							// meanwhile. The loop re-checks in case the worker wakes to a
							// still-empty queue.
							photosToLoadQueue.wait();
						}
						photoToLoad = photosToLoadQueue.poll();
					}
					final Drawable image = getImage(photoToLoad);
					if (image != null) {
						photoToLoad.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Object tag = photoToLoad.imageView.getTag();
								// Skips the image if the view was reused for another file after
								// the request was made.
								if (photoToLoad.file.getAbsolutePath().equals(tag)) {
									photoToLoad.imageView.setImageDrawable(image);
								}
							}
						});
					}
					// Catches an interrupt that arrived while decoding, since only wait() throws
					// on one.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				// allow thread to exit
			}
		}
	}
}
