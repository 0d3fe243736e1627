/*
 * Adapts a list of installed applications to a checkable list view, with a row per app showing its
 * icon, name, version and whether it is a system or downloaded app. The constructor wraps each
 * ApplicationInfo in an AppInfoObject and puts the same objects in both a master list and a
 * working list. The show and reload methods and the text filter rebuild the working list from the
 * master list. Everything the view reads (count, items, rows, selection) comes from the working
 * list only.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.applist.AppIconLoader;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class AppListAdaptor extends ArrayAdapter<AppInfoObject> {

	protected final LayoutInflater mInflater;

	protected final Context mContext;

	protected PackageManager mPkgManager;

	protected boolean isAllSelected = false;

	/**
	 * Guards the copies of mMasterList taken in performFiltering, which runs off the UI thread.
	 */
	private final Object mLock = new Object();

	/**
	 * Represents the current working data.
	 */
	protected List<AppInfoObject> mWorkerList = new ArrayList<AppInfoObject>();

	/**
	 * Represents the master copy.
	 */
	protected List<AppInfoObject> mMasterList = new ArrayList<AppInfoObject>();

	/**
	 * Passed to the icon loader as the size for each row's icon.
	 */
	protected int imageWidth = 48;

	protected boolean showVersion = true;

	private AppIconLoader appIconLoader;

	public AppListAdaptor(final Context context,
			final PackageManager pkgManager,
			List<ApplicationInfo> appList, ShowAppEnum showAppEnum,
			boolean reverse,AppIconLoader appIconLoader) {
		// Resource id 0 because getView inflates R.layout.list_apps itself.
		super(context, 0);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPkgManager = pkgManager;
		this.appIconLoader=appIconLoader;
		// Sorts the caller's list in place by display name, so the caller's list order changes
		// too.
		Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(
				mPkgManager));
		if (reverse)
			Collections.reverse(appList);
		for (ApplicationInfo app : appList) {
			AppInfoObject infoObject = new AppInfoObject(app, showAppEnum,
					mPkgManager);
			mWorkerList.add(infoObject);
			mMasterList.add(infoObject);
		}
		// getCount, getItem and getView are overridden to read mWorkerList, so later changes to
		// what is shown go through mWorkerList.
		addAll(mWorkerList);
	}

	public void reloadToMasterList() {
		int length = mMasterList.size();
		// With an empty master list the working list is left as it is. None of the three rebuild
		// methods notifies the view, so the change appears only after a notify call.
		if (length > 0) {
			mWorkerList.clear();
			for (AppInfoObject appInfoObject : mMasterList) {
				mWorkerList.add(appInfoObject);
			}
		}
	}

	public void showDownloaedApps() {
		int length = mMasterList.size();
		if (length > 0) {
			mWorkerList.clear();
			for (AppInfoObject appInfoObject : mMasterList) {
				// Keeps only apps without the FLAG_SYSTEM bit. The result replaces any earlier
				// filter or system-only view.
				if (!isSystemPackage(appInfoObject.mApplicationInfo)) {
					mWorkerList.add(appInfoObject);
				}
			}
		}
	}

	public void showSystemApps() {
		int length = mMasterList.size();
		if (length > 0) {
			mWorkerList.clear();
			for (AppInfoObject appInfoObject : mMasterList) {
				if (isSystemPackage(appInfoObject.mApplicationInfo)) {
					mWorkerList.add(appInfoObject);
				}
			}
		}
	}

	@Override
	public Filter getFilter() {
		Filter resultFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				// Initiate our results object.
				FilterResults results = new FilterResults();

				// prefix must be non-null because toString is called on it.
				String prefixString = prefix.toString().toLowerCase();
				if (mMasterList == null) {
					synchronized (mLock) {
						mMasterList = new ArrayList<AppInfoObject>(mWorkerList);
					}
				}
				ArrayList<AppInfoObject> values;
				synchronized (mLock) {
					// Filtering always starts from a snapshot of the full master list. It does not
					// start from the current system or downloaded subset, so a text filter undoes
					// that selection.
					values = new ArrayList<AppInfoObject>(mMasterList);
				}
				final int count = values.size();
				final ArrayList<AppInfoObject> newValues = new ArrayList<AppInfoObject>();

				for (int i = 0; i < count; i++) {
					final AppInfoObject value = values.get(i);
					final String valueText = value.toString().toLowerCase();

					// Match against the whole value
					if (valueText.startsWith(prefixString)) {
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
				// Runs on the UI thread and swaps in the new list instead of editing the old one.
				// An empty result invalidates the view.
				mWorkerList = (List<AppInfoObject>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return resultFilter;
	}

	public void setSelectAll() {
		// Only items in the working list are marked. Items hidden by a filter keep their state.
		// Nothing here refreshes the view.
		for (AppInfoObject appInfoObject : mWorkerList) {
			appInfoObject.isChecked = true;
		}
		isAllSelected = true;
	}

	public void setSelectNone() {
		for (AppInfoObject appInfoObject : mWorkerList) {
			appInfoObject.isChecked = false;
		}
		isAllSelected = false;
	}

	public boolean isAllSelected() {
		return isAllSelected;
	}

	public void sort() {
		// Only reverses the current order of the working list. Applying it twice restores the
		// original order.
		Collections.reverse(mWorkerList);
		notifyDataSetChanged();
	}

	public boolean isSystemPackage(ApplicationInfo pkgInfo) {
		// True when the FLAG_SYSTEM bit is set in the app's flags.
		return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

	public List<AppInfoObject> getSelectedApps() {
		List<AppInfoObject> selectedApps = new ArrayList<AppInfoObject>();
		// Items that are checked but hidden by the current filter or view are not returned.
		for (AppInfoObject appInfoObject : mWorkerList) {
			if (appInfoObject.isChecked)
				selectedApps.add(appInfoObject);
		}
		return selectedApps;
	}

	@Override
	public int getCount() {
		return mWorkerList.size();
	}

	@Override
	public void clear() {
		// Empties only the working list. The master list is kept, so reloadToMasterList can
		// restore every item.
		if (mWorkerList != null)
			mWorkerList.clear();
	}

	@Override
	public AppInfoObject getItem(int position) {
		AppInfoObject appInfoObject = null;
		try {
			// For an out-of-range position, this prints the stack trace and returns null instead
			// of throwing.
			appInfoObject = mWorkerList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfoObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in. Recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_apps, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.appName = (TextView) convertView.findViewById(R.id.appname);
			holder.appType = (TextView) convertView.findViewById(R.id.apptype);
			holder.appVersion = (TextView) convertView
					.findViewById(R.id.appversion);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RelativeLayout itemRowLayout = (RelativeLayout) convertView
				.findViewById(R.id.item_row_layout);
		try {
			final AppInfoObject appInfoObject = mWorkerList
					.get(position);
			if (appInfoObject != null && appInfoObject.mApplicationInfo != null) {
				// The listener is replaced before setChecked is called below. Otherwise a recycled
				// row's old listener would write the checked state into the AppInfoObject of the
				// row it showed before.
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton arg0, boolean isChecked) {
								if (isChecked) {
									appInfoObject.isChecked = true;
									itemRowLayout
											.setBackgroundResource(R.color.color_list_item_selected);
								} else {
									itemRowLayout
											.setBackgroundResource(0);
									appInfoObject.isChecked = false;
								}
							}
						});

				if (appInfoObject.isChecked) {
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout
							.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}

				try {
					// The generic apk bitmap is shown first and stays if the icon loader does not
					// replace it.
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.apk));
					if (showVersion) {
						// If the package lookup throws, the inner catch skips the rest of this
						// block, so that row's name, type and icon are not updated.
						PackageInfo packageInfo = mPkgManager.getPackageInfo(
								appInfoObject.mApplicationInfo.packageName,
								PackageManager.GET_ACTIVITIES);
						holder.appVersion.setText(packageInfo.versionName);
					}
					holder.appName.setText(appInfoObject.toString());
					if (isSystemPackage(appInfoObject.mApplicationInfo)) {
						holder.appType.setText("System");
					} else {
						holder.appType.setText("Downloaded");
					}
					// Records which package this recycled ImageView now belongs to, before the
					// loader is asked for its icon.
					holder.icon.setTag(appInfoObject.mApplicationInfo.packageName);
					appIconLoader.displayImage(appInfoObject, holder.icon, imageWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
