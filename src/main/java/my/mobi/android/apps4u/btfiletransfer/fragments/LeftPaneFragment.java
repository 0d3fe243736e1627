/*
 * Shows a fixed navigation list of file categories and cloud entries, and forwards each tap to the
 * hosting activity as a ShortcutObject. onAttach requires the activity to implement Callbacks and
 * stores it; before that a no-op listener is held, and onDetach clears the reference. The adapter
 * is filled in onActivityCreated and row 1 starts checked. Tapping a checkable row moves the
 * single checked row, and tapping any other row unchecks itself.
 */
package my.mobi.android.apps4u.btfiletransfer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.adapter.LeftPaneAdapter;
import my.mobi.android.apps4u.btfiletransfer.adapter.LeftPaneItem;
import my.mobi.android.apps4u.btfiletransfer.model.ShortcutObject;

public class LeftPaneFragment extends ListFragment {

    /**
     * No-op listener that the field starts with, so callbacks is not null before onAttach runs.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onItemSelected(ShortcutObject currentItem) {
        }
    };
    private Callbacks callbacks = sDummyCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_card));
        getListView().setDividerHeight(3);
        // Single choice mode lets setItemChecked highlight one row at a time.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<LeftPaneItem> leftPaneItems = new ArrayList<LeftPaneItem>();
        // List order sets the positions used for the default check and for taps, so reordering
        // changes both.
        leftPaneItems.add(new LeftPaneItem("My Files", false));
        leftPaneItems.add(new LeftPaneItem("Files", R.drawable.directory_icon));
        leftPaneItems.add(new LeftPaneItem("Photos", R.drawable.pictures));
        leftPaneItems.add(new LeftPaneItem("Videos", R.drawable.video));
        leftPaneItems.add(new LeftPaneItem("Music", R.drawable.music));
        leftPaneItems.add(new LeftPaneItem("Documents", R.drawable.docu));
        leftPaneItems.add(new LeftPaneItem("Zip Files", R.drawable.zip));
        LeftPaneItem item = new LeftPaneItem("My Apps", true);
        item.setIsClickable(true);
        leftPaneItems.add(item);
        leftPaneItems.add(new LeftPaneItem("My Clouds", false));
        leftPaneItems.add(new LeftPaneItem("Dropbox", R.drawable.dropbox, false));
        leftPaneItems.add(new LeftPaneItem("GDrive", R.drawable.gdrive, false));

        LeftPaneAdapter adapter = new LeftPaneAdapter(getActivity(), R.layout.left_pane_item, leftPaneItems);
        setListAdapter(adapter);

        // Position 1 is the "Files" entry, which is marked as the starting selection.
        setActivatedPosition(1);

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        LeftPaneAdapter adapter = (LeftPaneAdapter) getListAdapter();
        LeftPaneItem tappedItem = adapter.getItem(position);
        if (tappedItem.isCheckable()) {
            setActivatedPosition(position);
        } else {
            getListView().setItemChecked(position, false);
        }
        // Every ShortcutObject gets the pictures drawable whichever row was tapped; only the name
        // and the clickable flag come from the item.
        ShortcutObject currentItem = new ShortcutObject(tappedItem.getItemName(), R.drawable.pictures);
        currentItem.setClickable(tappedItem.isClickable());
        // The adapter is notified so rows redraw with the new checked state before the host is
        // told.
        adapter.notifyDataSetChanged();
        callbacks.onItemSelected(currentItem);
    }

    private void setActivatedPosition(int position) {
        // Failures are printed and swallowed, for example when the list view is not available yet.
        try {
            getListView().setItemChecked(position, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throwing at attach makes a host without the interface fail at once instead of at the
        // first tap.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}
