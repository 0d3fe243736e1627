/*
 * Wraps an ApplicationInfo together with the list filter it was loaded under, plus checked and
 * visible flags used by the list UI. toString gives the app's label through the stored package
 * manager.
 */
package my.mobi.android.apps4u.fileutils.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoObject {
	public boolean isChecked = false;
	public boolean isVisible = true;
	public final ApplicationInfo mApplicationInfo;
	public final ShowAppEnum mShowAppEnum;
	private PackageManager packageManager;

	/**
	 * Tests the FLAG_SYSTEM bit of the given info, not of the wrapped mApplicationInfo.
	 */
	public boolean isSystemPackage(ApplicationInfo pkgInfo) {
		return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

	public AppInfoObject(ApplicationInfo mAppInfo, ShowAppEnum showApps, PackageManager pm) {
		this.mApplicationInfo = mAppInfo;
		this.mShowAppEnum = showApps;
		this.packageManager = pm;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. Because both
		// flags take part in hash and equality, toggling either makes the object stop matching its
		// earlier state.
		result = prime * result + (isChecked ? 1231 : 1237);
		result = prime * result + (isVisible ? 1231 : 1237);
		result = prime * result
				+ ((mApplicationInfo == null) ? 0 : mApplicationInfo.hashCode());
		result = prime
				* result
				+ ((mShowAppEnum != null) ? mShowAppEnum.hashCode()
						: 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppInfoObject other = (AppInfoObject) obj;
		if (isChecked != other.isChecked)
			return false;
		if (isVisible != other.isVisible)
			return false;
		if (mApplicationInfo == null) {
			if (other.mApplicationInfo != null)
				return false;
		} else if (!mApplicationInfo.equals(other.mApplicationInfo))
			return false;
		// Enum constants are singletons, so comparing by identity is enough.
		if (mShowAppEnum != other.mShowAppEnum)
			return false;
		return true;
	}

	@Override
	public String toString() {		
		// Loads the label on every call, so packageManager must be set.
		return mApplicationInfo.loadLabel(packageManager).toString();
	}
}
