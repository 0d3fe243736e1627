/*
 * Lists the entries of one directory in the background and installs a new adapter for them in the
 * fragment. doInBackground builds one FileItem per child, filtering through
 * NotHiddenFileFilter.NOT_HIDDEN unless showHidden is set. onPostExecute then picks a
 * FilesListAdapter for a ListFragment or a FileGridAdapter for a GridFragment, passes it the sort
 * order, and scrolls to previousPosition.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.NotHiddenFileFilter;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class FilesListTask extends AsyncTask<ShowAppEnum, Void, List<FileItem>> {
    protected String searchDirectory;
    protected boolean showHidden;
    protected MyFragment listFragment;
    protected int previousPosition;
    protected ImageLoader imageLoader;
    private int order;

    public FilesListTask(int order, MyFragment listFragment,
            String startPath,
            ImageLoader imageLoader,
            boolean showHidden,
            int previousPosition) {
        this.listFragment = listFragment;
        this.searchDirectory = startPath;
        this.showHidden = showHidden;
        this.imageLoader = imageLoader;
        this.previousPosition = previousPosition;
        this.order = order;
    }

    @Override
    protected List<FileItem> doInBackground(ShowAppEnum... arg0) {
        return listFiles(searchDirectory);
    }

    /**
     * Returns an empty list when the directory does not exist or File.listFiles returns null, as
     * it does for a path that is not a directory or cannot be read. Entries keep the order
     * listFiles gives them; ordering is left to the adapter.
     */
    private List<FileItem> listFiles(String parent) {
        List<FileItem> fileItems = new ArrayList<FileItem>();
        File parentFile = new File(parent);
        if (parentFile != null && parentFile.exists()) {
            File[] files = null;
            if (showHidden) {
                files = parentFile.listFiles();
            } else {
                files = parentFile.listFiles(NotHiddenFileFilter.NOT_HIDDEN);
            }
            if (files != null) {
                FileItem fileItem = null;

                for (File child : files) {
                    fileItem = new FileItem(child, false);
                    fileItems.add(fileItem);
                }
            }
        }
        return fileItems;
    }

    @Override
    protected void onPostExecute(List<FileItem> fileItems) {
        // Nothing is installed if the task was cancelled or the fragment has no activity, so a
        // detached fragment is never given an adapter.
        if (!this.isCancelled()) {
            SearchBaseAdapter adapter;
            Activity activity = listFragment.getActivity();
            // Any fragment that is not a ListFragment is cast to GridFragment, so listFragment
            // must be one of the two.
            if (listFragment instanceof ListFragment) {
                if (activity == null) {
                    return;
                }
                adapter = new FilesListAdapter(activity,
                        imageLoader,
                        fileItems,
                        order);

                ((ListFragment) listFragment).setListAdapter(adapter);
                ((ListFragment) listFragment).getListView().setSelection(previousPosition);
            } else {
                if (activity == null) {
                    return;
                }
                adapter = new FileGridAdapter(listFragment.getActivity(),
                        imageLoader,
                        fileItems,
                        order);
                ((GridFragment) listFragment).setGridAdapter(adapter);
                ((GridFragment) listFragment).getGridView().setSelection(previousPosition);
            }
            adapter.notifyDataSetChanged();
        }
    }

}
