/*
 * Outcome codes of the app backup task. Each carries the message that AppsBackUpTask shows to the
 * user in a toast.
 */
package my.mobi.android.apps4u.fileutils.applist;

enum AppsBackUpErrCodes {
	PERM_DENIED("BackUp Directory Exists but No write permission in the SD Card"), 
	BACUP_DIR_NOT_CREATED("Unable to Create Apps Backup Directory(apps_backup)"), 
	COPY_FAILED("Unable to Copy Applications to apps_backup floder"), 
	SUCCESSFUL(
			"Applications Backed Up in apps_backup floder");

	final String mMessage;

	private AppsBackUpErrCodes(String msg) {

		mMessage = msg;
	}

}
