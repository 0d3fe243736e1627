/*
 * Deletes the given Dropbox items on a background thread while a progress dialog covers the
 * screen, then drops the deleted ones from the list adapter. onPreExecute shows the dialog,
 * doInBackground calls the Dropbox delete for each path, and onPostExecute updates the adapter,
 * shows a toast on failure and dismisses the dialog. The caller's list is changed in place:
 * afterwards it holds only the items that were deleted.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.ArrayList;
import java.util.List;

public class DropboxFilesDeleteTask extends AsyncTask<Object, Void, Integer> {

    public static final int DELETE_SUCESSFUL = 1;
    public static final int DELETE_UNSUCESSFUL = 2;

    protected List<DropboxFileItem> dropboxFileItems;
    protected Activity activity;
    protected ProgressDialog progressDialog;
    protected DropboxAPI<AndroidAuthSession> mApi;
    private DropboxBaseAdapter dropboxBaseAdapter;
    private boolean useDefault = true;

    public DropboxFilesDeleteTask(Activity activity,
            List<DropboxFileItem> dropboxFileItems,
            DropboxAPI<AndroidAuthSession> mApi, DropboxBaseAdapter dropboxBaseAdapter, boolean useDefault) {

        this.activity = activity;
        this.dropboxFileItems = dropboxFileItems;
        this.mApi = mApi;
        this.dropboxBaseAdapter = dropboxBaseAdapter;
        this.useDefault = useDefault;

    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "", "Deleting...", true);

    }

    @Override
    protected Integer doInBackground(Object... params) {

        // A failed item makes the result unsuccessful and is left out of the items removed from the
        // adapter, so it stays in the list; the others are still deleted.
        int result = DELETE_SUCESSFUL;
        List<DropboxFileItem> failed = new ArrayList<DropboxFileItem>();
        for (final DropboxFileItem dropboxFileItem : dropboxFileItems) {
            try {
                mApi.delete(dropboxFileItem.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                failed.add(dropboxFileItem);
                result = DELETE_UNSUCESSFUL;
            }
        }
        // removeAll matches with equals, which compares every field of an item.
        dropboxFileItems.removeAll(failed);

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // In both outcomes the adapter drops the items that were deleted; only the failure case
        // adds a toast.
        if (result == DELETE_SUCESSFUL) {

            dropboxBaseAdapter.remove(dropboxFileItems, useDefault);

        } else if (result == DELETE_UNSUCESSFUL) {
            dropboxBaseAdapter.remove(dropboxFileItems, useDefault);
            Toast.makeText(activity, "Unable to Delete", Toast.LENGTH_LONG).show();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Any exception from dismiss is only logged, so it cannot break the post-execute step.
            try {
                progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
