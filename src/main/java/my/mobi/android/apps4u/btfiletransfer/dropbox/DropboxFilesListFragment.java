/*
 * Shows a Dropbox folder as a list and lets the user browse, open, share, move, rename, download,
 * upload and delete its entries. Listings are loaded by DropboxFilesListTask, which is started
 * from onActivityCreated, folder clicks, refresh, a finished move and updateFileList. Before each
 * item click the first visible row is pushed onto FileBrowserActivity.positionStack, and
 * updateFileList pops that row to restore the scroll position. The host activity must implement
 * FileListCallback, which keeps the current remote path used by refresh, upload, new folder and
 * move. Downloads, link sharing, moves and renames run on plain threads, post UI work through
 * runOnUiThread, and skip it once the fragment has lost its activity.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileListCallback;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImagePagerFragment;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.fileutils.MemCard;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.applist.ShowAppEnum;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * Implements MyFragment so helpers such as RenameDialog can reach the activity through this
 * fragment, and so getAdapter can expose the list adapter for search.
 */
public class DropboxFilesListFragment extends ListFragment implements MyFragment {

    /**
     * Request code for the local file picker used by upload. Its results are turned into Uploader
     * tasks in onActivityResult.
     */
    private static final int CODE_SD = 0;
    /**
     * Request code for the Dropbox folder picker opened by the Move context action.
     */
    private static final int CODE_DB = 1;
    /**
     * Request code for the local folder picker opened by the Download context action.
     */
    private static final int CODE_DB_DOWNLOAD = 2;
    private SharedPreferences mPrefs;
    /**
     * Loaded from the "delete_confirmation" preference in onCreate, defaulting to false. When it
     * is true, both single and bulk deletes wait for a confirmation dialog.
     */
    public boolean deleteConfirmation = false;
    /**
     * Set to true in onCreate and cleared the first time onPrepareOptionsMenu checks the "all"
     * filter item. This way the default check is applied once and never overrides a filter the
     * user picks later.
     */
    private boolean firstRun;
    /**
     * Holds the latest listing task so onDestroy can cancel it. A task replaced here by a newer
     * one is not cancelled.
     */
    private DropboxFilesListTask dropboxFilesListTask;

    /**
     * Local folder for opened, installed and Bluetooth-shared downloads. It is built in onCreate
     * and always ends with a separator.
     */
    private String downloadPath;
    /**
     * Replaced by the "show_hidden" argument in onActivityCreated, then passed to every listing
     * and upload task this fragment starts.
     */
    boolean showHidden = true;
    /**
     * Set in onAttach and nulled in onDetach. Reads of the current remote path go through it.
     */
    private FileListCallback fileListCallback;

    /**
     * setHasOptionsMenu is required, or the framework never calls onCreateOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    public DropboxFilesListFragment() {
        super();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: "/storage/emulated/0" becomes "/storage/emulated/0/Download/". The endsWith
        // check prevents a double slash when the path already ends in "/".
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deleteConfirmation = mPrefs.getBoolean("delete_confirmation", false);
        firstRun = true;

        if (!sdcardPath.endsWith("/")) {
            sdcardPath = sdcardPath.concat("/");
        }

        downloadPath = sdcardPath + "Download/";
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requires an arguments bundle, because getArguments() is dereferenced without a check. The
     * first listing always starts at the root "/" with scroll position 0.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDividerHeight(2);
        setEmptyText("Empty Folder");
        MemCard memCard = (MemCard) getArguments().getSerializable("memCard");
        if (memCard != null) {
            memCard.getPath();
        } else {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!sdcardPath.endsWith("/")) {
                sdcardPath.concat("/");
            }
        }
        // Without this registration, long-pressing a row would never reach onCreateContextMenu.
        registerForContextMenu(getListView());
        // The callback's path is set before the task starts, so refresh, upload and new folder
        // already target the root while the first listing is loading.
        fileListCallback.setCurrenPath("/");
        showHidden = getArguments().getBoolean("show_hidden");
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        dropboxFilesListTask = new DropboxFilesListTask(app.getOrderSelected(), this, "/", app.getDropboxAPI(), showHidden, 0);
        dropboxFilesListTask.execute(ShowAppEnum.ALL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host activity does not implement FileListCallback. Later code calls
        // fileListCallback without checking for null.
        if (activity instanceof FileListCallback) {
            fileListCallback = (FileListCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here keeps the detached fragment from holding on to the activity.
        fileListCallback = null;
    }

    /**
     * Reloads a path and restores the scroll row saved by onListItemClick. It pops the last entry
     * of FileBrowserActivity.positionStack. Example: the user opens a folder while row 12 is the
     * first visible one, and the reload later scrolls back to row 12. An empty stack gives
     * position 0.
     */
    public void updateFileList(String path) {
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        int position = 0;
        if (!FileBrowserActivity.positionStack.isEmpty()) {
            position = FileBrowserActivity.positionStack.getLast().shortValue();
            FileBrowserActivity.positionStack.removeLast();
        }
        dropboxFilesListTask = new DropboxFilesListTask(app.getOrderSelected(), this, path, app.getDropboxAPI(), showHidden, position);
        dropboxFilesListTask.execute(ShowAppEnum.ALL);
    }

    /**
     * The first visible row is pushed before the item is checked. Clicking a file therefore also
     * adds a stack entry, even though no new folder is entered.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DropboxFilesListAdapter dropboxFilesListAdapter = (DropboxFilesListAdapter) getListAdapter();
        final DropboxFileItem dropboxFileItem = dropboxFilesListAdapter.getItem(position);
        FileBrowserActivity.positionStack.add((short) getListView().getFirstVisiblePosition());
        // For a folder, the callback path is updated before the listing starts, and the new
        // listing opens at the top.
        if (dropboxFileItem != null && dropboxFileItem.isDirectory()) {
            String directoryPath = dropboxFileItem.getAbsolutePath();
            fileListCallback.setCurrenPath(directoryPath);
            BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
            dropboxFilesListTask = new DropboxFilesListTask(app.getOrderSelected(), this, directoryPath, app.getDropboxAPI(), showHidden, 0);
            dropboxFilesListTask.execute(ShowAppEnum.ALL);
        } else if (dropboxFileItem != null && dropboxFileItem.isFile()) {
            openWith(dropboxFileItem);
        }
    }

    /**
     * Picks one of three routes by name. APKs are downloaded and passed to the package installer,
     * images open in the gallery straight from Dropbox paths, and other files are downloaded and
     * offered to matching apps.
     */
    private void openWith(final DropboxFileItem dropboxFileItem) {
        String fileName = dropboxFileItem.getName();
        // Only the exact endings ".apk" and ".APK" match. A name such as "x.Apk" falls through to
        // the image or generic branch.
        if (fileName.endsWith(".apk") || fileName.endsWith(".APK")) {
            // The dialog is cancelable. Cancelling it only hides it, and the download thread keeps
            // running.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Install App", "Downloading...", true, true);
            new Thread(new Runnable() {
                public void run() {
                    // A blocking download on this worker thread. The returned local path is
                    // checked below, and a null or empty value counts as a failed download.
                    final String filePath = DropboxUtils.downloadFile(dropboxFileItem, downloadPath, getActivity());
                    // Once the fragment is detached there is no activity to post to. The dialog is
                    // dismissed from this thread and the install is skipped.
                    if (getActivity() == null) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return;
                    }
                    // Dismissing the dialog and starting the installer touch the UI, so they run
                    // on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (filePath != null && filePath.length() > 0) {
                                DropboxUtils.installPackage(new File(filePath), getActivity());
                            }
                        }
                    });

                }
            }).start();

        } else {
            // The gallery receives every image in the current listing, not only the clicked one,
            // and the start index points at the clicked image.
            if (Utils.isImage(dropboxFileItem.getAbsolutePath())) {
                // The shared singleton is reset before items are added, so images from an earlier
                // gallery session do not mix in.
                ImageSingleton.getInstance().reset();
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                ArrayList<GalleryItem> gList = new ArrayList<GalleryItem>();
                DropboxFilesListAdapter adapter = (DropboxFilesListAdapter) getListAdapter();
                List<DropboxFileItem> images = adapter.getImages();
                for (DropboxFileItem f : images) {
                    gList.add(new GalleryItem(f.getAbsolutePath(), f.getName()));
                }
                // Example: clicking the third image in the adapter's image list gives index 2. If
                // the item is not in that list, indexOf returns -1 and the gallery starts at 0.
                int pos = images.indexOf(dropboxFileItem);
                if (pos >= 0) {
                    intent.putExtra("FILE_POSITION", pos);
                } else {
                    intent.putExtra("FILE_POSITION", 0);
                }
                // The gallery items carry Dropbox paths rather than local file paths, and they are
                // marked with the "remote" type.
                intent.putExtra("PATH_TYPE", "remote");
                ImageSingleton.getInstance().addItems(gList);
                // Request code 200 is matched in onActivityResult. There, the paths the gallery
                // lists under "FILES_TO_DELETE" are deleted from Dropbox.
                startActivityForResult(intent, 200);
            } else {
                // Any other file is first downloaded to downloadPath, then wrapped in a FileItem
                // for Utils.showTargetApps.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Opening...", true, true);
                new Thread(new Runnable() {
                    public void run() {
                        final String filePath = DropboxUtils.downloadFile(dropboxFileItem, downloadPath, getActivity());
                        if (getActivity() == null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (filePath != null && filePath.length() > 0) {
                                    Utils.showTargetApps(getActivity(), new FileItem(new File(filePath), false));
                                }
                            }
                        });

                    }
                }).start();

            }

        }
    }

    /**
     * The item ids 1 to 9 match the branches of onContextItemSelected. Open With (6) and Download
     * (8) are added only for files, so a folder shows seven entries.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        DropboxBaseAdapter dropboxBaseAdapter = (DropboxBaseAdapter) getListAdapter();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final DropboxFileItem dropboxFileItem = dropboxBaseAdapter.getItem(info.position);
        menu.add(0, 1, 0, "Send Via Bluetooth");
        menu.add(0, 2, 1, "Share");
        menu.add(0, 3, 2, "Delete");
        menu.add(0, 4, 3, "Rename");
        menu.add(0, 5, 4, "Send a Link");
        if (dropboxFileItem != null && dropboxFileItem.isFile()) {
            menu.add(0, 6, 5, "Open With");
        }
        menu.add(0, 7, 6, "Move");
        if (dropboxFileItem != null && dropboxFileItem.isFile()) {
            menu.add(0, 8, 7, "Download");
        }
        menu.add(0, 9, 8, "Details");

    }

    /**
     * Returns true for ids 1 to 9 and false for any other id. A false result lets other handlers
     * process the item.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        final DropboxBaseAdapter dropboxBaseAdapter = (DropboxBaseAdapter) getListAdapter();
        final DropboxFileItem dropboxFileItem = dropboxBaseAdapter.getItem(info.position);
        boolean result = true;
        int id = menuItem.getItemId();
        if (id == 1) {
            // Send via Bluetooth acts only on files. For a folder nothing happens and no message
            // is shown.
            if (dropboxFileItem.isFile()) {
                if (Utils.checkIfInternetAvailable(getActivity())) {
                    // The task gets both the item and downloadPath. The same item is also passed
                    // to execute.
                    DownloadAndSendViaBT downloadAndSendViaBTTask = new DownloadAndSendViaBT(dropboxFileItem, this, downloadPath);
                    downloadAndSendViaBTTask.execute(dropboxFileItem);
                } else {
                    Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        } else if (id == 2) {
            // Share follows the same rules as Bluetooth: files only, and an internet check before
            // anything starts.
            if (dropboxFileItem.isFile()) {
                if (Utils.checkIfInternetAvailable(getActivity())) {
                    DownloadAndSendViaIntent downloadAndSendViaIntent = new DownloadAndSendViaIntent(dropboxFileItem, this, downloadPath);
                    downloadAndSendViaIntent.execute(dropboxFileItem);
                } else {
                    Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }

        } else if (id == 3) {
            // Delete also works on folders. The single item is wrapped in a one-element list so
            // the same delete task serves single and bulk deletes.
            if (Utils.checkIfInternetAvailable(getActivity())) {
                BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
                DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                List<DropboxFileItem> fileList = new ArrayList<DropboxFileItem>();
                fileList.add(dropboxFileItem);
                final DropboxFilesDeleteTask fileDeleterTask = new DropboxFilesDeleteTask(getActivity(), fileList, mApi, dropboxBaseAdapter, true);
                // With confirmation enabled, the task runs only from the positive button, and
                // Cancel leaves everything unchanged. Otherwise it runs at once.
                if (deleteConfirmation) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_cxt_label);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //do nothing
                        }
                    });
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fileDeleterTask.execute();
                        }
                    });
                    builder.setMessage("Are you sure you want to delete?");
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    fileDeleterTask.execute();
                }
            } else {
                Toast.makeText(getActivity(), "Unable to Delete. No Internet Connection", Toast.LENGTH_LONG).show();
            }

        } else if (id == 4) {
            // The row position is passed so that, after a successful rename, the adapter can
            // replace the entry at the same index.
            final RenameDialog renameDialog = new RenameDialog(this, info.position, dropboxFileItem, dropboxBaseAdapter);
            renameDialog.buildDialog().show();
        } else if (id == 5) {
            // Creating a share link is a network call, so it runs on its own thread, with a
            // cancelable "Creating..." dialog shown meanwhile.
            final BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Send a Link", "Creating...", true, true);
            new Thread(new Runnable() {
                public void run() {
                    DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                    Intent shareIntent = null;
                    try {
                        // If the returned link or its URL is null, no share sheet opens. The
                        // dialog is still dismissed below.
                        DropboxAPI.DropboxLink link = mApi.share(dropboxFileItem.getAbsolutePath());
                        if (link != null && link.url != null) {
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // FLAG_ACTIVITY_NEW_TASK is set, and the URL is sent as plain text
                            // with a newline before and after it.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + link.url + "\n");
                            final Intent finalShareIntent = shareIntent;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    startActivity(finalShareIntent);
                                }
                            });
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Runs after both success and failure so the progress dialog closes, unless the
                    // user has left the screen.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }).start();

        } else if (id == 6) {
            if (dropboxFileItem.isFile()) {
                openWith(dropboxFileItem);
            }
        } else if (id == 7) {
            // Opens the Dropbox folder picker for a single destination, with folder creation off.
            // onActivityResult reads FILE_PATH and FILE_NAME back from the result intent, so the
            // picker has to return the extras it receives here.
            Intent i = new Intent(getActivity(), DropboxFilePickerActivity.class);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.MODE", 1);
            i.putExtra("nononsense.intent.FILE_PATH", dropboxFileItem.getAbsolutePath());
            i.putExtra("nononsense.intent.FILE_NAME", dropboxFileItem.getName());
            startActivityForResult(i, CODE_DB);

        } else if (id == 8) {
            // Opens the local picker to choose a target folder. The Dropbox path travels in
            // FILE_PATH and is read back from the result in onActivityResult.
            Intent i = new Intent(getActivity(), FilePickerActivity.class);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.DIALOG_TITLE", "Download File To");
            i.putExtra("nononsense.intent.FILE_PATH", dropboxFileItem.getAbsolutePath());
            i.putExtra("nononsense.intent.FILE_NAME", dropboxFileItem.getName());
            i.putExtra("nononsense.intent.MODE", 1);

            startActivityForResult(i, CODE_DB_DOWNLOAD);
        } else if (id == 9) {
            // The details dialog receives both the item and its path.
            DetailsDialog detailsDialog = new DetailsDialog(getActivity(), dropboxFileItem);
            detailsDialog.buildDialog(dropboxFileItem.getAbsolutePath()).show();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The menu is inflated only when the activity has a two-pane layout. In a single-pane layout
     * this fragment adds no options.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity().findViewById(R.id.twopaneLayout) != null) {
            inflater.inflate(R.menu.files_two_pane_option_menu, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Makes the filter submenu's group 0 exclusively checkable, so it acts like radio buttons. On
     * the first prepare only, it checks "all" as the default.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            SubMenu filterSubMenu = filterItem.getSubMenu();
            if (filterSubMenu != null) {
                filterSubMenu.setGroupCheckable(0, true, true);
                MenuItem allMenuItem = filterSubMenu.findItem(R.id.all);
                if (allMenuItem != null && firstRun) {
                    firstRun = false;
                    allMenuItem.setChecked(true);
                }
            }
        }
    }

    /**
     * result starts as true. Only ids this method does not handle are passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_sort_files) {
            showSortDialog();
            result = true;
        } else if (id == R.id.all) {
            item.setChecked(true);
            DropboxBaseAdapter adaptor = (DropboxBaseAdapter) getListAdapter();
            if (adaptor != null) {
                adaptor.reloadToMasterList();
                adaptor.notifyDataSetChanged();
                result = true;
            }
        } else if (id == R.id.files) {
            item.setChecked(true);
            DropboxFilesListAdapter adaptor = (DropboxFilesListAdapter) getListAdapter();
            if (adaptor != null) {
                adaptor.showFiles();
                adaptor.notifyDataSetChanged();
                result = true;
            }
        } else if (id == R.id.folders) {
            item.setChecked(true);
            DropboxFilesListAdapter adaptor = (DropboxFilesListAdapter) getListAdapter();
            if (adaptor != null) {
                adaptor.showFolders();
                adaptor.notifyDataSetChanged();
                result = true;
            }
        } else if (id == R.id.action_upload_file) {
            // Multiple selection is allowed here. onActivityResult handles both the ClipData form
            // and the path-list form of the result.
            Intent i = new Intent(getActivity(), FilePickerActivity.class);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.DIALOG_TITLE", "Select Files");
            i.putExtra("nononsense.intent.MODE", 0);
            startActivityForResult(i, CODE_SD);
        } else if (id == R.id.action_refresh) {
            // Refresh reloads the callback's current path and scrolls back to the top.
            BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
            DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
            DropboxFilesListTask dropboxFilesListTask = new DropboxFilesListTask(app.getOrderSelected(), this, fileListCallback.getCurrentPath(), mApi, showHidden, 0);
            dropboxFilesListTask.execute(ShowAppEnum.ALL);
        } else if (id == R.id.action_send_bluetooth) {
            // Sends the adapter's selected Dropbox files over Bluetooth through MyThread. An empty
            // or null selection shows a toast instead.
            DropboxBaseAdapter adaptor = (DropboxBaseAdapter) getListAdapter();
            if (adaptor != null) {
                BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
                DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                List<DropboxFileItem> files = adaptor.getSelectedFiles();
                if (files != null && files.size() > 0) {
                    final MyThread thread = new MyThread(downloadPath, files, mApi, this);
                    // Cancelling the progress dialog calls stopThread on the worker.
                    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Processing...", true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            thread.stopThread();
                        }
                    });
                    // The dialog is handed to the thread before start, so it is already set when
                    // the thread begins.
                    thread.setProgressDialog(progressDialog);
                    thread.start();
                } else {
                    Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG).show();
                }

            }
        } else if (id == R.id.action_new_folder) {
            showNewFileDialog();
        } else if (id == R.id.action_delete) {
            // Bulk delete of the adapter's selected entries. Unlike the single-item delete, Cancel
            // here also clears the selection and redraws the list.
            DropboxBaseAdapter adaptor = (DropboxBaseAdapter) getListAdapter();
            if (adaptor != null) {
                List<DropboxFileItem> fileList = adaptor.getSelectedFiles();
                if (fileList != null && fileList.size() > 0) {
                    BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
                    DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                    final DropboxFilesDeleteTask fileDeleterTask = new DropboxFilesDeleteTask(getActivity(), fileList, mApi, adaptor, true);
                    if (deleteConfirmation) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.delete_cxt_label);
                        builder.setCancelable(true);
                        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (adaptor != null) {
                                    adaptor.setSelectNone();
                                    adaptor.notifyDataSetChanged();

                                }
                            }
                        });
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fileDeleterTask.execute();
                            }
                        });
                        builder.setMessage("Are you sure you want to delete?");
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        fileDeleterTask.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Handles four results: the upload picker, the download folder picker, the move folder picker,
     * and the gallery's delete request. Pickers count only with RESULT_OK. The gallery case needs
     * ImagePagerFragment.REQUIRE_REFRESH_CODE and non-null data.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, final Intent intentData) {
        if (requestCode == CODE_SD && resultCode == Activity.RESULT_OK) {
            BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
            DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();

            // With multiple selection the picked files come as a list instead of a single uri
            if (intentData.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                // ClipData exists only from API 16 on. Each clip item's uri is reduced to its path
                // and treated as a local file. Example: three picked files become three File
                // objects for one Uploader.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    final ClipData clip = intentData.getClipData();
                    List<File> files = new ArrayList<File>();
                    if (clip != null) {
                        ClipData.Item item;
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            item = clip.getItemAt(i);
                            Uri uri = item.getUri();
                            files.add(new File(uri.getPath()));
                        }
                    }
                    // For JellyBean and above
                    if (files.size() > 0) {
                        // The upload goes into the callback's current remote folder, using the
                        // current sort order and hidden-file setting.
                        Uploader uploader = new Uploader(app.getOrderSelected(), showHidden, mApi, this, files, fileListCallback.getCurrentPath());
                        uploader.execute();
                    }


                } else {
                    // Below API 16, the picker's "nononsense.intent.PATHS" string list is used
                    // instead. An absent list means nothing is uploaded.
                    List<File> files = new ArrayList<File>();
                    ArrayList<String> paths = intentData.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        for (String path : paths) {
                            files.add(new File(path));
                        }
                    }
                    if (files.size() > 0) {
                        Uploader uploader = new Uploader(app.getOrderSelected(), showHidden, mApi, this, files, fileListCallback.getCurrentPath());
                        uploader.execute();
                    }
                }
            } else {
                // With single selection, the file comes as the intent's data uri. A null uri means
                // nothing is uploaded.
                List<File> files = new ArrayList<File>();
                Uri uri = intentData.getData();
                if (uri != null) {
                    files.add(new File(uri.getPath()));
                    Uploader uploader = new Uploader(app.getOrderSelected(), showHidden, mApi, this, files, fileListCallback.getCurrentPath());
                    uploader.execute();
                }
            }
        } else if (CODE_DB_DOWNLOAD == requestCode && resultCode == Activity.RESULT_OK) {
            // The uri is the local folder the user chose. FILE_PATH is the Dropbox path that was
            // sent to the picker.
            final Uri uri = intentData.getData();
            final String dropboxFilePath = intentData.getStringExtra("nononsense.intent.FILE_PATH");

            if (uri != null && uri.getPath() != null && dropboxFilePath != null) {
                new Thread(new Runnable() {
                    // Because the dialog is a field of the Runnable, it is shown on the main
                    // thread when the Runnable is built, before the worker thread starts.
                    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Downloading...", true, true);

                    public void run() {
                        try {
                            // The download item is rebuilt from the path alone.
                            DropboxFileItem dropboxFileItem = new DropboxFileItem(dropboxFilePath);
                            // A separator is appended because downloadFile takes a folder path, as
                            // downloadPath also ends in "/". A null path reports a failed download.
                            final String filePath = DropboxUtils.downloadFile(dropboxFileItem, uri.getPath() + "/", getActivity());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (filePath != null && filePath.length() > 0) {
                                            Toast.makeText(getActivity(), "File Sucessfully Downloaded " + uri.getPath(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getActivity(), "Unable to download File to " + uri.getPath(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // The user may have left the screen meanwhile.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "A File with that name already exists at path " + uri.getPath(), Toast.LENGTH_LONG).show();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }

                    }
                }).start();
            }
        } else if (CODE_DB == requestCode && resultCode == Activity.RESULT_OK) {
            // Move result: the entry is moved into the chosen folder and keeps its original name.
            // Example: "/Docs/a.txt" moved to "/Archive" becomes "/Archive/a.txt".
            final BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
            final DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
            final Uri uri = intentData.getData();
            final String filePath = intentData.getStringExtra("nononsense.intent.FILE_PATH");
            final String fileName = intentData.getStringExtra("nononsense.intent.FILE_NAME");

            if (uri != null && uri.getPath() != null && filePath != null) {
                new Thread(new Runnable() {
                    // Like the download case, this dialog is shown when the Runnable is created on
                    // the main thread.
                    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Moving...", true, true);

                    public void run() {
                        try {
                            mApi.move(filePath, uri.getPath() + "/" + fileName);
                            if (getActivity() == null) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // After a successful move, the current folder is reloaded
                                        // from the top so the moved entry disappears from the
                                        // list.
                                        DropboxFilesListTask dropboxFilesListTask = new DropboxFilesListTask(app.getOrderSelected(), DropboxFilesListFragment.this, fileListCallback.getCurrentPath(), mApi, showHidden, 0);
                                        dropboxFilesListTask.execute(ShowAppEnum.ALL);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getActivity(), "File Moved to " + uri.getPath(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // The user may have left the screen meanwhile.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "A File with that name already exists at path " + uri.getPath(), Toast.LENGTH_LONG).show();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }

                    }
                }).start();
            }
        } else if (requestCode == 200 && resultCode == ImagePagerFragment.REQUIRE_REFRESH_CODE && intentData != null) {
            ArrayList<String> filesToDelete = intentData.getStringArrayListExtra("FILES_TO_DELETE");
            if (filesToDelete != null && filesToDelete.size() > 0) {
                List<DropboxFileItem> fileList = new ArrayList<DropboxFileItem>();
                for (String s : filesToDelete) {
                    fileList.add(new DropboxFileItem(s));
                }

                BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
                DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                DropboxBaseAdapter dropBaseAdapter = (DropboxBaseAdapter) getListAdapter();
                final DropboxFilesDeleteTask fileDeleterTask = new DropboxFilesDeleteTask(getActivity(), fileList, mApi, dropBaseAdapter, false);
                fileDeleterTask.execute();
            }
        }
    }

    /**
     * The new-folder dialog receives the current remote path, the API and the list adapter.
     */
    protected void showNewFileDialog() {
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
        DropboxFilesListAdapter adaptor = (DropboxFilesListAdapter) getListAdapter();
        NewFolderDialog dialog = new NewFolderDialog(getActivity(), fileListCallback.getCurrentPath(), mApi, adaptor);
        dialog.buildDialog().show();
    }

    /**
     * The sort dialog gets the adapter together with the app-wide order currently selected.
     */
    private void showSortDialog() {
        DropboxFilesListAdapter adaptor = (DropboxFilesListAdapter) getListAdapter();
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        SortDialog sortDialog = new SortDialog(getActivity(), adaptor, app.getOrderSelected());
        sortDialog.buildDialog().show();
    }

    @Override
    public void onDestroy() {
        // Only the most recent listing task is cancelled, and only while it is still running.
        if (dropboxFilesListTask != null && dropboxFilesListTask.getStatus() == AsyncTask.Status.RUNNING) {
            dropboxFilesListTask.cancel(true);
        }
        // MainActivity.copyPaths is a static list, so clearing it here also affects every other
        // screen that reads it.
        MainActivity.copyPaths.clear();
        super.onDestroy();
    }

    /**
     * Meets the MyFragment contract. The cast throws if the list adapter is not a
     * SearchBaseAdapter.
     */
    public SearchBaseAdapter getAdapter() {
        return (SearchBaseAdapter) getListAdapter();
    }


    /**
     * A dialog builder that renames one Dropbox entry through a move inside its own parent folder.
     * It keeps the row position and adapter so the list row can be replaced in place.
     */
    static class RenameDialog extends AlertDialog.Builder {
        private MyFragment listFragment;
        private DropboxFileItem currentFileItem;
        private int position;
        DropboxBaseAdapter dropboxBaseAdapter;

        public RenameDialog(MyFragment listFragment, int pos, DropboxFileItem currentFileItem, DropboxBaseAdapter dropboxBaseAdapter) {
            super(listFragment.getActivity());
            this.listFragment = listFragment;
            this.currentFileItem = currentFileItem;
            this.position = pos;
            this.dropboxBaseAdapter = dropboxBaseAdapter;
        }

        /**
         * Prefills the input with the current name and returns the created dialog. Nothing is
         * renamed until the positive button is pressed.
         */
        public AlertDialog buildDialog(Object... params) {
            setTitle("Rename");
            View view = LayoutInflater.from(listFragment.getActivity()).inflate(R.layout.rename_dialog, null);
            setView(view);
            final EditText editText = (EditText) view.findViewById(R.id.InputEditText);

            if (currentFileItem != null) {
                editText.setText(currentFileItem.getName());
            }

            setCancelable(true);
            setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String newFileName = editText.getText().toString();
                    // An empty name closes the dialog with a toast, and no API call is made. A
                    // name made only of spaces is not rejected.
                    if (newFileName.length() == 0) {
                        dialog.dismiss();
                        Toast.makeText(listFragment.getActivity(), "Empty File name", Toast.LENGTH_LONG).show();
                    } else {
                        // This four-argument show creates a dialog the user cannot cancel. It
                        // closes only through the dismissal after the thread's work.
                        final ProgressDialog progressDialog = ProgressDialog.show(listFragment.getActivity(), "", "Renaming...", true);
                        new Thread(new Runnable() {
                            public void run() {
                                BtFileTransferApp app = (BtFileTransferApp) listFragment.getActivity().getApplication();
                                DropboxAPI<AndroidAuthSession> mApi = app.getDropboxAPI();
                                try {
                                    // The new path is the parent plus "/" plus the new name.
                                    // Example: "/Docs/a.txt" renamed to "b.txt" becomes
                                    // "/Docs/b.txt". The returned Entry supplies the metadata for
                                    // the replacement item.
                                    final DropboxAPI.Entry entry = mApi.move(currentFileItem.getAbsolutePath(), currentFileItem.getParent() + "/" + newFileName);
                                    listFragment.getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            DropboxFileItem newDropboxFileItem = new DropboxFileItem(newFileName, entry.isDir, currentFileItem.getParent() + "/" + newFileName);
                                            newDropboxFileItem.setSize(entry.bytes);
                                            // The entry's modified field is a date string, which
                                            // RESTUtility.parseDate turns into the item's
                                            // last-modified value.
                                            newDropboxFileItem.setLastModified(RESTUtility.parseDate(entry.modified));
                                            // The old item is replaced at the saved row position,
                                            // so the renamed entry keeps its place until the next
                                            // reload or sort.
                                            dropboxBaseAdapter.update(currentFileItem, newDropboxFileItem, position);
                                            dropboxBaseAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                // Dismissal runs after success or failure so the progress dialog
                                // never stays open, unless the user has left the screen.
                                final Activity activity = listFragment.getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }).start();

                    }
                }
            });
            return this.create();
        }
    }
}
