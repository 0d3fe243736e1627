/*
 * Shows Dropbox search results in a list and lets the user act on a chosen entry. Text typed into
 * the action-bar SearchView clears the list and is handed to a Searcher thread started in
 * onActivityCreated. Entries come back through the NetLoad callback onSuccess, which rebuilds the
 * adapter on the UI thread. Tapping a file, or choosing from the long-press menu, downloads it
 * into the external storage Download folder and then sends, shares, installs or opens it, or
 * creates a Dropbox share link; slow steps run on plain threads that post back to the UI thread.
 * onActivityCreated must run before the search callbacks, because it creates the adapter and the
 * Searcher they use.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxLink;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * Serves as the SearchView listener for query text and close events, and as the NetLoad receiver
 * for result entries.
 */
public class DropboxSearchFragment extends ListFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
                TextView.OnEditorActionListener,NetLoad,MyFragment{
        
/**
 * Backs the list: it starts empty in initAdapter, is emptied on each new query and is refilled by
 * onSuccess.
 */
private ArrayAdapter<DropboxFileItem> adapter = null;

private SearchView searchView = null;
/**
 * Dropbox client taken from the application object and handed to the Searcher.
 */
private DropboxAPI<AndroidAuthSession> mDropboxApi;

/**
 * Local folder that downloads are written to; it ends in a slash because file names are appended
 * directly, and it stays null until onCreateOptionsMenu runs.
 */
private String downloadPath;

/**
 * Background search worker that receives query text through setSearchText and is stopped in
 * onClose or onDestroy.
 */
private Searcher searcher;

@Override
public void onActivityCreated(Bundle savedInstanceState)
{
        super.onActivityCreated(savedInstanceState);        
        
        // Starts with an empty list so that later clear and add calls always have an adapter to
        // work on.
        initAdapter(new ArrayList<DropboxFileItem>());
        
        // Without this, onCreateOptionsMenu is never called and the SearchView is never installed.
        setHasOptionsMenu(true);
        
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
        
        mDropboxApi = btFileTransferApp.getDropboxAPI();
        
        searcher = new Searcher(mDropboxApi,this);
        
        // Started once here; onClose and onDestroy both ask it to stop.
        searcher.start();       
}

@Override
public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
{
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        inflater.inflate(R.menu.dropbox_search_actions, menu);
        configureSearchView(menu);      
        // Makes sure exactly one slash sits before the folder name. For example,
        // "/storage/emulated/0" becomes "/storage/emulated/0/Download/", while a path already
        // ending in "/" is used as it is.
        if(!sdcardPath.endsWith("/"))
                sdcardPath = sdcardPath.concat("/");
        downloadPath = sdcardPath+"Download/";
        super.onCreateOptionsMenu(menu, inflater);
}

@Override
public void onDestroy()
{
        super.onDestroy();
        // Asks the Searcher to stop, the same call onClose makes.
        searcher.stopThread();
}

@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
{
        // Every editor action is consumed without effect; returning true marks it as handled.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP)
        {
        }
        return true;
}

@Override
public boolean onQueryTextChange(String newText)
{
        // Empty text is ignored and the previous results stay on screen. Any other text clears the
        // list and passes the new text to the Searcher, so typing "ab" clears it for "a" and again
        // for "ab".
        if(!TextUtils.isEmpty(newText) && newText.length()>=1)
        {
        adapter.clear();
        adapter.notifyDataSetChanged();
        searcher.setSearchText(newText);
        }
        return true;
}

@Override
public boolean onQueryTextSubmit(String query)
{
        // Returns false so the SearchView applies its default submit handling; searching already
        // happens as the text changes.
        return false;
}



@Override
public boolean onClose()
{
        // Closing the search view stops the Searcher, and nothing in this class starts it again.
        searcher.stopThread();
        return true;
}

@Override
public void onListItemClick(ListView l, View v, int position, long id)
{
        super.onListItemClick(l, v, position, id);
        // Reads the tapped item back from the list adapter. Directory taps do nothing, and file
        // taps go through openWith, the same path as the "Open With" menu entry.
        ArrayAdapter<DropboxFileItem> adapter = (ArrayAdapter<DropboxFileItem>)getListAdapter();
        DropboxFileItem dropboxFileItem = adapter.getItem(position);
        if(dropboxFileItem != null && dropboxFileItem.isDirectory())
        {                        
        }
        else
        if(dropboxFileItem != null && dropboxFileItem.isFile())
        {
                openWith(dropboxFileItem);
        }
}

private void configureSearchView(Menu menu)
{
    MenuItem search =  menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
    // The SearchView is the action view of the search item inflated from
    // R.menu.dropbox_search_actions.
    searchView = (SearchView) search.getActionView();
    try {
            // Looks up the platform's internal search text field by resource name so it can be
            // recoloured. If the lookup or the cast fails, the exception is caught and printed so
            // the rest of the setup still runs.
            int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text",null,null);
            EditText searchEditText = (EditText)searchView.findViewById(searchTextViewId);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setHintTextColor(Color.LTGRAY);
               searchEditText.setBackgroundResource(android.R.color.transparent);
       } catch (Throwable e) {
               e.printStackTrace();
       }
    // Ties the view to the hosting activity's searchable configuration; iconified false keeps the
    // field expanded, and this fragment receives the text changes.
    searchView.setSearchableInfo(searchableInfo);
    searchView.setIconifiedByDefault(false);
    searchView.setOnQueryTextListener(this);    
}

private void initAdapter(ArrayList<DropboxFileItem> startingPoint)
{
        // Each row shows its item's toString through the one-line list layout.
        adapter = new ArrayAdapter<DropboxFileItem>(getActivity(), android.R.layout.simple_list_item_1,startingPoint);        
        setListAdapter(adapter);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
{
        super.onCreateContextMenu(menu, v, menuInfo);
        ArrayAdapter<DropboxFileItem> adapter = (ArrayAdapter<DropboxFileItem>)getListAdapter();
        AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) menuInfo;
        DropboxFileItem dropboxFileItem =  adapter.getItem(adapterContextMenuInfo.position);       
        // Ids 1 to 4 are the values onContextItemSelected switches on. The first three entries
        // appear for every row, while "Open With" (id 4) is added only for files.
        menu.add(0, 1, 0, "Send Via Bluetooth");
        menu.add(0, 2, 1, "Share");
        menu.add(0, 3, 2, "Send a Link");
        if(dropboxFileItem !=null && dropboxFileItem.isFile())
        {
                menu.add(0, 4, 3, "Open With");
        }        
}

@Override
public boolean onContextItemSelected(MenuItem item)
{
        // Stays true except for unknown ids, which are reported back as unhandled.
        boolean handled = true;
        AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        ArrayAdapter<DropboxFileItem> adapter = (ArrayAdapter<DropboxFileItem>)getListAdapter();
        final DropboxFileItem dropboxFileItem = adapter.getItem(adapterContextMenuInfo.position);
        int itemId = item.getItemId();
        if(itemId == 1)
        {
                // Bluetooth sending applies only to files and needs a connection; directories are
                // ignored silently. The work goes to DownloadAndSendViaBT, which gets the item,
                // this fragment and the download folder.
                if(dropboxFileItem.isFile())
                {
                        boolean connOpt = Utils.checkIfInternetAvailable(getActivity());
                        if(connOpt)
                        {
                    DownloadAndSendViaBT downloadFile = new DownloadAndSendViaBT(dropboxFileItem,this,downloadPath);                 
                    downloadFile.execute(dropboxFileItem);
                        }
                        else
                        {
                                Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                }
        }
        else
        if(itemId == 2)
        {
                // Share uses the same file and connection checks, then hands the item to
                // DownloadAndSendViaIntent.
                if(dropboxFileItem.isFile())
                {
                        boolean connOpt = Utils.checkIfInternetAvailable(getActivity());
                        if(connOpt)
                        {
                    DownloadAndSendViaIntent downloadAndSendViaIntent = new DownloadAndSendViaIntent(dropboxFileItem, this,downloadPath);
                    downloadAndSendViaIntent.execute(dropboxFileItem);
                        }
                        else
                        {
                                Toast.makeText(getActivity(), "Unable to download File. No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                }
        }
        else
        if(itemId == 3)
        {
                // Link creation calls the network, so it runs on a new thread behind a
                // cancellable, indeterminate progress dialog. This entry is offered for
                // directories as well as files.
                final BtFileTransferApp btFileTransferApp = (BtFileTransferApp) getActivity().getApplication();
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Send a Link", "Creating...", true, true);
                Thread thread = new Thread(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                DropboxAPI<AndroidAuthSession> mApi = btFileTransferApp.getDropboxAPI();                                                
                                try
                                {
                                // Asks Dropbox for a shareable link to the item's remote path; a
                                // null link or a null url sends nothing.
                                DropboxLink dropboxLink = mApi.share(dropboxFileItem.getAbsolutePath());
                                if(dropboxLink != null)
                                {
                                        if(dropboxLink.url != null)
                                        {
                                                // The link goes out as plain text padded with
                                                // newlines, and the activity is started on the UI
                                                // thread.
                                                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                shareIntent.setType("text/plain");                                                
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + dropboxLink.url + "\n");                                                
                                                getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run()
                                                        {
                                                                startActivity(shareIntent);
                                                        }
                                                });
                                        }
                                }
                                }
                                catch(Throwable throwable)
                                {
                                        throwable.printStackTrace();
                                }                                                                       
                                // The dialog is dismissed whether link creation succeeded,
                                // returned nothing or threw, unless the user has left the screen.
                                final Activity activity = getActivity();
                                // With no activity there is no UI thread to post to, so the thread
                                // simply ends.
                                if(activity == null)
                                        return;
                                activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                                if(progressDialog !=null && progressDialog.isShowing())
                                                {
                                                        try
                                                        {
                                                                // An exception from dismiss is printed rather than
                                                                // thrown on the UI thread.
                                                                progressDialog.dismiss();
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                e.printStackTrace();
                                                        }
                                                }                                                                                                        
                                        }
                                });                                               
                                
                        }
                });
                thread.start();
        }
        else
        if(itemId == 4)
        {
                if(dropboxFileItem.isFile())
                        openWith(dropboxFileItem);                                                
        }
        else
        {
                handled = false;
        }
        return handled;
}

private void openWith(final DropboxFileItem dropboxFileItem)
{
        String fileName = dropboxFileItem.getName();
        // Chooses by name and path. An .apk or .APK name is downloaded and handed to the
        // installer, an image path goes to the gallery, and anything else is downloaded and
        // offered to apps that can open it. A mixed-case ending such as ".Apk" falls through to
        // the later branches.
        if(fileName.endsWith(".apk") || fileName.endsWith(".APK"))
        {
                        // The download blocks, so it runs on a new thread while a cancellable
                        // dialog is shown.
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Install App", "Downloading...", true, true);
                Thread thread = new Thread(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                // Returns the local path or null. getActivity is checked again
                                // afterwards because the fragment may have left its activity
                                // during the download.
                                final  String filePath = DropboxUtils.downloadFile(dropboxFileItem, downloadPath,getActivity());                                
                                if(getActivity() != null)
                                {
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                                @Override
                                                public void run()
                                                {
                                                        if(progressDialog !=null && progressDialog.isShowing())
                                                                progressDialog.dismiss();
                                                        // Nothing is installed when the download failed.
                                                        if(filePath != null && filePath.length() > 0)
                                                                DropboxUtils.installPackage(new File(filePath), getActivity());                                                                                                
                                                }
                                        });                                                                                
                                }
                                else
                                {
                                        if(progressDialog !=null && progressDialog.isShowing())
                                                progressDialog.dismiss();
                                }
                        }
                });
                thread.start();                            
        }
        else
        {
                if(Utils.isImage(dropboxFileItem.getAbsolutePath()))
                {
                        // The gallery reads its items from ImageSingleton, so the singleton is
                        // reset first and then filled with only this image, and nothing is
                        // downloaded here. FILE_POSITION 0 selects that image, and PATH_TYPE
                        // "remote" goes with the Dropbox path stored in the item.
                        ImageSingleton.getInstance().reset();
                        Intent intent = new Intent(getActivity(),GalleryActivity.class);
                        ArrayList<GalleryItem> paths= new ArrayList<GalleryItem>();
                        paths.add(new GalleryItem(dropboxFileItem.getAbsolutePath(), dropboxFileItem.getName()));
                        intent.putExtra("FILE_POSITION",0);
                        intent.putExtra("PATH_TYPE","remote");
                        ImageSingleton.getInstance().addItems(paths);
                        startActivity(intent);                        
                }
                else
                {
                        // Follows the same download-then-act pattern as the .apk branch, but
                        // offers the downloaded file through Utils.showTargetApps.
                        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Opening...", true, true);
                        Thread thread = new Thread(new Runnable()
                        {
                                @Override
                                public void run()
                                {
                                        final  String filePath = DropboxUtils.downloadFile(dropboxFileItem, downloadPath,getActivity());                                                                 
                                        if(getActivity() != null)
                                        {
                                                getActivity().runOnUiThread(new Runnable()
                                                {
                                                        @Override
                                                        public void run()
                                                        {
                                                                if(progressDialog !=null && progressDialog.isShowing())
                                                                        progressDialog.dismiss();                                                                
                                                                // Nothing is opened when the download failed.
                                                                if(filePath != null && filePath.length() > 0)
                                                                        Utils.showTargetApps(getActivity(), new FileItem(new File(filePath),false));
                                                        }
                                                });                                                                                
                                        }
                                        else
                                        {
                                                if(progressDialog !=null && progressDialog.isShowing())
                                                        progressDialog.dismiss();
                                        }
                                }
                        });
                        thread.start();                        
                }
        }
}

@Override
public void onSuccess(final List<Entry> entList)
{
        // Adapter changes are posted to the UI thread, so this may be called from any thread. The
        // list is replaced, not merged: it is cleared, one item is added per entry in the given
        // order, and the view is refreshed.
        getActivity().runOnUiThread(new Runnable()
        {
                @Override
                public void run()
                {                                                      
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        for(Entry ent:entList)
                        {                                
                                DropboxFileItem dropboxFileItem = null;
                                // isDir sets the directory flag. The other metadata is copied
                                // straight across, and the modified timestamp string is parsed
                                // with RESTUtility.parseDate.
                                if(ent.isDir)
                                {
                                        dropboxFileItem = new DropboxFileItem(ent.fileName(),true);
                                }
                                else
                                {
                                        dropboxFileItem = new DropboxFileItem(ent.fileName(),false);
                                }                                
                                dropboxFileItem.setThumbExists(ent.thumbExists);
                                dropboxFileItem.setReadOnly(ent.readOnly);
                                dropboxFileItem.setSize(ent.bytes);
                                dropboxFileItem.setAbsolutedPath(ent.path);
                                dropboxFileItem.setMimeType(ent.mimeType);
                                dropboxFileItem.setLastModified(RESTUtility.parseDate(ent.modified));                                
                                adapter.add(dropboxFileItem);
                        }
                        adapter.notifyDataSetChanged();
                }
        });
}

/**
 * Nothing is shown when loading begins.
 */
@Override
public void onLoadingStart()
{
        
}

/**
 * Returns no SearchBaseAdapter; this list is backed by the ArrayAdapter instead.
 */
@Override
public SearchBaseAdapter getAdapter()
{
        return null;
}


}
