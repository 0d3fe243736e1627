/*
 * Shows the document files found under the storage paths passed in the fragment arguments as a
 * grid, and lets the user act on them one at a time through a context menu or in bulk through the
 * options menu. onCreate reads the delete-confirmation and root preferences that later delete and
 * rename actions receive. onViewCreated then starts a DocsSearchTask restricted to document
 * extensions, in the app's current sort order. Menu handlers read from and filter the grid
 * adapter's item list. onDestroy cancels the search if it is still running.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class DocsGridFragment extends GridFragment implements MyFragment {

    /**
     * Item ids for the per-file context menu; onContextItemSelected dispatches on these values.
     */
    private static final int MENU_BLUETOOTH = 1;
    private static final int MENU_SHARE = 2;
    private static final int MENU_DELETE = 3;
    private static final int MENU_RENAME = 4;
    private static final int MENU_OPEN_WITH = 5;
    private static final int MENU_PROPERTIES = 6;

    private DocsSearchTask docsSearchTask;

    private SharedPreferences mPrefs;
    /**
     * Both flags are loaded from default shared preferences in onCreate; rootEnabled is handed to
     * delete and rename, and deleteConfirmation decides whether a delete asks first.
     */
    public boolean deleteConfirmation = false;
    public boolean rootEnabled = false;

    public DocsGridFragment() {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
        rootEnabled = mPrefs.getBoolean("root_explorer", false);
        // Set on each creation so that onPrepareOptionsMenu checks the "all" filter exactly once
        // for this instance.
        firstRun = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText("No Documents Found");

        // The context menu is registered on the grid, so a long press leads to onCreateContextMenu
        // and then onContextItemSelected.
        registerForContextMenu(getGridView());
        List<File> searchDirectories = new ArrayList<File>();
        // The arguments must contain a non-null "STORAGE_PATHS" list; a missing key makes the for
        // loop throw.
        ArrayList<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");
        for (String path : storagePaths) {
            searchDirectories.add(new File(path));
        }

        boolean showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp app = (BtFileTransferApp)getActivity().getApplication();
        docsSearchTask = new DocsSearchTask(this, searchDirectories, app.getImageLoader(), showHidden,
                FileExtnFilter.DOCU_EXTN_FILTER, app.getOrderSelected());
        // The search runs off the main thread with the ALL option.
        docsSearchTask.execute(new ShowAppEnum[]{ShowAppEnum.ALL});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The extra document items are inflated only when the hosting activity's layout contains
        // the two-pane container.
        if (getActivity().findViewById(R.id.twopaneLayout) != null) {
            inflater.inflate(R.menu.docs_two_pane_option_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The fourth argument orders the entries, so they appear in the sequence listed here, from
        // Bluetooth down to Properties.
        menu.add(0, MENU_BLUETOOTH, 0, "Send Via Bluetooth");
        menu.add(0, MENU_SHARE, 1, "Share");
        menu.add(0, MENU_DELETE, 2, "Delete");
        menu.add(0, MENU_RENAME, 3, "Rename");
        menu.add(0, MENU_OPEN_WITH, 4, "Open With...");
        menu.add(0, MENU_PROPERTIES, 5, "Properties");
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The menu info's position indexes the adapter that fills the grid, which identifies the
        // long-pressed file.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DocsGridAdapter adapter = (DocsGridAdapter)getGridAdapter();
        FileItem fileItem = adapter.getItem(info.position);
        boolean consumed = true;
        int menuId = item.getItemId();
        if (menuId == MENU_BLUETOOTH) {
            Utils.sendUsingBluetooth(getActivity(), fileItem.file, "text/plain");
        } else if (menuId == MENU_SHARE) {
            Uri uri = Uri.fromFile(fileItem.file);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type is chosen from the name's case-sensitive suffix: "a.pdf" and "a.PDF"
            // are sent as application/pdf, while "a.Pdf" falls through to text/plain.
            if (fileItem.file.getName().endsWith(".pdf") || fileItem.file.getName().endsWith(".PDF")) {
                shareIntent.setType("application/pdf");
            } else {
                shareIntent.setType("text/plain");
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "File:" + fileItem.file.getName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Content");
            // A failure to start the share target is only printed and the item still counts as
            // consumed.
            try {
                getActivity().startActivity(shareIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (menuId == MENU_DELETE) {
            // The single file is wrapped in a list because the delete task takes a list; a null
            // adapter is passed to the confirmation here, unlike the bulk delete path.
            List<FileItem> fileItems = new ArrayList<FileItem>();
            fileItems.add(fileItem);
            DocsDeleteFileTask task = new DocsDeleteFileTask(this, fileItems, rootEnabled);
            if (deleteConfirmation) {
                Utils.showDeleteFileConfirmation(getActivity(), null, task);
            } else {
                task.execute();
            }
        } else if (menuId == MENU_RENAME) {
            // The rename dialog receives the grid position and the file's parent directory, and so
            // knows both which row to update and where the new name is placed.
            FileRenameDialog d = new FileRenameDialog(this, info.position, fileItem, fileItem.file.getParentFile(), rootEnabled);
            d.buildDialog().show();
        } else if (menuId == MENU_OPEN_WITH) {
            Utils.showTargetApps(getActivity(), fileItem);
        } else if (menuId == MENU_PROPERTIES) {
            FilePropertiesDialog d = new FilePropertiesDialog(getActivity());
            d.buildDialog(fileItem.getAbsolutePath()).show();
        } else {
            // Unknown ids return false so that other handlers can take the item.
            consumed = false;
        }
        return consumed;
    }

    private boolean firstRun;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filterMenu = menu.findItem(R.id.action_filter);
        if (filterMenu != null) {
            SubMenu submenu = filterMenu.getSubMenu();
            if (submenu != null) {
                // Group 0 of the filter submenu is made checkable and exclusive, so checking one
                // filter unchecks the others.
                submenu.setGroupCheckable(0, true, true);
                MenuItem menuItem = submenu.findItem(R.id.all);
                // The "all" entry is checked only on the first preparation after onCreate; later
                // preparations keep whichever filter the user picked.
                if (menuItem != null && firstRun) {
                    firstRun = false;
                    menuItem.setChecked(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        int menuId = item.getItemId();
        if (menuId == R.id.action_sort_docs) {
            showSortDialog();
        } else if (menuId == R.id.all) {
            item.setChecked(true);
            SearchBaseAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.reloadToMasterList();
                adapter.notifyDataSetChanged();
            }
        } else if (menuId == R.id.pdf) {
            item.setChecked(true);
            // The type filters cast to DocsGridAdapter, because only that class provides the
            // showPDFs-style methods.
            DocsGridAdapter adapter = (DocsGridAdapter)getAdapter();
            if (adapter != null) {
                adapter.showPDFs();
                adapter.notifyDataSetChanged();
            }
        } else if (menuId == R.id.doc) {
            item.setChecked(true);
            DocsGridAdapter adapter = (DocsGridAdapter)getAdapter();
            if (adapter != null) {
                adapter.showDocs();
                adapter.notifyDataSetChanged();
            }
        } else if (menuId == R.id.spreadsheet) {
            item.setChecked(true);
            DocsGridAdapter adapter = (DocsGridAdapter)getAdapter();
            if (adapter != null) {
                adapter.showSpreadsheet();
                adapter.notifyDataSetChanged();
            }
        } else if (menuId == R.id.presentation) {
            item.setChecked(true);
            DocsGridAdapter adapter = (DocsGridAdapter)getAdapter();
            if (adapter != null) {
                adapter.showPresentation();
                adapter.notifyDataSetChanged();
            }
        } else if (menuId == R.id.action_select) {
            SearchBaseAdapter adapter = getAdapter();
            if (adapter != null) {
                // The select item acts as a toggle: when every item is already selected it clears
                // the selection, otherwise it selects everything, and the icon and check state
                // follow the new state.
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
        } else if (menuId == R.id.action_delete) {
            SearchBaseAdapter adapter = getAdapter();
            if (adapter != null) {
                List<FileItem> fileItems = adapter.getSelectedFiles();
                // Bulk delete and bulk send need at least one selected file; a null or empty
                // selection only shows a toast.
                if (fileItems != null && fileItems.size() > 0) {
                    DocsDeleteFileTask task = new DocsDeleteFileTask(this, fileItems, rootEnabled);
                    if (deleteConfirmation) {
                        Utils.showDeleteFileConfirmation(getActivity(), adapter, task);
                    } else {
                        task.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                }
            }
        } else if (menuId == R.id.action_send_bluetooth) {
            SearchBaseAdapter adapter = getAdapter();
            if (adapter != null) {
                List<FileItem> fileItems = adapter.getSelectedFiles();
                if (fileItems != null && fileItems.size() > 0) {
                    ShareFilesOptionsDialog d = new ShareFilesOptionsDialog(getActivity(), "application/*", fileItems, "Documents", "Documents");
                    d.buildDialog().show();
                } else {
                    Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Ids not handled here go to the superclass, whose return value is passed back.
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
                // Tapping an item opens the same app chooser as "Open With..." from the context
                // menu.
                Utils.showTargetApps(getActivity(), fileItem);
            }
        }
    }

    private void showSortDialog() {
        SearchBaseAdapter adapter = getAdapter();
        BtFileTransferApp app = (BtFileTransferApp)getActivity().getApplication();
        // The dialog starts from the order stored in the application object and sorts this
        // adapter's items.
        SortDialog d = new SortDialog(getActivity(), adapter, app.getOrderSelected());
        d.buildDialog().show();
    }

    @Override
    public void onDestroy() {
        // Cancellation with interrupt is requested only while the task is RUNNING; a pending or
        // finished task is left as it is.
        if (docsSearchTask != null && docsSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
            docsSearchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public SearchBaseAdapter getAdapter() {
        // Every adapter lookup in this class goes through this cast of the grid's adapter.
        return (SearchBaseAdapter)getGridAdapter();
    }
}
