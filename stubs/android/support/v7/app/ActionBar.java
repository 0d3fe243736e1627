/*
 * Stand-in for appcompat-v7's ActionBar: hands every call the app makes on to the framework
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.SpinnerAdapter;

/**
 * Unlike appcompat's ActionBar, which is abstract, this one is concrete and can only be built,
 * inside its package, around a framework action bar.
 */
public class ActionBar {

    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setIcon(int resId) {
        actionBar.setIcon(resId);
    }

    public void setBackgroundDrawable(Drawable d) {
        actionBar.setBackgroundDrawable(d);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setNavigationMode(int mode) {
        actionBar.setNavigationMode(mode);
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener callback) {
        actionBar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return callback.onNavigationItemSelected(itemPosition, itemId);
            }
        });
    }

    public int getSelectedNavigationIndex() {
        return actionBar.getSelectedNavigationIndex();
    }

    public Context getThemedContext() {
        return actionBar.getThemedContext();
    }
}
