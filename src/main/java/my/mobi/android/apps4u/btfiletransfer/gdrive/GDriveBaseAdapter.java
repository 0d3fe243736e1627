/*
 * Backs a Drive file list with two lists. The master list holds every item; the worker list is
 * what getCount, getItem and selection read. Filtering rebuilds the worker list from a copy of the
 * master list. Sorting and reversing reorder only the worker list. Add and remove change both
 * lists and refresh the view. Checked state lives on the items themselves, and the chosen sort
 * order is recorded in the application object.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.CompositeFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.DirectoryFileComparator;
import my.mobi.android.apps4u.btfiletransfer.gdrive.comparator.NameFileComparator;
import my.mobi.android.apps4u.fileutils.FileTransferApp;

public class GDriveBaseAdapter extends ArrayAdapter<GDriveFileItem> {

    public static final String LASTMODIFIED_FORMAT = "MMM dd, yyyy hh:mm a";
    private Filter filter;

    /**
     * Items currently shown. A filter replaces this list, while sort and reverse reorder it.
     */
    protected List<GDriveFileItem> mWorkerList;
    /**
     * Every item regardless of filter. Filtering always starts from a copy of this list.
     */
    protected List<GDriveFileItem> mMasterList;
    /**
     * Guards the list copies inside performFiltering, which runs off the UI thread.
     */
    private final Object mLock = new Object();
    protected LayoutInflater mInflater;
    protected SimpleDateFormat simpleDateFormat;
    protected int imageWidth = 48;
    protected boolean isAllSelected = false;
    protected Activity activity;

    /**
     * Sorts fileList in place, so the caller's list is reordered too. Both lists are then filled
     * with the same items in that order.
     */
    public GDriveBaseAdapter(Activity viewFilesActivity, List<GDriveFileItem> fileList, int order) {
        super(viewFilesActivity, 0);

        this.mWorkerList = new ArrayList<GDriveFileItem>();
        this.mMasterList = new ArrayList<GDriveFileItem>();
        this.activity = viewFilesActivity;

        this.mInflater = LayoutInflater.from(viewFilesActivity);
        this.simpleDateFormat = new SimpleDateFormat(LASTMODIFIED_FORMAT);

        Collections.sort(fileList,
                new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR,
                        NameFileComparator.NAME_INSENSITIVE_COMPARATOR));

        for (GDriveFileItem file : fileList) {

            mWorkerList.add(file);
            mMasterList.add(file);
        }

        addAll(mWorkerList);
    }

    /**
     * Reverses only the shown list. The master list keeps its order, so a later filter or reload
     * undoes the reversal.
     */
    public void reverse() {
        Collections.reverse(mWorkerList);
        notifyDataSetChanged();
    }

    /**
     * Removes oldFile from both lists using equals, which compares ids. It then inserts newFile at
     * the same index in each list, and an index past either list's size throws. The view is not
     * notified here.
     */
    public void update(GDriveFileItem oldFile, GDriveFileItem newFile, int index) {

        this.mWorkerList.remove(oldFile);

        this.mWorkerList.add(index, newFile);

        this.mMasterList.remove(oldFile);
        this.mMasterList.add(index, newFile);

    }

    /**
     * New items go to the front of both lists. Any exception is printed rather than thrown.
     */
    @Override
    public void add(GDriveFileItem object) {

        try {
            this.mWorkerList.add(0, object);
            this.mMasterList.add(0, object);

            notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * List.remove drops only the first item whose id equals the argument's. The view is notified
     * even if a removal threw.
     */
    @Override
    public void remove(GDriveFileItem object) {
        try {
            this.mWorkerList.remove(object);
            this.mMasterList.remove(object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Restores the shown list from the master list. When the master list is empty, the shown list
     * is left unchanged. The view is not notified.
     */
    public void reloadToMasterList() {
        int masterListSize = this.mMasterList.size();

        if (masterListSize > 0) {
            mWorkerList.clear();
            for (GDriveFileItem file : mMasterList) {
                mWorkerList.add(file);
            }

        }
    }

    @Override
    public Filter getFilter() {

        if (filter == null) {

            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();

                    // Matching is case-insensitive and finds the text anywhere in the name, not
                    // only at the start. For example, "rep" matches "Q1 Report.pdf", and an empty
                    // constraint matches every item.
                    String prefixString = prefix.toString().toLowerCase();

                    if (mMasterList == null) {

                        synchronized (mLock) {
                            mMasterList = new ArrayList<GDriveFileItem>(mWorkerList);
                        }
                    }

                    ArrayList<GDriveFileItem> values;

                    // The loop below iterates this copy rather than the live master list.
                    synchronized (mLock) {
                        values = new ArrayList<GDriveFileItem>(mMasterList);
                    }

                    final int count = values.size();
                    final ArrayList<GDriveFileItem> newValues = new ArrayList<GDriveFileItem>();

                    for (int i = 0; i < count; i++) {
                        final GDriveFileItem item = values.get(i);
                        final String valueText = item.getName().toLowerCase();

                        if (valueText.contains(prefixString)) {
                            newValues.add(item);
                        }

                    }

                    results.values = newValues;
                    results.count = newValues.size();

                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the UI thread and swaps in the filter's new list as the shown list.
                    // Later add and remove calls act on that list and on the master list. When
                    // nothing matches, the view is invalidated instead of refreshed.
                    mWorkerList = (List<GDriveFileItem>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }

    /**
     * When useDefault is false, items are matched by their Drive id instead of by equals, and
     * each list loses the item with the same id as an entry of files, if it holds one.
     */
    public void remove(List<GDriveFileItem> files, boolean useDefault) {

        // An exception stops the remaining removals, but the view is still notified afterwards.
        try {
            if (useDefault) {

                for (GDriveFileItem file : files) {
                    this.mWorkerList.remove(file);
                    this.mMasterList.remove(file);
                }
            } else {

                for (GDriveFileItem file : files) {
                    // A linear search by id. computedFile is reset to null after each miss, so it
                    // is non-null only if a match broke the loop.
                    GDriveFileItem computedFile = null;
                    ListIterator<GDriveFileItem> iterator = mWorkerList.listIterator();
                    while (iterator.hasNext()) {
                        computedFile = iterator.next();
                        if (computedFile.getId().equals(file.getId())) {
                            break;
                        }
                        computedFile = null;
                    }

                    if (computedFile != null) {
                        this.mWorkerList.remove(computedFile);
                    }

                    // The master list is searched separately, because a filtered shown list may
                    // not hold the item.
                    ListIterator<GDriveFileItem> masterIterator = mMasterList.listIterator();
                    computedFile = null;
                    while (masterIterator.hasNext()) {
                        computedFile = masterIterator.next();
                        if (computedFile.getId().equals(file.getId())) {
                            break;
                        }
                        computedFile = null;
                    }

                    if (computedFile != null) {
                        this.mMasterList.remove(computedFile);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Marks only the shown items, so items hidden by a filter keep their state. The view is not
     * notified.
     */
    public void setSelectAll() {
        for (GDriveFileItem file : mWorkerList) {
            file.isChecked = true;
        }

        isAllSelected = true;
    }

    public void setSelectNone() {
        for (GDriveFileItem file : mWorkerList) {
            file.isChecked = false;
        }
        isAllSelected = false;
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    /**
     * Collects checked items from the shown list only, in shown order.
     */
    public List<GDriveFileItem> getSelectedFiles() {
        List<GDriveFileItem> selectedFiles = new ArrayList<GDriveFileItem>();
        for (GDriveFileItem file : mWorkerList) {
            if (file.isChecked) {
                selectedFiles.add(file);
            }
        }

        return selectedFiles;
    }

    @Override
    public int getCount() {
        return mWorkerList.size();
    }

    /**
     * Returns null instead of throwing for a position outside the shown list.
     */
    @Override
    public GDriveFileItem getItem(int position) {

        GDriveFileItem returnFile = null;
        try {
            returnFile = mWorkerList.get(position);
        } catch (Throwable e) {
        }
        return returnFile;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView fileName;
        public TextView fileSize;
        public TextView lastModified;
        public CheckBox checkBox;
    }

    /**
     * Returns the live shown list, not a copy, so changes through it alter what the adapter
     * displays.
     */
    public List<GDriveFileItem> getAllFiles() {
        return this.mWorkerList;
    }

    /**
     * Sorting runs on a new thread over a copy of the shown list; the sorted copy replaces the
     * shown items on the UI thread.
     */
    public void sort(final Comparator<GDriveFileItem> comparator, final int orderSelected) {
        // The copy is taken on the calling thread, so the background sort never touches the shown
        // list.
        final List<GDriveFileItem> sorted = new ArrayList<GDriveFileItem>(mWorkerList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Collections.sort(sorted, comparator);
                FileTransferApp fileTransferApp = (FileTransferApp) activity.getApplication();
                // The chosen order is stored in the application object before the UI update runs.
                fileTransferApp.setOrderSelected(orderSelected);
                GDriveBaseAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refills the current shown list in sorted order. The master list keeps
                        // its previous order.
                        mWorkerList.clear();
                        mWorkerList.addAll(sorted);
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
