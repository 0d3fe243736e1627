/*
 * Feeds Dropbox folder listings to the picker base class, with DropboxAPI.Entry as the path type.
 * Entries used for navigation are built locally by getPath() and are always marked as folders.
 * Only listFiles() asks the server, using the API field. That field must be set by the constructor
 * or by onAttach() before any listing.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;

/**
 * Browses Dropbox folders for DropboxFilePickerActivity. The picked Uri's path is the Dropbox
 * path of the folder.
 */
public class DropboxFilePickerFragment extends AbstractFilePickerFragment<DropboxAPI.Entry> {

    private DropboxAPI<AndroidAuthSession> mApi;

    public DropboxFilePickerFragment() {
    }

    /**
     * The activity uses this constructor; the empty one is left for the system, which re-creates
     * fragments through it.
     */
    public DropboxFilePickerFragment(DropboxAPI<AndroidAuthSession> api) {
        mApi = api;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment restored by the system was built without the API.
        if (mApi == null) {
            // The shared API comes from the application object.
            mApi = ((BtFileTransferApp) activity.getApplication()).getDropboxAPI();
        }
    }

    @Override
    protected boolean isDir(DropboxAPI.Entry path) {
        return path.isDir;
    }

    @Override
    protected DropboxAPI.Entry getParent(DropboxAPI.Entry from) {
        // The root is its own parent, so going up from "/" stays at "/".
        return from.path.equals("/") ? from : getPath(from.parentPath());
    }

    @Override
    protected DropboxAPI.Entry getPath(String path) {
        DropboxAPI.Entry entry = new DropboxAPI.Entry();
        // Drops one trailing slash except on "/" itself: "/Photos/" becomes "/Photos", and "/"
        // stays "/".
        entry.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        entry.isDir = true;
        return entry;
    }

    @Override
    protected String getFullPath(DropboxAPI.Entry path) {
        return path.path;
    }

    @Override
    protected String getName(DropboxAPI.Entry path) {
        return path.fileName();
    }

    @Override
    protected DropboxAPI.Entry getRoot() {
        return getPath("/");
    }

    @Override
    protected Uri toUri(DropboxAPI.Entry path) {
        // With no authority set, the path "/Photos" gives the Uri "dropbox:/Photos".
        return new Uri.Builder().scheme("dropbox").path(path.path).build();
    }

    @Override
    protected List<DropboxAPI.Entry> listFiles(DropboxAPI.Entry dir) throws Exception {
        // This is a blocking network request that returns the folder's children as listed in its
        // metadata. Any failure is thrown to the caller.
        return mApi.metadata(dir.path, 0, null, true, null).contents;
    }
}
