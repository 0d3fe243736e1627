/*
 * Lists six shortcut categories as enum constants.
 */
package my.mobi.android.apps4u.btfiletransfer.model;

public enum ShortCutType {
	FILES, PHOTO, VEDEOS, MUSIC, DOCUMENTS, APPS;
}
