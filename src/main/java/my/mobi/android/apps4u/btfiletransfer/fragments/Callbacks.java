/*
 * Lets a host activity receive the shortcut chosen in the left pane list.
 */
package my.mobi.android.apps4u.btfiletransfer.fragments;

import my.mobi.android.apps4u.btfiletransfer.model.ShortcutObject;

public interface Callbacks {

	public void onItemSelected(ShortcutObject currentItem);
}
