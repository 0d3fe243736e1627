/*
 * Builds a map from permission-group label to group description in the constructor, then serves
 * the map's entries as list rows. Each requested permission is resolved to its group. Groups found
 * in the static table get a short label, and all other groups keep their full name. Because the
 * map is keyed by group, several permissions in one group collapse into a single row. Row order
 * follows HashMap iteration order. The entries are copied into an array again on every getItem and
 * getView call, and this order stays stable because the map is only changed in the constructor.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import my.mobi.android.apps4u.btfiletransfer.R;

class PermissionsAdaptor extends BaseAdapter {

	private LayoutInflater mInflater;
	private PackageManager mPkgManager;
	private Context mContext;
	/**
	 * Maps a row label to its group description, with one entry for each distinct group.
	 */
	private Map<String, String> mPermissions = new HashMap<String, String>();
	/**
	 * Maps platform group names to the labels shown in place of the raw names.
	 */
	private static final Map<String, String> permissionGroupMap = new HashMap<String, String>();

	static {
		permissionGroupMap.put("android.permission-group.ACCOUNTS", "ACCOUNTS");
		permissionGroupMap.put("android.permission-group.COST_MONEY",
				"COST MONEY");
		permissionGroupMap.put("android.permission-group.DEVELOPMENT_TOOLS",
				"DEVELOPMENT TOOLS");
		permissionGroupMap.put("android.permission-group.HARDWARE_CONTROLS",
				"HARDWARE CONTROLS");
		permissionGroupMap.put("android.permission-group.LOCATION", "LOCATION");
		permissionGroupMap.put("android.permission-group.MESSAGES", "MESSAGES");
		permissionGroupMap.put("android.permission-group.NETWORK", "NETWORK");
		permissionGroupMap.put("android.permission-group.PERSONAL_INFO",
				"PERSONAL INFO");
		permissionGroupMap
				.put("android.permission-group.PHONE_CALLS", "PHONE_CALLS");
		permissionGroupMap.put("android.permission-group.STORAGE", "STORAGE");
		permissionGroupMap.put("android.permission-group.SYSTEM_TOOLS",
				"SYSTEM TOOLS");
	}

	public PermissionsAdaptor(Context context, PackageManager pkgmanager,
			String packageName) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPkgManager = pkgmanager;
		PackageInfo packageInfo = null;
		// If the package lookup fails, for example because the package is not installed, the error
		// is logged and the adaptor stays empty, so getCount() returns 0.
		try {
			packageInfo = mPkgManager.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null
					&& requestedPermissions.length > 0) {
				for (String permission : requestedPermissions) {
					try {
						// A permission without a group is skipped, and so is one whose lookup
						// throws NameNotFoundException. The loop then continues with the next
						// permission.
						PermissionInfo permissionInfo = mPkgManager
								.getPermissionInfo(permission,
										PackageManager.GET_META_DATA);
						if (permissionInfo != null
								&& permissionInfo.group != null) {
							PermissionGroupInfo permissionGroupInfo = mPkgManager
									.getPermissionGroupInfo(
											permissionInfo.group,
											PackageManager.GET_META_DATA);
							if (permissionGroupInfo != null) {
								if (permissionGroupMap
										.containsKey(permissionGroupInfo.name)) {
									mPermissions
											.put(permissionGroupMap
													.get(permissionGroupInfo.name),
													Objects.toString(permissionGroupInfo
															.loadDescription(
																	mPkgManager), ""));
								} else {
									// For example, "android.permission-group.CAMERA" is not in the
									// table, so the full name becomes the row label.
									mPermissions.put(
											permissionGroupInfo.name,
											Objects.toString(permissionGroupInfo
													.loadDescription(
															mPkgManager), ""));
								}
							}
						}

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public int getCount() {
		return mPermissions.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position is caught and logged, and the method returns null instead of
		// throwing.
		Object ret = null;
		try {
			Set<Map.Entry<String, String>> entrySet = mPermissions.entrySet();
			@SuppressWarnings("unchecked")
			Map.Entry<String, String>[] entries = new Map.Entry[entrySet.size()];
			entries = entrySet.toArray(entries);
			ret = Arrays.asList(entries).get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.permission_item, null);

			holder = new ViewHolder();
			holder.permissionGroup = (TextView) convertView
					.findViewById(R.id.permission_group);
			holder.permissionDesc = (TextView) convertView
					.findViewById(R.id.permission_group_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Set<Map.Entry<String, String>> entrySet = mPermissions.entrySet();
		@SuppressWarnings("unchecked")
		Map.Entry<String, String>[] entries = new Map.Entry[entrySet.size()];
		entries = entrySet.toArray(entries);
		// Unlike getItem, this does not catch an out-of-range position. The ListView only asks for
		// positions below getCount().
		Map.Entry<String, String> permission = Arrays.asList(entries).get(
				position);

		holder.permissionGroup.setText(permission.getKey());
		holder.permissionDesc.setText(permission.getValue());
		return convertView;
	}

	/**
	 * Caches the two TextViews of a row, so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView permissionGroup;
		TextView permissionDesc;

	}
}
