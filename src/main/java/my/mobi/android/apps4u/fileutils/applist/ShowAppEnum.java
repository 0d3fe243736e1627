/*
 * Filter choices for the app list; AppInfoObject records the one each entry was loaded under.
 */
package my.mobi.android.apps4u.fileutils.applist;

public enum ShowAppEnum {

	ALL, RUNNING_APPS, RUNNING_SERVICES, ONSDCARD;

}
