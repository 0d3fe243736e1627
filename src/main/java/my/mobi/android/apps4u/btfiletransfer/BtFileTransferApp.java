/*
 * Application object that holds shared Dropbox and Drive clients and two Picasso image loaders.
 * onCreate makes a builder with a fixed LRU memory cache and builds the gallery loader from it.
 * setDropboxApi later builds the Dropbox loader from that same builder with a Dropbox request
 * handler added, so it must run after onCreate, and both loaders share one memory cache. The
 * getters return whatever was stored, or null before it is set.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.os.Build;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.google.api.services.drive.Drive;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropBoxRequestHandler;
import my.mobi.android.apps4u.fileutils.FileTransferApp;

public class BtFileTransferApp extends FileTransferApp {

    private DropboxAPI<AndroidAuthSession> mApi;
    private Drive drive;
    private Picasso dropBoxPicassoInstance;
    private Picasso galleryPicassoInstance;
    private Picasso.Builder picassoBuilder;

    @Override
    public void onCreate() {

        // Force the AsyncTask class to be initialized early on older platform versions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
                // ignored
            }
        }
        super.onCreate();

        // Picasso's LruCache size is in bytes, so the shared memory cache holds at most 888832
        // bytes.
        LruCache lru = new LruCache(888832);
        picassoBuilder = new Picasso.Builder(getApplicationContext()).memoryCache(lru);
        try {
            // If building fails, the error is printed and getGallertPicasso returns null.
            galleryPicassoInstance = picassoBuilder.build();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setDropboxApi(DropboxAPI<AndroidAuthSession> mApi) {
        this.mApi = mApi;
        dropBoxPicassoInstance = picassoBuilder.addRequestHandler(new DropBoxRequestHandler(this.mApi)).build();
    }

    public void setDrive(Drive drive) {
        this.drive = drive;
    }

    public Drive getDrive() {
        return this.drive;
    }

    public DropboxAPI<AndroidAuthSession> getDropboxAPI() {
        return this.mApi;
    }

    public Picasso getDropboxPicasso(){
        return this.dropBoxPicassoInstance;
    }

    public Picasso getGallertPicasso(){
        return this.galleryPicassoInstance;
    }
}
