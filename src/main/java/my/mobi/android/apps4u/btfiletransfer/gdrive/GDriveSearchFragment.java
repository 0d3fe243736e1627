/*
 * Lets the user search Google Drive and act on the matching items. On activity creation it sets up
 * an empty list, takes the Drive client from the application object and starts a Searcher thread,
 * passing this fragment as its NetLoad listener. Each non-empty change to the query clears the
 * list and passes the text to the searcher. onSuccess rebuilds the list from Drive File records on
 * the UI thread. Tapping a file, or using the context menu, downloads it into a Download folder on
 * external storage and then opens, installs, shares or sends it. downloadPath is set only in
 * onCreateOptionsMenu, so the menu must be built before any download.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxUtils;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class GDriveSearchFragment extends ListFragment  implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, TextView.OnEditorActionListener, NetLoad, MyFragment {

    private ArrayAdapter<GDriveFileItem> adapter = null;
    private SearchView searchView = null;
    private Drive drive;
    private String downloadPath;
    private Searcher searcher;

    /**
     * The adapter is created before the searcher starts, because onQueryTextChange and onSuccess
     * both use it. The list view exists by this callback, which registerForContextMenu needs. The
     * searcher gets the same Drive client that the context menu actions use later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter(new ArrayList<GDriveFileItem>());
        setHasOptionsMenu(true);
        registerForContextMenu(getListView());
        BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        drive = app.getDrive();
        searcher = new Searcher(drive, this);
        searcher.start();
    }

    /**
     * Derives downloadPath from the external storage root. For example, a root of
     * "/storage/emulated/0" gives "/storage/emulated/0/Download/". The trailing slash matters
     * because GDriveUtils.downloadFile appends the item name directly to this path.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        inflater.inflate(R.menu.dropbox_search_actions, menu);
        configureSearchView(menu);
        // The slash is added only when it is missing, so a root that already ends in "/" does not
        // get a double separator.
        if (!sdcardPath.endsWith("/")) {
            sdcardPath = sdcardPath + "/";
        }
        downloadPath = sdcardPath + "Download/";
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // searcher was set in onActivityCreated. Stopping it here keeps its thread from outliving
        // the fragment.
        searcher.stopThread();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getAction() == KeyEvent.ACTION_UP))) {

        }
        // Every editor action is reported as consumed, whatever its type.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Text that is null or empty, as when the box is cleared, leaves both the current results
        // and the searcher unchanged.
        if (!TextUtils.isEmpty(text) && text.length() >= 1) {
            // Old matches are removed at once, so they are not shown while the search for the new
            // text runs.
            adapter.clear();
            adapter.notifyDataSetChanged();
            searcher.setSearchText(text);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit action.
        return false;
    }

    @Override
    public boolean onClose() {
        searcher.stopThread();
        // Returning true tells SearchView that the close was handled, so it skips its own default
        // close behaviour.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ArrayAdapter<GDriveFileItem> adapter =  (ArrayAdapter<GDriveFileItem>) getListAdapter();
        GDriveFileItem gDriveFileItem = adapter.getItem(position);
        // Folders and null items do nothing. Only files are opened.
        if (gDriveFileItem != null && gDriveFileItem.isDirectory()) {
            // directories are not opened from search results
        }
        else if (gDriveFileItem != null && gDriveFileItem.isFile()) {
            openWith(gDriveFileItem);
        }
    }

    /**
     * Finds the search menu item's action view, restyles its text field and makes this fragment
     * the query listener.
     */
    private void configureSearchView(Menu menu) {
        MenuItem search = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());

        searchView = (SearchView) search.getActionView();
        try {
            // The text field is found through the platform's internal id. If the lookup fails,
            // findViewById can return null and the next call throws. The catch only logs this, so
            // setup goes on with the default colours.
            int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setHintTextColor(Color.LTGRAY);
            searchEditText.setBackgroundResource(android.R.color.transparent);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        searchView.setSearchableInfo(searchableInfo);
        // The field is shown expanded instead of as an icon, and it uses the hosting activity's
        // searchable configuration.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
    }
    /**
     * The adapter is backed by the given list. Each row shows the item's toString text in the
     * standard one-line layout.
     */
    private void initAdapter(ArrayList<GDriveFileItem> startingPoint) {
        adapter = new ArrayAdapter<GDriveFileItem>(getActivity(),
                android.R.layout.simple_list_item_1, startingPoint);
        setListAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ArrayAdapter<GDriveFileItem> adapter =  (ArrayAdapter<GDriveFileItem>) getListAdapter();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        GDriveFileItem gDriveFileItem = adapter.getItem(info.position);
        menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
        menu.add(Menu.NONE, 2, 1, "Share");
        if (gDriveFileItem != null && !gDriveFileItem.isGoogleDocument()) {
            menu.add(Menu.NONE, 3, 2, "Send a Link");
        }
        if (gDriveFileItem != null && gDriveFileItem.isFile()) {
            menu.add(Menu.NONE, 4, 3, "Open With");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem mItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mItem.getMenuInfo();
        ArrayAdapter<GDriveFileItem> adapter =  (ArrayAdapter<GDriveFileItem>) getListAdapter();
        final GDriveFileItem gDriveFileItem = adapter.getItem(info.position);

        int id = mItem.getItemId();
        if (id == 1) {
            if (gDriveFileItem.isFile()) {
                if (Utils.checkIfInternetAvailable(getActivity())) {
                    DownloadAndSendViaBT downloadFile = new DownloadAndSendViaBT(gDriveFileItem, this, downloadPath, drive);
                    downloadFile.execute(gDriveFileItem);
                } else {
                    Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == 2) {
            if (gDriveFileItem.isFile()) {
                if (Utils.checkIfInternetAvailable(getActivity())) {
                    DownloadAndSendViaIntent downloadAndSendViaIntent = new DownloadAndSendViaIntent(gDriveFileItem, this, downloadPath, drive);
                    downloadAndSendViaIntent.execute(gDriveFileItem);
                } else {
                    Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == 3) {
            // The metadata lookup is a network call, so it runs on a new thread with a cancelable,
            // indeterminate progress dialog.
            final BtFileTransferApp btFileTransferApp =  (BtFileTransferApp) getActivity().getApplication();
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Send a Link", "Creating...", true, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drive drive = btFileTransferApp.getDrive();
                    try {
                        // The file is fetched again by id to read its current web content link.
                        final File file = drive.files().get(gDriveFileItem.getId()).execute();
                        if (file != null) {
                            String webContentLink = file.getWebContentLink();
                            // The link is shared only when a web content link exists.
                            if (webContentLink != null) {
                                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // FLAG_ACTIVITY_NEW_TASK is set, and startActivity is posted back
                                // to the UI thread below.
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" + file.getWebContentLink() + "\n");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(shareIntent);
                                    }
                                });
                            }
                        }
                    } catch (Throwable th)  {
                        // Any failure, such as a network error or an unknown id, is only logged.
                        // The dialog is still closed below.
                        th.printStackTrace();
                    }
                    // getActivity returns null once the fragment is detached. In that case the
                    // dialog is dismissed straight from this worker thread.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isShowing is checked again because the user may already have
                            // cancelled the dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }).start();

        }else if (id == 4) {
            if (gDriveFileItem.isFile()) {
                openWith(gDriveFileItem);
            }
        }else{ return false;}

        return true;
    }

    /**
     * Handles three cases. A Google document is opened in a viewer through a URL built from its
     * id. A file ending in .apk is downloaded and handed to DropboxUtils.installPackage. Any other
     * file is downloaded and offered to matching apps. Downloads block, so both download paths run
     * on new threads, and every outcome closes the progress dialog.
     */
    private void openWith(final GDriveFileItem gDriveFileItem) {
        if (gDriveFileItem.isGoogleDocument()) {
            String url ="https://docs.google.com/file/d/" + gDriveFileItem.getId();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {

            String fileName = gDriveFileItem.getName();
            // The extension check matches only all-lowercase or all-uppercase names. For example,
            // "game.Apk" takes the general open path instead of the install path.
            if (fileName.endsWith(".apk") || fileName.endsWith(".APK"))
            {
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Install App",  "Downloading...", true, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // downloadFile returns null if there is no download URL, the folder cannot
                        // be made, the name escapes the folder or the transfer fails. The null
                        // branch below only closes the dialog.
                        final java.io.File file = GDriveUtils.downloadFile(gDriveFileItem, downloadPath, getActivity());
                        // This check runs after the long download to detect a fragment that was
                        // detached in the meantime.
                        if (getActivity() == null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        else if (file != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    DropboxUtils.installPackage(file, getActivity());
                                }
                            });
                        }
                        else{
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    }
                }).start();


            }else {
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",  "Opening...", true, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final java.io.File file = GDriveUtils.downloadFile(gDriveFileItem, downloadPath, getActivity());
                        if (getActivity() == null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        else if (file != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    Utils.showTargetApps(getActivity(), new FileItem(file, false));
                                }
                            });
                        }
                        else{
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    }
                }).start();


            }
        }
    }

    @Override
    public void onLoadingStart() {
    }
    /**
     * Runs the rebuild on the UI thread so that it can be called from a worker thread. The list is
     * cleared first, so each result set replaces the previous one rather than being added to it.
     */
    @Override
    public void onSuccess(final List<File> files) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapter.clear();
                adapter.notifyDataSetChanged();

                for (File file : files) {
                    GDriveFileItem gDriveFileItem;
                    // A folder is recognised only by this exact Drive MIME type. Only non-folders
                    // get a size, and only when Drive reports one.
                    if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                        gDriveFileItem = new GDriveFileItem(file.getTitle(), true);
                    } else {
                        gDriveFileItem = new GDriveFileItem(file.getTitle(), false);
                        if (file.getFileSize() != null) {
                            gDriveFileItem.setSize(file.getFileSize());
                        }

                    }
                    List<ParentReference> parentReferences = file.getParents();
                    if (parentReferences != null) {
                        // only the first parent is used
                        for (ParentReference parentReference : parentReferences) {
                            // The loop stops after its first pass, so an item with several parents
                            // keeps only the first parent's id.
                            gDriveFileItem.setParentId(parentReference.getId());
                            break;
                        }
                    }

                    gDriveFileItem.setId(file.getId());
                    gDriveFileItem.setMimeType(file.getMimeType());
                    gDriveFileItem.setIconLink( file.getIconLink());
                    gDriveFileItem.setThumbnailLink( file.getThumbnailLink());
                    gDriveFileItem.setLastModified(file.getModifiedDate().getValue());
                    // The read-only flag is the inverse of Drive's editable flag.
                    gDriveFileItem.setReadOnly(!file.getEditable());
                    if (file.getDownloadUrl() != null) {
                        gDriveFileItem.setDownloadUrl(file.getDownloadUrl());
                    }
                    if (file.getExportLinks() != null) {
                        // Only the PDF export link is kept. Map.get returns null when the item has
                        // no PDF export.
                        String downloadUrl = file.getExportLinks().get("application/pdf");
                        gDriveFileItem.setExportDownloadUrl(downloadUrl);
                    }
                    adapter.add(gDriveFileItem);
                }

                adapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public SearchBaseAdapter getAdapter() {
        // No SearchBaseAdapter backs this fragment, since results live in the ArrayAdapter, so
        // callers get null.
        return null;
    }

}
