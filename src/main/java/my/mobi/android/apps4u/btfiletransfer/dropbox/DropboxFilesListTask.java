/*
 * Loads one Dropbox folder's contents on a background thread and shows them in the given fragment.
 * doInBackground requests the folder's metadata with up to 2000 entries. It turns each entry that
 * is not deleted into a DropboxFileItem and keeps any DropboxException in the error field. Unless
 * the task was cancelled, onPostExecute installs a new DropboxFilesListAdapter on a ListFragment,
 * restores the earlier scroll position and shows a toast if the request failed.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class DropboxFilesListTask extends
        AsyncTask<ShowAppEnum, Void, List<DropboxFileItem>> {

    protected String searchPath;

    protected MyFragment listFragment;

    protected boolean showHidden;

    private DropboxAPI<AndroidAuthSession> mApi;

    /**
     * List position to scroll back to once the new adapter is set.
     */
    protected int previousPosition;

    private int order;

    /** Set when the listing request failed, so the empty list is not taken for an empty folder. */
    private DropboxException error;

    public DropboxFilesListTask(int order, MyFragment listFragment,
            String searchPath, DropboxAPI<AndroidAuthSession> mApi,
            boolean showHidden, int previousPosition) {
        super();

        this.listFragment = listFragment;
        this.searchPath = searchPath;
        this.showHidden = showHidden;
        this.mApi = mApi;
        this.previousPosition = previousPosition;
        this.order = order;
    }

    @Override
    protected List<DropboxFileItem> doInBackground(ShowAppEnum... arg0) {
        DropboxAPI.Entry dirent;
        List<DropboxFileItem> fileItems = new ArrayList<DropboxFileItem>();
        try {
            dirent = mApi.metadata(searchPath, 2000, null, true, null);

            for (DropboxAPI.Entry ent : dirent.contents) {
                DropboxFileItem dropboxFileItem;
                if (!ent.isDeleted) {
                    if (ent.isDir) {
                        dropboxFileItem = new DropboxFileItem(ent.fileName(),
                                true);
                    } else {
                        dropboxFileItem = new DropboxFileItem(ent.fileName(),
                                false);
                    }
                    // Unlike listFiles, this copies the thumbnail flag, which the adapter uses to
                    // load previews.
                    dropboxFileItem.setThumbExists(ent.thumbExists);
                    dropboxFileItem.setReadOnly(ent.readOnly);
                    dropboxFileItem.setSize(ent.bytes);
                    dropboxFileItem.setAbsolutedPath(ent.path);
                    dropboxFileItem.setMimeType(ent.mimeType);
                    dropboxFileItem.setLastModified(RESTUtility
                            .parseDate(ent.modified));

                    fileItems.add(dropboxFileItem);
                }
            }
        } catch (DropboxException e) {

            e.printStackTrace();
            error = e;
        }
        // On a DropboxException the metadata call fails before any entry is converted, so the list
        // comes back empty.
        return fileItems;
    }

    @Override
    protected void onPostExecute(List<DropboxFileItem> list) {
        if (!isCancelled()) {

            DropboxBaseAdapter listAdapter = null;

            Activity activity = listFragment.getActivity();

            if (listFragment instanceof ListFragment) {
                // The fragment can be detached while the request runs; with no activity, nothing
                // is shown.
                if (activity == null) {
                    return;
                }

                // The adapter is set before the selection, since setSelection positions rows of
                // the adapter's data.
                listAdapter = new DropboxFilesListAdapter(activity, list, order);

                ((ListFragment) listFragment).setListAdapter(listAdapter);
                ((ListFragment) listFragment).getListView().setSelection(
                        previousPosition);

            }

            listAdapter.notifyDataSetChanged();
            if (error != null) {
                Toast.makeText(activity, "Unable to list folder " + searchPath, Toast.LENGTH_LONG).show();
            }
        }
    }
}
