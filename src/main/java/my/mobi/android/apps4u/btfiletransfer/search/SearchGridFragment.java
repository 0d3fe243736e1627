/*
 * Shows the results of a file-name search as a grid and lets the user act on them. When the view
 * is created it reads storage paths and a query from the hosting activity's intent and starts a
 * SearchTask. That task later installs a SearchGridAdapter on this fragment, and until then the
 * grid shows the empty text. Context-menu entries act on the one long-pressed file, while the
 * options menu acts on the files selected in the adapter. The delete-confirmation and root
 * preferences read in onCreate decide how each delete task is run.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FilePropertiesDialog;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.NameFileFilter;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.IOCase;

/**
 * A Fragment that shows search results in a grid view
 */
public class SearchGridFragment extends GridFragment implements MyFragment {


    private SharedPreferences mPrefs;
    /**
     * Read from the delete_confirmation preference in onCreate; when true, deletes go through a
     * confirmation dialog instead of running at once.
     */
    public boolean deleteConfirmation = false;

    /**
     * Read from the root_explorer preference and handed to each SearchDeleteFileTask this fragment
     * creates.
     */
    public boolean rootEnabled = false;

    /**
     * Default Constructor
     */
    public SearchGridFragment() {
        // Needed so the framework routes the options-menu items handled in onOptionsItemSelected
        // to this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags are read once here, so a preference changed later only takes effect when the
        // fragment is recreated.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
        rootEnabled = mPrefs.getBoolean("root_explorer", false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText("No Search Result");

        // Registering the grid makes a long press call onCreateContextMenu below, with the pressed
        // position carried in the menu info.
        registerForContextMenu(getGridView());


        List<File> searchDirectories = new ArrayList<File>();
        // The launching intent must carry a STORAGE_PATHS string list. Each path becomes a root to
        // search, and results keep the order of these roots.
        ArrayList<String> searchDirs = getActivity().getIntent().getStringArrayListExtra("STORAGE_PATHS");
        String queryString = getActivity().getIntent().getStringExtra("queryString");
        for (String searchDir : searchDirs) {
            searchDirectories.add(new File(searchDir));
        }

        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();

        // Names are matched against the query with case ignored.
        FilenameFilter fileExtnFilter = new NameFileFilter(queryString, IOCase.INSENSITIVE, false);

        // The false argument keeps hidden entries out of each root's top-level listing. The sort
        // order currently chosen in the application is passed on to the adapter that the task
        // builds.
        SearchTask searchTask = new SearchTask(this, searchDirectories, app.getImageLoader(), false, fileExtnFilter,
                app.getOrderSelected());

        // Runs off the UI thread; the grid stays empty until the task's onPostExecute installs its
        // adapter.
        searchTask.execute(ShowAppEnum.ALL);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item ids 1 to 5 given here are the cases switched on in onContextItemSelected, so
        // both places must stay in step.
        menu.add(Menu.NONE, 1, 0, "Send Via Bluetooth");
        menu.add(Menu.NONE, 2, 1, "Share");
        menu.add(Menu.NONE, 3, 2, "Delete");
        menu.add(Menu.NONE, 4, 3, "Open With...");
        menu.add(Menu.NONE, 5, 4, "Properties");


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isHandled = true;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


        SearchGridAdapter searchGridAdapter = (SearchGridAdapter) getGridAdapter();
        // info.position is the long-pressed cell, looked up in the adapter the search task
        // installed.
        FileItem fileItem = searchGridAdapter.getItem(info.position);
        switch (item.getItemId()) {
            case 1:
                // Call method to send file

                if (fileItem.isFile()) {
                    // Only a regular file is sent; folders get a toast instead. The file is
                    // offered with a text/plain type whatever its content.
                    Utils.sendUsingBluetooth(getActivity(), fileItem.file, "text/plain");
                } else {
                    Toast.makeText(getActivity(), "Could not send folder. Select File to send via bluetooth", Toast.LENGTH_LONG).show();

                }

                break;
            case 2:

                Uri uri = Uri.fromFile(fileItem.file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
                try {
                    getActivity().startActivity(shareIntent);
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                break;

            case 3:

                // The delete task takes a list, so the single file is wrapped in a one-element
                // list.
                List<FileItem> files = new ArrayList<FileItem>();
                files.add(fileItem);

                SearchDeleteFileTask deleteTask = new SearchDeleteFileTask(this, files, rootEnabled);
                if (deleteConfirmation) {

                    // No adapter is passed on this path, unlike the options-menu delete below.
                    Utils.showDeleteFileConfirmation(getActivity(), null, deleteTask);
                } else {

                    deleteTask.execute();

                }
                break;

            case 4:
                // Lets the user pick an app to open the file, the same action as a plain tap in
                // onGridItemClick.
                Utils.showTargetApps(getActivity(), fileItem);

                break;

            case 5:

                FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
                filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
                break;


            default:
                // Returning false lets other handlers deal with ids this menu did not add.
                isHandled = false;
        }
        return isHandled;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        int id = item.getItemId();
        if (id == R.id.action_sort_search_result) {

            showSortDialog();
            consumed = true;

        } else
            // Action to select/deselect all the items
            if (id == R.id.action_select) {

                SearchBaseAdapter adapter = getAdapter();
                if (adapter != null) {
                    // if all files are selected set it to unselected.
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.setSelectNone();

                    } else {
                        // All files are not selected. Selected all
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.setSelectAll();

                    }

                    // Redraws the cells so their check marks match the adapter's new selection
                    // state.
                    adapter.notifyDataSetChanged();

                }
                consumed = true;
            }
            // Action to delete Selected files
            else if (id == R.id.action_delete) {

                SearchBaseAdapter adapter = getAdapter();

                if (adapter != null) {
                    // Only the cells the user has checked are deleted; a null or empty selection
                    // shows a toast instead.
                    List<FileItem> files = adapter.getSelectedFiles();

                    if ((files != null) && (files.size() > 0)) {

                        // Deleting files
                        SearchDeleteFileTask deleteTask = new SearchDeleteFileTask(this, files, rootEnabled);
                        if (deleteConfirmation) {

                            Utils.showDeleteFileConfirmation(getActivity(), adapter, deleteTask);
                        } else {

                            deleteTask.execute();

                        }


                    } else {

                        // Nofiles selected
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();

                    }
                }
                consumed = true;

            } else if (id == R.id.action_send_bluetooth) {
                SearchBaseAdapter adapter = getAdapter();


                if (adapter != null) {
                    List<FileItem> files = adapter.getSelectedFiles();

                    if ((files != null) && (files.size() > 0)) {

                        // Sharing the selected files
                        ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(getActivity(), "image/*", files, "Files", "Files");
                        shareFilesOptionsDialog.buildDialog().show();


                    } else {

                        // Nofiles selected
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();

                    }


                }
                consumed = true;

            } else {
                // Ids not handled here go to the superclass, and its result is returned.
                consumed = super.onOptionsItemSelected(item);
            }


        return consumed;

    }


    @Override
    public void onGridItemClick(GridView listView, View view, int position, long id) {

        SearchBaseAdapter adapter = getAdapter();
        if (adapter != null) {
            FileItem fileItem = adapter.getItem(position);
            if (fileItem != null) {


                // A tap opens the chooser of target apps; positions with no item are ignored.
                Utils.showTargetApps(getActivity(), fileItem);


            }

        }
    }


    private void showSortDialog() {

        SearchBaseAdapter adapter = getAdapter();
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();


        // The dialog gets the live adapter and the application's current order, so sorting applies
        // to the results already on screen.
        SortDialog sortDialog = new SortDialog(getActivity(), adapter, app.getOrderSelected());

        sortDialog.buildDialog().show();


    }


    @Override
    public SearchBaseAdapter getAdapter() {
        // Returns null until the search task has installed an adapter, which is why callers check
        // for null.
        return (SearchBaseAdapter) getGridAdapter();
    }

}
