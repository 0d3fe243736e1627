/*
 * Caches the name, version, type, icon and checkbox views of one app row.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView appName;
	TextView appVersion;
	TextView appType;
	ImageView icon;
	CheckBox checkBox;

}
