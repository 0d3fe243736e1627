package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Breadcrumbs of the current Dropbox folder: the local breadcrumb bar over Dropbox paths, which
 * it only takes apart as text (no local file is looked at). cd() only redraws the crumbs; a
 * tapped crumb tells the listener.
 */
public class PathBar extends FrameLayout {

    public interface OnDirectoryChangedListener {
        void directoryChanged(DropboxFileItem newCurrentDir);
    }

    private my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar bar;

    public PathBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar(context, null);
        addView(bar);
    }

    public void setOnDirectoryChangedListener(final OnDirectoryChangedListener listener) {
        bar.setOnDirectoryChangedListener(new my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar.OnDirectoryChangedListener() {
            @Override
            public void directoryChanged(File newCurrentDir) {
                // File.getAbsolutePath() turns the crumb back into a Dropbox path with no trailing
                // slash, for example "/Photos".
                listener.directoryChanged(new DropboxFileItem(newCurrentDir.getAbsolutePath()));
            }
        });
    }

    /** "/" until the first cd; never with a trailing slash below the root. */
    public DropboxFileItem getCurrentDirectory() {
        return new DropboxFileItem(bar.getCurrentDirectory().getAbsolutePath());
    }

    /**
     * Only redraws the crumbs; the listener is not called.
     */
    public void cd(String path) {
        bar.cd(path);
    }
}
