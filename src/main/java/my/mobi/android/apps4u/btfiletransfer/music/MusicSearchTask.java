/*
 * Finishes a background music search by wrapping the found files in an adapter and installing it
 * on the fragment that started the search. The base SearchTask supplies the fragment, image loader
 * and sort order fields used here, and the adapter type follows the fragment type.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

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

public class MusicSearchTask extends SearchTask {

    public MusicSearchTask(MyFragment listFragment, List<File> searchDirectories,
            ImageLoader imageLoader, boolean showHidden, FilenameFilter fileExtnFilter, int order) {
        super(listFragment, searchDirectories, imageLoader, showHidden, fileExtnFilter,
                order);
    }

    @Override
    protected void onPostExecute(List<FileItem> fileItemList) {
        // Results are dropped if the task was cancelled, as onDestroy does for a search still in
        // progress.
        if (!this.isCancelled()) {
            SearchBaseAdapter adapter;
            // List fragments get a MusicListAdapter; any other fragment is cast to GridFragment
            // and gets a MusicGridAdapter.
            if (listFragment instanceof ListFragment) {
                adapter = new MusicListAdapter(listFragment.getActivity(), imageLoader,
                        fileItemList, order);
                ((ListFragment)listFragment).setListAdapter(adapter);
            } else {
                adapter = new MusicGridAdapter(listFragment.getActivity(), imageLoader, fileItemList, order);
                ((GridFragment)listFragment).setGridAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

        }
    }
}
