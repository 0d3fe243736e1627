/*
 * Stand-in for appcompat-v7's ShareActionProvider: the menu item shares its intent through the
 * system chooser (the framework one needs a package monitor the host lacks).
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    private final Context context;
    private Intent shareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        // Appcompat returns a chooser button here; this stub returns none.
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        context.startActivity(Intent.createChooser(shareIntent, null));
        return true;
    }
}
