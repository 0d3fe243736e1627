/*
 * Shows a folder path as a scrollable row of tappable names and reports which one was tapped. The
 * constructor wraps one horizontal LinearLayout and starts at "/". cd() clears that row and
 * rebuilds it by walking getParentFile() up to the root. A tapped crumb first calls cd() on its
 * own folder and only then tells the listener, so the listener sees the bar already redrawn.
 */
package my.mobi.android.apps4u.btfiletransfer.breadcrumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;

/**
 * Breadcrumbs of the current folder, one crumb per folder from the root. cd() only redraws the
 * crumbs; a tapped crumb tells the listener.
 */
public class PathBar extends HorizontalScrollView {

    public interface OnDirectoryChangedListener {
        void directoryChanged(File newCurrentDir);
    }

    private LinearLayout crumbs;
    private File currentDirectory = new File("/");
    private OnDirectoryChangedListener listener;

    public PathBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        crumbs = new LinearLayout(context);
        addView(crumbs);
        cd("/");
    }

    public void setOnDirectoryChangedListener(OnDirectoryChangedListener listener) {
        this.listener = listener;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public void cd(String path) {
        currentDirectory = new File(path);
        LinkedList<File> folders = new LinkedList<File>();
        // Each step moves up one parent and adds at the front, so "/a/b" gives [/, /a, /a/b] and
        // the root always ends up first.
        for (File folder = currentDirectory; folder != null; folder = folder.getParentFile()) {
            folders.addFirst(folder);
        }
        crumbs.removeAllViews();
        for (final File folder : folders) {
            TextView crumb = new TextView(getContext());
            // Only the root has no parent and shows "/"; every other crumb shows its own name, for
            // example "b /".
            crumb.setText(folder.getParent() == null ? "/" : folder.getName() + " /");
            crumb.setPadding(12, 12, 12, 12);
            crumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing before notifying means getCurrentDirectory() already returns the
                    // tapped folder inside the listener.
                    cd(folder.getAbsolutePath());
                    if (listener != null) {
                        listener.directoryChanged(folder);
                    }
                }
            });
            crumbs.addView(crumb);
        }
        // Keep the deepest folder in sight.
        post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread rather than at once, so the crumbs just added have
                // had a chance to be measured before scrolling.
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
