/*
 * Lists the zip files found under the storage paths passed in the fragment arguments, and lets the
 * user send, share, delete, rename, open or inspect them. onViewCreated turns the "STORAGE_PATHS"
 * argument into search roots and starts a ZipFilesSearchTask. When that task finishes it installs
 * the list adapter, so the handlers that read getListAdapter depend on it being set. Preferences
 * read in onCreate decide whether deletes are confirmed first and whether delete and rename run
 * with the root flag. onDestroy cancels a search that is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FilePropertiesDialog;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileRenameDialog;
import my.mobi.android.apps4u.btfiletransfer.SortDialog;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.ShareFilesOptionsDialog;
import my.mobi.android.apps4u.fileutils.FileExtnFilter;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ZipFilesListFragment extends ListFragment implements MyFragment {

    /**
     * Loaded from the "delete_confirmation" preference in onCreate; when true, both delete paths
     * show a confirmation dialog instead of executing the delete task at once.
     */
    public boolean deleteConfirmation = false;
    private SharedPreferences mPrefs;
    /**
     * Loaded from the "root_explorer" preference and passed to the delete task and the rename
     * dialog.
     */
    public boolean rootEnabled = false;
    /**
     * Kept only so onDestroy can cancel the search while it is still running.
     */
    private ZipFilesSearchTask zipFilesSearchTask;
    /**
     * Set in onCreate and cleared the first time onPrepareOptionsMenu checks the "all" filter
     * item, so that default check is applied once and later filter choices are not overwritten on
     * each menu refresh.
     */
    private boolean firstRun;

    public ZipFilesListFragment() {
        super();
        // Required for the framework to call this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
        rootEnabled = mPrefs.getBoolean("root_explorer", false);
        firstRun = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        listView.setDividerHeight(2);
        setEmptyText("No Zip Files Found");
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        List<File> searchDirectories = new ArrayList<File>();
        // Precondition: the arguments must carry this list, and each path becomes one search root.
        ArrayList<String> searchPaths = getArguments().getStringArrayList("STORAGE_PATHS");
        for (String path : searchPaths) {
            searchDirectories.add(new File(path));
        }
        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The task shares the application's image loader and current sort order, and filters by
        // zip extension; showHidden comes from the "show_hidden" argument.
        zipFilesSearchTask = new ZipFilesSearchTask(this, searchDirectories, app.getImageLoader(), showHidden, FileExtnFilter.ZIP_FILES_EXTN_FILTER, app.getOrderSelected());
        zipFilesSearchTask.execute(new ShowAppEnum[]{ShowAppEnum.ALL});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items are inflated only when the activity has the two-pane layout; in single-pane
        // mode this fragment adds nothing to the options menu.
        if (getActivity().findViewById(R.id.twopaneLayout) != null) {
            inflater.inflate(R.menu.zip_files_two_pane_option_menu, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item ids 1 to 6 are the cases handled in onContextItemSelected, and the order values
        // 0 to 5 (Menu.NONE is 0) keep them in this order.
        menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
        menu.add(Menu.NONE, 2, Menu.NONE + 1, "Share");
        menu.add(Menu.NONE, 3, Menu.NONE + 2, "Delete");
        menu.add(Menu.NONE, 4, Menu.NONE + 3, "Rename");
        menu.add(Menu.NONE, 5, Menu.NONE + 4, "Open With...");
        menu.add(Menu.NONE, 6, Menu.NONE + 5, "Properties");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
        // info.position is the long-pressed row; this relies on the search task having already set
        // the adapter.
        FileItem fileItem = adapter.getItem(info.position);
        switch (item.getItemId()) {
            case 1:
                // Sent as "text/plain" whatever the file extension.
                Utils.sendUsingBluetooth(getActivity(), fileItem.file, "text/plain");
                break;
            case 2:
                Uri uri = Uri.fromFile(fileItem.file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the exact suffixes ".zip" and ".ZIP" get "application/zip"; a mixed-case
                // name such as "a.Zip" falls through to "text/plain".
                if (fileItem.file.getName().endsWith(".zip") || fileItem.file.getName().endsWith(".ZIP")) {
                    shareIntent.setType("application/zip");
                } else {
                    shareIntent.setType("text/plain");
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");
                // Any failure to start the share activity, such as no app handling ACTION_SEND, is
                // only printed, and the menu still reports the item as handled.
                try {
                    getActivity().startActivity(shareIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // A one-element list lets the single-row delete reuse the task used for
                // multi-select deletes.
                List<FileItem> fileItems = new ArrayList<FileItem>();
                fileItems.add(fileItem);
                ZipFilesDeleteFileTask zipFilesDeleteFileTask = new ZipFilesDeleteFileTask(this, fileItems, rootEnabled);
                if (deleteConfirmation) {
                    Utils.showDeleteFileConfirmation(getActivity(), null, zipFilesDeleteFileTask);
                } else {
                    zipFilesDeleteFileTask.execute();
                }
                break;
            case 4:
                // Receives the row position, the file, its parent directory and the root flag.
                FileRenameDialog renameDialog = new FileRenameDialog(this, info.position, fileItem, fileItem.file.getParentFile(), rootEnabled);
                renameDialog.buildDialog().show();
                break;
            case 5:
                Utils.showTargetApps(getActivity(), fileItem);
                break;
            case 6:
                FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog(getActivity());
                filePropertiesDialog.buildDialog(fileItem.getAbsolutePath()).show();
                break;
            default:
                // Unknown ids return false so the click can be offered to other handlers.
                handled = false;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_filter);
        if (item == null) return;
        SubMenu subMenu = item.getSubMenu();
        if (subMenu == null) return;
        // Makes group 0 of the filter submenu checkable with exclusive, radio-style checking.
        subMenu.setGroupCheckable(0, true, true);
        MenuItem menuItem = subMenu.findItem(R.id.all);
        if (menuItem != null && firstRun) {
            firstRun = false;
            menuItem.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_sort_zip_files) {
            showSortDialog();
        } else if (id == R.id.all) {
            item.setChecked(true);
            SearchBaseAdapter adapter = getAdapter();
            if (adapter != null) {
                // The "all" filter reloads the adapter from its master list and redraws.
                adapter.reloadToMasterList();
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.downloaded) {
            item.setChecked(true);
            // The "downloaded" filter needs ZipFilesListAdapter's showDownloaded, so the
            // SearchBaseAdapter is cast down.
            ZipFilesListAdapter adapter = (ZipFilesListAdapter) getAdapter();
            if (adapter != null) {
                adapter.showDownloaded();
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.action_select) {
            ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
            if (adapter != null) {
                // Toggles selection: when every row is already selected it clears all of them and
                // shows the unchecked icon; otherwise it selects all and shows the checked icon.
                if (adapter.isAllSelected()) {
                    item.setIcon(android.R.drawable.checkbox_off_background);
                    item.setChecked(false);
                    adapter.setSelectNone();
                } else {
                    item.setIcon(android.R.drawable.checkbox_on_background);
                    item.setChecked(true);
                    adapter.setSelectAll();
                }
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.action_delete) {
            ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
            if (adapter != null) {
                List<FileItem> fileItems = adapter.getSelectedFiles();
                // A null or empty selection shows a toast instead of starting a delete.
                if (fileItems != null && fileItems.size() > 0) {
                    ZipFilesDeleteFileTask zipFilesDeleteFileTask = new ZipFilesDeleteFileTask(this, fileItems, rootEnabled);
                    if (deleteConfirmation) {
                        // Unlike the context-menu delete, this passes the adapter to the
                        // confirmation dialog.
                        Utils.showDeleteFileConfirmation(getActivity(), adapter, zipFilesDeleteFileTask);
                    } else {
                        zipFilesDeleteFileTask.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.action_send_bluetooth) {
            ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
            if (adapter != null) {
                List<FileItem> fileItems = adapter.getSelectedFiles();
                if (fileItems != null && fileItems.size() > 0) {
                    ShareFilesOptionsDialog shareFilesOptionsDialog = new ShareFilesOptionsDialog(getActivity(), "application/*", fileItems, "Zip Files", "Zip Files");
                    shareFilesOptionsDialog.buildDialog().show();
                } else {
                    Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Unhandled ids go to the superclass, whose result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
        if (adapter != null) {
            FileItem fileItem = adapter.getItem(position);
            if (fileItem != null) {
                // A tap opens the same app chooser as the "Open With..." context item.
                Utils.showTargetApps(getActivity(), fileItem);
            }
        }
    }

    private void showSortDialog() {
        ZipFilesListAdapter adapter = (ZipFilesListAdapter) getListAdapter();
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The dialog gets the current adapter and the application's stored sort order.
        SortDialog sortDialog = new SortDialog(getActivity(), adapter, app.getOrderSelected());
        sortDialog.buildDialog().show();
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the worker thread; ZipFilesSearchTask.onPostExecute returns
        // early when cancelled, so it does not set an adapter on this destroyed fragment.
        if (zipFilesSearchTask != null && zipFilesSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
            zipFilesSearchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public SearchBaseAdapter getAdapter() {
        return (SearchBaseAdapter) getListAdapter();
    }
}
