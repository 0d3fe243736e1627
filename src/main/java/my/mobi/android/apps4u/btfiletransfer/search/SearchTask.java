/*
 * Searches a list of root directories for names that pass a filter, off the UI thread, and hands
 * the matches to the fragment that started it. doInBackground searches each root in turn and wraps
 * every matched path in a FileItem. onPostExecute then drops directories, builds an adapter with
 * the given image loader and sort order, and installs it on the fragment. The adapter type follows
 * the fragment: a list adapter for a ListFragment, otherwise a grid adapter for a GridFragment.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.os.AsyncTask;
import android.support.v4.app.ListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.NotHiddenFileFilter;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;

public class SearchTask extends AsyncTask<ShowAppEnum, Void, List<FileItem>> {

    /**
     * Receives the results. It must be a ListFragment or a GridFragment, because onPostExecute
     * casts it to one or the other.
     */
    protected MyFragment listFragment;
    protected List<File> searchDirectories;
    protected boolean showHidden;
    protected ImageLoader imageLoader;
    protected FilenameFilter fileExtnFilter;
    protected int order;


    public SearchTask(MyFragment listFragment, List<File> searchDirectories,
                      ImageLoader imageLoader, boolean showHidden, FilenameFilter fileExtnFilter, int order) {

        this.listFragment = listFragment;
        this.searchDirectories = searchDirectories;
        this.showHidden = showHidden;
        this.imageLoader = imageLoader;
        this.fileExtnFilter = fileExtnFilter;
        this.order = order;

    }


    /**
     * The params are not read. Results are appended root by root, so with roots A and B every
     * match under A comes before any match under B.
     */
    @Override
    protected List<FileItem> doInBackground(ShowAppEnum... params) {

        List<FileItem> fileItems = new ArrayList<FileItem>();
        for (File searchDirectory : searchDirectories) {

            List<String> seachedFiles = search(fileExtnFilter, true, searchDirectory, showHidden);
            for (String filePath : seachedFiles) {

                fileItems.add(new FileItem(new File(filePath), false));
            }
        }


        return fileItems;
    }


    /**
     * Lists only the direct children of dir, skipping hidden ones unless showHidden is set. Each
     * child directory is searched through listFiles, then the child itself is added if its name
     * passes. A folder's deeper matches therefore come before the folder's own path.
     */
    protected ArrayList<String> search(FilenameFilter pattern, boolean subfolders, File dir, boolean showHidden) {
        ArrayList<String> matchedFiles = new ArrayList();

        dir.listFiles();
        //Option to show hidden files

        //Getting files with hidden files. i.e. starts with "."
        File[] files;

        if (showHidden) {
            files = dir.listFiles();
        } else {
            //Getting files without hidden files. i.e. not starts with "."
            files = dir.listFiles(NotHiddenFileFilter.NOT_HIDDEN);
        }
        // listFiles returns null when dir cannot be listed, which yields an empty result for that
        // root.
        if (files != null) {
            for (File file : files) {

                //Recursive option starts here
                if (file.isDirectory()) {
                    // A stack overflow from very deep nesting is caught for each child, so the
                    // remaining children are still searched; matches under that child are lost.
                    try {
                        matchedFiles.addAll(listFiles(file, subfolders, pattern));
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }

                //Pattern matching is on for file names
                if (pattern.accept(dir, file.getName())) {
                    matchedFiles.add(file.getAbsolutePath());
                }

            }
        }
        return matchedFiles;
    }


    /**
     * Works depth-first: each entry is added if its name passes, then its subtree is searched, so
     * a matching folder comes before its contents. No hidden-file filter applies at this depth.
     * Symbolic links are not followed, which keeps link cycles from recursing forever; if the link
     * check fails, the error is printed and that entry's subtree is skipped.
     */
    protected ArrayList<String> listFiles(File directory,
                                          boolean recurse, FilenameFilter filter) {

        ArrayList<String> files = new ArrayList();
        File[] entries = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (filter.accept(directory, entry.getName())) {
                    files.add(entry.getAbsolutePath());
                }
                try {
                    if (recurse && entry.isDirectory() && !FileUtils.isSymlink(entry)) {

                        files.addAll(listFiles(entry,
                                recurse, filter));

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return files;
    }


    @Override
    protected void onPostExecute(List<FileItem> fileItems) {


        // A cancelled task leaves the fragment's current adapter unchanged.
        if (!isCancelled()) {


            // Matched directories are dropped here, so only regular files reach the adapter.
            List<FileItem> onlyFiles = new ArrayList<FileItem>();
            for (FileItem fileItem : fileItems) {

                // Add only files.
                if (fileItem.isFile()) {

                    onlyFiles.add(fileItem);
                }
            }
            SearchBaseAdapter adapter;
            if (listFragment instanceof ListFragment) {
                adapter = new SearchAdaptor(listFragment.getActivity(), imageLoader, onlyFiles, order);
                ((ListFragment) listFragment).setListAdapter(adapter);
            } else {
                adapter = new SearchGridAdapter(listFragment.getActivity(), imageLoader, onlyFiles, order);
                ((GridFragment) listFragment).setGridAdapter(adapter);
            }

            adapter.notifyDataSetChanged();


        }


    }


}
