/*
 * Zip-file version of SearchTask: the constructor passes everything to the superclass, and
 * onPostExecute wraps the search result in an adapter suited to the host fragment. A ListFragment
 * host gets a ZipFilesListAdapter set as its list adapter, and any other host gets a
 * ZipFilesGridAdapter.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.support.v4.app.ListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.search.SearchTask;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ZipFilesSearchTask extends SearchTask {

    public ZipFilesSearchTask(MyFragment listFragment, List<File> searchDirectories, ImageLoader imageLoader, boolean showHidden, FilenameFilter fileExtnFilter, int order) {
        super(listFragment, searchDirectories, imageLoader, showHidden, fileExtnFilter, order);
    }

    @Override
    protected void onPostExecute(List<FileItem> result) {
        // A cancelled search, such as one stopped in ZipFilesListFragment.onDestroy, installs no
        // adapter.
        if (isCancelled()) {
            return;
        }
        SearchBaseAdapter adapter;
        if (listFragment instanceof ListFragment) {
            adapter = new ZipFilesListAdapter(listFragment.getActivity(), imageLoader, result, order);
            ((ListFragment) listFragment).setListAdapter(adapter);
        } else {
            // Any host that is not a ListFragment is cast to GridFragment.
            adapter = new ZipFilesGridAdapter(listFragment.getActivity(), imageLoader, result, order);
            ((GridFragment) listFragment).setGridAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
