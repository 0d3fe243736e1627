/*
 * Backs a list of file items with two lists. mMasterList holds every item and mWorkerList holds
 * what is shown, so a name filter can narrow the view and reloadToMasterList can restore it. The
 * constructor sorts the input by an order code and copies it into both lists. add, remove and
 * update change both lists, while reverse, sort and the selection methods act on the shown list
 * only. getCount and getItem read mWorkerList rather than the ArrayAdapter's own storage.
 */
package my.mobi.android.apps4u.fileutils.search;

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

import my.mobi.android.apps4u.fileutils.FileTransferApp;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.Utils;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

public abstract class SearchBaseAdapter extends ArrayAdapter<FileItem> {

	private Filter filter;
	/**
	 * Guards only the list copies taken in performFiltering, which runs on a worker thread; the
	 * other methods change the lists without it.
	 */
	private final Object mLock = new Object();
	protected boolean isAllSelected = false;
	protected Activity activity;
	protected List<FileItem> mWorkerList = new ArrayList<FileItem>();
	protected List<FileItem> mMasterList = new ArrayList<FileItem>();

	protected LayoutInflater mInflater;
	protected ImageLoader mImageLoader;
	public static final String LASTMODIFIED_FORMAT = "MMM dd, yyyy hh:mm a";
	protected SimpleDateFormat simpleDateFormat;

	protected int imageWidth = 48;

	public static class ViewHolder {
		public CheckBox checkBox;
		public ImageView icon;
		public TextView fileName;
		public TextView fileSize;
		public TextView lastModified;
	}

	public SearchBaseAdapter(Activity activity, ImageLoader imageLoader,
			List<FileItem> files, int order) {
		super(activity, 0);
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = imageLoader;
		simpleDateFormat = new SimpleDateFormat(LASTMODIFIED_FORMAT);
		// Order codes are: 0 directories first, then name ignoring case; 1 size; 2 extension; 3
		// last modified. Any other value keeps the caller's order. The caller's list is sorted in
		// place.
		switch (order) {
			case 0:
				Collections.sort(files,
						new CompositeFileComparator(
								DirectoryFileComparator.DIRECTORY_COMPARATOR,
								NameFileComparator.NAME_INSENSITIVE_COMPARATOR));
				break;
			case 1:
				Collections.sort(files,
						SizeFileComparator.SIZE_COMPARATOR);
				break;
			case 2:
				Collections.sort(files,
						ExtensionFileComparator.EXTENSION_COMPARATOR);
				break;
			case 3:
				Collections.sort(files,
						LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);				
				break;
		}
		// Both lists hold the same item objects, so a checked flag set through one list shows in
		// the other.
		for (FileItem fileItem : files) {
			mWorkerList.add(fileItem);
			mMasterList.add(fileItem);
		}
		// Fills the ArrayAdapter's internal storage once; later changes to the two lists do not
		// reach it.
		addAll(mWorkerList);
	}
	
	public void reverse(){
		// The master list keeps its order, so a later reloadToMasterList undoes the reversal.
		Collections.reverse(mWorkerList);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first equal item from each list, then inserts at position in each. Position must
	 * fit both lists after removal, or add throws IndexOutOfBoundsException. Nothing is notified
	 * here.
	 */
	public void update(FileItem oldFileItem, FileItem newFileItem, int position){
        mWorkerList.remove(oldFileItem);
        mWorkerList.add(position, newFileItem);
        mMasterList.remove(oldFileItem);
        mMasterList.add(position, newFileItem);
	}
	
	/**
	 * Reads the shown list, so a filter limits which images are returned.
	 */
	public List<FileItem> getImages(){
        List<FileItem> images = new ArrayList<FileItem>();
        List<FileItem> files = getAllFiles();
        for(FileItem fileItem : files){
        	if(Utils.isImage(fileItem.getName())){
        		images.add(fileItem);
        	}
        }
        return images;
	}

	public void add(FileItem fileItem) {
		try {
			// New items go to the top of both lists. A failure is printed and not rethrown.
			mWorkerList.add(0, fileItem);
			mMasterList.add(0, fileItem);
			notifyDataSetChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void remove(FileItem fileItem) {
		try {
			mWorkerList.remove(fileItem);
			mMasterList.remove(fileItem);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void reloadToMasterList() {
		// An empty master list leaves the shown list untouched. No change is notified, so the
		// caller must refresh the view.
		int masterListSize = mMasterList.size();
		if (masterListSize > 0) {
			mWorkerList.clear();
			for (FileItem fileItem : mMasterList) {
				mWorkerList.add(fileItem);
			}
		}
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Swaps in the filter's own new list, so from here the shown list is a
					// separate object from the master list. Zero matches invalidates the view
					// instead of refreshing it.
					mWorkerList = (List<FileItem>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}

				}

				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					FilterResults results = new FilterResults();
					// The match is a case-insensitive substring test on getName(): "doc" matches
					// "MyDocs.txt".
					String prefixString = prefix.toString().toLowerCase();

					if (mMasterList == null) {
						synchronized (mLock) {
							mMasterList = new ArrayList<FileItem>(mWorkerList);
						}
					}
					ArrayList<FileItem> values;
					synchronized (mLock) {
						// Filtering works on a snapshot, so items added while it runs are not in
						// this result.
						values = new ArrayList<FileItem>(mMasterList);
					}
					final int count = values.size();
					final ArrayList<FileItem> newValues = new ArrayList<FileItem>();

					for (int i = 0; i < count; i++) {
						final FileItem value = values.get(i);
						final String valueText = value.getName().toLowerCase();

						if (valueText.contains(prefixString)) {
							newValues.add(value);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
					return results;
				}
			};
		}
		return filter;
	}

	/**
	 * If removal throws partway, the remaining items stay, but the view is still refreshed.
	 */
	public void remove(List<FileItem> fileItems) {
		try {
			for(FileItem fileItem : fileItems){
				mWorkerList.remove(fileItem);
				mMasterList.remove(fileItem);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}		
		notifyDataSetChanged();
	}
	
    public void sort(final Comparator<FileItem> comparator, final int orderSelected) {
        // A copy is sorted off the UI thread. The shown list takes it back on the UI thread.
        final List<FileItem> sorted = new ArrayList<FileItem>(mWorkerList);
        new Thread(new Runnable() {

            public void run() {
                Collections.sort(sorted, comparator);
                // The chosen order code is saved in the application object from the background
                // thread.
                FileTransferApp fileTransferApp = (FileTransferApp) activity.getApplication();
                fileTransferApp.setOrderSelected(orderSelected);
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        // Replaces the shown contents wholesale; changes made to mWorkerList after
                        // the copy was taken are lost.
                        mWorkerList.clear();
                        mWorkerList.addAll(sorted);
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
	
	/**
	 * Items hidden by the current filter keep their old checked state.
	 */
	public void setSelectAll(){
		for (FileItem fileItem : mWorkerList) {
			fileItem.isChecked = true;
		}
		isAllSelected = true;
	}
	
	public void setSelectNone(){
		for (FileItem fileItem : mWorkerList) {
			fileItem.isChecked = false;
		}
		isAllSelected = false;
	}

	public boolean isAllSelected() {
		return isAllSelected;
	}
	
	/**
	 * Only shown items count, so checked items hidden by a filter are left out.
	 */
	public List<FileItem> getSelectedFiles() {
		List<FileItem> fileItems = new ArrayList<FileItem>();
		for (FileItem fileItem : mWorkerList) {
			if (fileItem.isChecked) {
				fileItems.add(fileItem);
			}
		}
		return fileItems;
	}

	public int getCount() {
		return mWorkerList.size();
	}

	public FileItem getItem(int position) {
		FileItem item = null;
		try {
			// An out-of-range position returns null instead of throwing.
			item = mWorkerList.get(position);
		} catch (Throwable e) {
		}
		return item;
	}	
	
	public long getItemId(int position) {
		// The id is the position, so an item's id changes after sort, reverse or filtering.
		return position;
	}

	public List<FileItem> getAllFiles() {
		return mWorkerList;
	}

}
