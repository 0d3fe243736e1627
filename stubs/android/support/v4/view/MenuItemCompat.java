/*
 * Stand-in for a later support-v4's MenuItemCompat: support-v4 r7 lacks getActionProvider, the
 * one member the app calls, so this copy holds it on the framework MenuItem.
 */
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemCompat {

    public static ActionProvider getActionProvider(MenuItem item) {
        return item.getActionProvider();
    }
}
