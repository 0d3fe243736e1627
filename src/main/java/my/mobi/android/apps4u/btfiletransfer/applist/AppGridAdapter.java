/*
 * Backs a grid of installed apps with check boxes for picking which ones to send. The constructor
 * sorts the apps by display name and wraps each one once, sharing the same objects between a
 * master list and a worker list. Later views (downloaded, system, prefix-filtered) rebuild only
 * the worker list, and every count, item, view and selection read goes through it. Because the
 * objects are shared, a check mark survives switching views or filters.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.applist.AppIconLoader;
import my.mobi.android.apps4u.fileutils.applist.AppInfoObject;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;

public class AppGridAdapter extends ArrayAdapter<AppInfoObject> {

    protected final LayoutInflater mInflater;
    protected final Context mContext;
    protected boolean isAllSelected = false;
    private final Object mLock = new Object();
    protected List<AppInfoObject> mWorkerList = new ArrayList<AppInfoObject>();
    protected List<AppInfoObject> mMasterList = new ArrayList<AppInfoObject>();
    protected int imageWidth = 48;
    protected boolean showVersion = true;
    protected PackageManager mPkgManager;
    private AppIconLoader appIconLoader;

    /**
     * Sorts the caller's list in place by label, reversed when desc is true, so Alpha, Beta, Gamma
     * becomes Gamma, Beta, Alpha. addAll also fills the base adapter's own storage, but the
     * overridden getCount, getItem and getView read mWorkerList.
     */
    public AppGridAdapter(Context context, PackageManager pkgManager, List<ApplicationInfo> applications, ShowAppEnum showAppEnum, boolean desc, AppIconLoader appIconLoader) {
        super(context, 0);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mPkgManager = pkgManager;
        this.appIconLoader = appIconLoader;

        Collections.sort(applications, new ApplicationInfo.DisplayNameComparator(mPkgManager));

        if (desc) {
            Collections.reverse(applications);
        }

        for (ApplicationInfo application : applications) {
            AppInfoObject appInfoObject = new AppInfoObject(application, showAppEnum, mPkgManager);
            mWorkerList.add(appInfoObject);
            mMasterList.add(appInfoObject);
        }

        this.addAll(mWorkerList);
    }

    /**
     * Puts every master entry back into the worker list in master order. An empty master list
     * leaves the worker list as it was, and nothing here notifies the grid.
     */
    public void reloadToMasterList() {
        if (mMasterList.size() > 0) {
            mWorkerList.clear();
            for (AppInfoObject app : mMasterList) {
                this.mWorkerList.add(app);
            }
        }
    }

    /**
     * Keeps only the apps without the system flag. For example, a user-installed app with flags 0
     * passes, while a preinstalled one with FLAG_SYSTEM set is dropped.
     */
    public void showDownloaedApps() {
        if (mMasterList.size() > 0) {
            mWorkerList.clear();
            for (AppInfoObject app : mMasterList) {
                if (!isSystemPackage(app.mApplicationInfo)) {
                    this.mWorkerList.add(app);
                }
            }
        }
    }

    public void showSystemApps() {
        if (mMasterList.size() > 0) {
            mWorkerList.clear();
            for (AppInfoObject app : mMasterList) {
                if (isSystemPackage(app.mApplicationInfo)) {
                    this.mWorkerList.add(app);
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            // Runs off the UI thread, so the master list is copied under mLock before it is
            // scanned. The match is a case-insensitive prefix test on toString, the same text
            // getView shows: prefix "ca" keeps "Camera" and "Calendar" but not "Google Calendar".
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                String prefixString = prefix.toString().toLowerCase();

                // Synchronize when accessing List.
                if (mMasterList == null) {
                    synchronized (mLock) {
                        mMasterList = new ArrayList<AppInfoObject>(mWorkerList);
                    }
                }

                final ArrayList<AppInfoObject> values;
                synchronized (mLock) {
                    values = new ArrayList<AppInfoObject>(mMasterList);
                }

                int count = values.size();
                final ArrayList<AppInfoObject> newValues = new ArrayList<AppInfoObject>();

                for (int i = 0; i < count; i++) {
                    final AppInfoObject value = values.get(i);
                    final String valueText = value.toString().toLowerCase();

                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mWorkerList = (List<AppInfoObject>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Only ticks items in the current worker list, so apps hidden by a filter keep their state.
     * The isAllSelected flag is changed only here and in setSelectNone, never by single check box
     * taps.
     */
    public void setSelectAll() {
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

    /**
     * Reverses whatever order the worker list has, so it toggles between ascending and descending:
     * A, B, C becomes C, B, A, and a second call restores it.
     */
    public void sort() {
        Collections.reverse(mWorkerList);
        this.notifyDataSetChanged();
    }

    /**
     * Check is the app a system package
     */
    public boolean isSystemPackage(ApplicationInfo applicationInfo) {
        // Tests a single bit of flags, so other flag bits do not affect the result.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        } else
            return false;
    }

    /**
     * -- get the selected list --
     */
    public List<AppInfoObject> getSelectedApps() {
        // Scans only the worker list, so checked apps hidden by the active view or filter are not
        // returned.
        List<AppInfoObject> selectedApps = new ArrayList<AppInfoObject>();
        for (AppInfoObject appInfoObject : mWorkerList) {
            if (appInfoObject.isChecked) {
                selectedApps.add(appInfoObject);
            }
        }
        return selectedApps;
    }

    @Override
    public int getCount() {
        return this.mWorkerList.size();
    }

    @Override
    public void clear() {
        // Empties only the worker list; the master list stays intact, so reloadToMasterList can
        // restore it.
        if (mWorkerList != null)
            mWorkerList.clear();
    }

    @Override
    public AppInfoObject getItem(int position) {
        // A position outside the worker list is caught and logged, and null is returned instead of
        // an exception.
        AppInfoObject item = null;
        try {
            item = mWorkerList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it points to a different app after filtering or reversing.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_apps, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row layout is looked up on each call because the holder does not cache it.
        final LinearLayout itemRowLayout = (LinearLayout) convertView.findViewById(R.id.item_row_layout);

        try {
            final AppInfoObject appInfoObject = mWorkerList.get(position);
            if (appInfoObject == null || appInfoObject.mApplicationInfo == null) {
                return convertView;
            }

            // The listener is replaced before setChecked runs. Otherwise the recycled view's old
            // listener would fire and change the check state of the app it showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    if (isChecked) {
                        appInfoObject.isChecked = true;
                        itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
                    } else {
                        itemRowLayout.setBackgroundResource(0);
                        appInfoObject.isChecked = false;
                    }
                }
            });

            // Rebuilds the background and check box from the model, because a recycled view still
            // shows the previous app's state.
            if (appInfoObject.isChecked) {
                itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
                holder.checkBox.setChecked(true);
            } else {
                itemRowLayout.setBackgroundResource(0);
                holder.checkBox.setChecked(false);
            }

            // A placeholder icon is shown first, so a recycled cell does not briefly show another
            // app's icon while the real one loads.
            try {
                // -- first default icon --
                holder.icon
                        .setImageBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.apk));
                holder.appName.setText(appInfoObject.toString());

                // The tag records which package this possibly recycled ImageView now belongs to,
                // before the loader is handed the view.
                holder.icon.setTag(appInfoObject.mApplicationInfo.packageName);

                // -- load real icon from package manager--
                appIconLoader.displayImage(appInfoObject, holder.icon,
                        imageWidth);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the child lookups in the cell's tag, so recycled cells skip findViewById for these
     * three views.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView appName;
        ImageView icon;
    }

}
