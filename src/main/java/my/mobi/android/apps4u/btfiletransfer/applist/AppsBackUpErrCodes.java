/*
 * Outcomes of an app backup run, each carrying the message that is shown to the user when the
 * backup task finishes.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

enum AppsBackUpErrCodes {
	PERM_DENIED("BackUp Directory Exists but No write permission in the SD Card"),
	BACUP_DIR_NOT_CREATED("Unable to Create Apps Backup Directory(apps_backup)"),
	COPY_FAILED("Unable to Copy Applications to apps_backup floder"),
	SUCCESSFUL("Applications Backed Up in apps_backup floder");
	
    final String mMessage;
    AppsBackUpErrCodes(String msg){
    	mMessage=msg;
    }
}
