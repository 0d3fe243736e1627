/*
 * Backs a list of Dropbox entries with two lists: a master list of every entry and a worker list,
 * which is what the adapter counts and shows. The constructor sorts the given items in place by an
 * order code and copies them into both lists; add, remove and update change both lists, while
 * filtering, reverse and sort replace or reorder only the worker list. Selection lives in each
 * item's isChecked flag, and the select-all methods and getSelectedFiles read and write the worker
 * list only.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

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

import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.CompositeFileComparator;
import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.DirectoryFileComparator;
import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.ExtensionFileComparator;
import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.LastModifiedFileComparator;
import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.NameFileComparator;
import my.mobi.android.apps4u.btfiletransfer.dropbox.comparator.SizeFileComparator;
import my.mobi.android.apps4u.fileutils.FileTransferApp;

public class DropboxBaseAdapter extends ArrayAdapter<DropboxFileItem> {
	/**
	 * The pattern uses a 12-hour clock with an AM/PM marker.
	 */
	public static final String LASTMODIFIED_FORMAT = "MMM dd, yyyy hh:mm a";

	/** List of files to be displayed. */
	protected List<DropboxFileItem> mWorkerList;
	protected Activity activity;

	protected boolean isAllSelected = false;

	/** Width of the View for the image (icon) displayed. */
	protected int imageWidth = 48;

	protected LayoutInflater mInflater;
	protected SimpleDateFormat simpleDateFormat;

	// Filter stuff
	protected List<DropboxFileItem> mMasterList;

	private Filter filter;
	/**
	 * Guards the copies of the master list taken by the filter, whose performFiltering runs on a
	 * worker thread.
	 */
	private final Object mLock = new Object();

	/**
	 * Sorts the given items by the given order and fills the worker and
	 * master lists with them.
	 * 
	 * @param items
	 *            - the list of items to be displayed
	 */
	public DropboxBaseAdapter(Activity activity, List<DropboxFileItem> items,
			int order) {
		super(activity, 0);
		this.activity = activity;
		mWorkerList = new ArrayList<DropboxFileItem>();
		mMasterList = new ArrayList<DropboxFileItem>();
		mInflater = LayoutInflater.from(activity);
		simpleDateFormat = new SimpleDateFormat(LASTMODIFIED_FORMAT);
		// Order codes: 0 puts directories first, then sorts by name ignoring case; 1 sorts by
		// size, 2 by extension, 3 by last modified. Any other value keeps the caller's order, and
		// the sort changes the caller's list itself.
		switch (order) {
		case 0: // by name, directories first
			Collections.sort(items, new CompositeFileComparator(
					DirectoryFileComparator.DIRECTORY_COMPARATOR,
					NameFileComparator.NAME_INSENSITIVE_COMPARATOR));
			break;
		case 1: // by size
			Collections.sort(items, SizeFileComparator.SIZE_COMPARATOR);
			break;
		case 2: // by extension
			Collections.sort(items,
					ExtensionFileComparator.EXTENSION_COMPARATOR);
			break;
		case 3: // by last modified
			Collections.sort(items,
                    LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            break;
		}
		for (DropboxFileItem item : items) {
			mWorkerList.add(item);
			mMasterList.add(item);
		}

		// The superclass receives the same items, but getCount and getItem read mWorkerList, so
		// the worker list drives the view.
		addAll(mWorkerList);
	}

	/**
	 * Only the worker list is reversed; the master list keeps its order, so reloadToMasterList or
	 * a filter brings back the unreversed order.
	 */
	public void reverse() {
		Collections.reverse(mWorkerList);
		DropboxBaseAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Puts keepFile at position in both lists in place of newFile, so position must be valid in
	 * each; if newFile is absent, keepFile is inserted without removing anything, and no change
	 * notification is sent.
	 */
	public void update(DropboxFileItem newFile, DropboxFileItem keepFile,
			int position) {
		mWorkerList.remove(newFile);
		mWorkerList.add(position, keepFile);
		mMasterList.remove(newFile);
		mMasterList.add(position, keepFile);
	}

	@Override
	public void add(DropboxFileItem object) {
		try {
			// New items go to the front of both lists, not the end.
			mWorkerList.add(0, object);
			mMasterList.add(0, object);
			DropboxBaseAdapter.this.notifyDataSetChanged();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void remove(DropboxFileItem fFile) {
		try {
			mWorkerList.remove(fFile);
			mMasterList.remove(fFile);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		DropboxBaseAdapter.this.notifyDataSetChanged();
	}

	// Reset the worker list to master list
	public void reloadToMasterList() {
		// An empty master list leaves the worker list unchanged, and this method sends no change
		// notification in either case.
		int size = mMasterList.size();
		if (size > 0) {
			mWorkerList.clear();
			for (DropboxFileItem item : mMasterList) {
				mWorkerList.add(item);
			}
		}
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Despite the name, matching is a case-insensitive substring test, not a
					// prefix test: "ort" matches "Report.pdf".
					String prefix = constraint.toString().toLowerCase();

					if (mMasterList == null) {
						synchronized (mLock) {
							mMasterList = new ArrayList<DropboxFileItem>(
									mWorkerList);
						}
					}

					ArrayList<DropboxFileItem> values;

					// Each filter pass starts from a snapshot of the master list, so entries
					// hidden by an earlier filter can show again.
					synchronized (mLock) {
						values = new ArrayList<DropboxFileItem>(mMasterList);
					}

					int count = values.size();
					ArrayList<DropboxFileItem> newValues = new ArrayList<DropboxFileItem>();

					for (int i = 0; i < count; i++) {
						DropboxFileItem value = values.get(i);
						String valueText = value.getName().toLowerCase();
						if (valueText.contains(prefix)) {
							newValues.add(value);
						}
					}

					results.values = newValues;
					results.count = newValues.size();

					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// The worker list is replaced by the filtered list; zero matches invalidates
					// the data instead of only signalling a change.
					mWorkerList = (List<DropboxFileItem>) results.values;
					if (results.count > 0) {
						DropboxBaseAdapter.this.notifyDataSetChanged();
					} else {
						DropboxBaseAdapter.this.notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;

	}

	// Remove multiple files from the list
	public void remove(List<DropboxFileItem> fileFileList, boolean matchWholeItem) {
		try {
			// With matchWholeItem, items are removed by equals; otherwise each list is scanned and
			// the first entry whose absolute path matches ignoring case is removed.
			if (matchWholeItem) {
				for (DropboxFileItem item : fileFileList) {
					mWorkerList.remove(item);
					mMasterList.remove(item);
				}
			} else {
				for (DropboxFileItem itemToRemove : fileFileList) {
					ListIterator<DropboxFileItem> itr = mWorkerList
							.listIterator();
					DropboxFileItem fi = null;
					while (itr.hasNext()) {
						fi = itr.next();
						if (fi.getAbsolutePath().equalsIgnoreCase(
								itemToRemove.getAbsolutePath()))
							break;
					}

					if (fi != null)
						mWorkerList.remove(fi);

					itr = mMasterList.listIterator();

					fi = null;
					while (itr.hasNext()) {
						fi = itr.next();
						if (fi.getAbsolutePath().equalsIgnoreCase(
								itemToRemove.getAbsolutePath()))
							break;
					}

					if (fi != null)
						mMasterList.remove(fi);
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		DropboxBaseAdapter.this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView fileName;
		public TextView fileSize;
		public TextView lastModified;
		public ImageView icon;
		public CheckBox checkBox;
	}

	/**
	 * Only the worker list's items are flagged, so entries hidden by a filter keep their state;
	 * isAllSelected records which of the two methods ran last.
	 */
	public void setSelectAll() {
		for (DropboxFileItem fi : mWorkerList) {
			fi.isChecked = true;
		}
		isAllSelected = true;
	}

	public void setSelectNone() {
		for (DropboxFileItem fi : mWorkerList) {
			fi.isChecked = false;
		}
		isAllSelected = false;
	}

	public boolean isAllSelected() {
		return isAllSelected;
	}

	/**
	 * The result follows worker-list order, so after reverse() the selected items come back
	 * reversed.
	 */
	public List<DropboxFileItem> getSelectedFiles() {
		List<DropboxFileItem> list = new ArrayList<DropboxFileItem>();
		for (DropboxFileItem item : mWorkerList) {
			if (item.isChecked)
				list.add(item);
		}
		return list;
	}

	@Override
	public int getCount() {
		return mWorkerList.size();
	}

	@Override
	public DropboxFileItem getItem(int position) {
		DropboxFileItem item = null;
		try {
			item = mWorkerList.get(position);
		} catch (Throwable t) {
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is reordered or filtered.
		return position;
	}

	/**
	 * This is the live worker list, not a copy, so changes made through it alter what the adapter
	 * shows.
	 */
	public List<DropboxFileItem> getAllFiles() {
		return mWorkerList;
	}

	public void sort(final Comparator<DropboxFileItem> comparator,
			final int orderSelected) {
		// Sorts a copy on a background thread; the shown list is replaced by it on the UI thread.
		final List<DropboxFileItem> sorted = new ArrayList<DropboxFileItem>(mWorkerList);
		Thread sorter = new Thread(new Runnable() {
			@Override
			public void run() {
				Collections.sort(sorted, comparator);
				// The chosen order is stored on the application object from the background thread,
				// before the UI update runs.
				FileTransferApp fta = (FileTransferApp) activity
						.getApplication();
				fta.setOrderSelected(orderSelected);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The worker list is cleared and refilled in place, so a reference from
						// getAllFiles sees the new order; the master list is not sorted.
						mWorkerList.clear();
						mWorkerList.addAll(sorted);
						DropboxBaseAdapter.this.notifyDataSetChanged();
					}
				});
			}
		});
		sorter.start();
	}
}
