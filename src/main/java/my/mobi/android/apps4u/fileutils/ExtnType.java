/*
 * A fixed set of file-kind categories with no behaviour.
 */
package my.mobi.android.apps4u.fileutils;

public enum ExtnType {
	
	TEXT,PDF,IMAGE,AUDIO,VEDIO,PACKAGE,OTHER

}
