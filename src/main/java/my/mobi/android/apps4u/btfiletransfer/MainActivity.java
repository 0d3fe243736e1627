package my.mobi.android.apps4u.btfiletransfer;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.apache.commons.io.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.applist.AppGridFragment;
import my.mobi.android.apps4u.btfiletransfer.applist.AppListFragment;
import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;
import my.mobi.android.apps4u.btfiletransfer.documents.DocsGridFragment;
import my.mobi.android.apps4u.btfiletransfer.documents.DocsListFragment;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileGridFragment;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileListCallback;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FilesListFragment;
import my.mobi.android.apps4u.btfiletransfer.fragments.Callbacks;
import my.mobi.android.apps4u.btfiletransfer.fragments.LeftPaneFragment;
import my.mobi.android.apps4u.btfiletransfer.model.ShortcutObject;
import my.mobi.android.apps4u.btfiletransfer.music.MusicGridFragment;
import my.mobi.android.apps4u.btfiletransfer.music.MusicListFragment;
import my.mobi.android.apps4u.btfiletransfer.photo.PhotoGridFragment;
import my.mobi.android.apps4u.btfiletransfer.photo.PhotoListFragment;
import my.mobi.android.apps4u.btfiletransfer.search.SearchDialog;
import my.mobi.android.apps4u.btfiletransfer.videos.VideoGridFragment;
import my.mobi.android.apps4u.btfiletransfer.videos.VideoListFragment;
import my.mobi.android.apps4u.btfiletransfer.zipfiles.ZipFilesGridFragment;
import my.mobi.android.apps4u.btfiletransfer.zipfiles.ZipFilesListFragment;
import my.mobi.android.apps4u.fileutils.StorageHelper;

/**
 * Home screen: the left pane of places. On a tablet (two panes, twopaneLayout) the chosen place
 * shows on the right under the breadcrumbs; on a phone it opens its own screen.
 */
public class MainActivity extends AppCompatActivity implements Callbacks, FileListCallback {

    /**
     * Files copied with Copy, waiting for Paste.
     */
    public static List<FileItem> copyPaths = new ArrayList<FileItem>();
    private PathBar pathBar;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        pathBar = (PathBar) findViewById(R.id.backTextView);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_pane_container, new LeftPaneFragment()).commit();
            // The left pane checks "Files" without telling us, so its content is shown here.
            if (isTwoPane()) {
                showFiles();
            }
        }
        if (pathBar != null) {
            pathBar.setOnDirectoryChangedListener(new PathBar.OnDirectoryChangedListener() {
                @Override
                public void directoryChanged(File newCurrentDir) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
                    if (fragment instanceof FilesListFragment) {
                        ((FilesListFragment) fragment).updateFileList(newCurrentDir.getAbsolutePath());
                    } else if (fragment instanceof FileGridFragment) {
                        ((FileGridFragment) fragment).updateFileList(newCurrentDir.getAbsolutePath());
                    }
                }
            });
        }
        Eula.show(this);
    }

    private boolean isTwoPane() {
        return findViewById(R.id.twopaneLayout) != null;
    }

    private boolean showHidden() {
        return preferences.getBoolean("show_hidden", false);
    }

    private boolean isListView() {
        return preferences.getString("view_mode", "list_view").equalsIgnoreCase("list_view");
    }

    /**
     * Shows the fragment in the right pane, with show_hidden added to its arguments.
     */
    private void showContent(Fragment fragment, Bundle args) {
        args.putBoolean("show_hidden", showHidden());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    private void showFiles() {
        showContent(isListView() ? new FilesListFragment() : new FileGridFragment(), new Bundle());
    }

    /**
     * A category over all storage: on a tablet its list or grid in the right pane, on a phone its
     * list in place of the left pane, Back returning to the places.
     */
    private void showCategory(Fragment listFragment, Fragment gridFragment) {
        Bundle args = new Bundle();
        args.putStringArrayList("STORAGE_PATHS", getStoragePaths());
        if (isTwoPane()) {
            showContent(isListView() ? listFragment : gridFragment, args);
        } else {
            args.putBoolean("show_hidden", showHidden());
            listFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.left_pane_container, listFragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * The primary storage first, then any removable cards.
     */
    private ArrayList<String> getStoragePaths() {
        StorageHelper storageHelper = ((BtFileTransferApp) getApplication()).getStorageHelper();
        ArrayList<String> storagePaths = new ArrayList<String>();
        storagePaths.add(storageHelper.getExternalStorageDirectory());
        storagePaths.addAll(storageHelper.getSdCardPaths());
        return storagePaths;
    }

    @Override
    public void onItemSelected(ShortcutObject currentItem) {
        if (!currentItem.isClickable()) {
            return;
        }
        String title = currentItem.getTitle();
        if (title.equals("Files")) {
            if (isTwoPane()) {
                showFiles();
            } else {
                startActivity(new Intent(this, FileBrowserActivity.class).putExtra("show_hidden", showHidden()));
            }
        } else if (title.equals("Documents")) {
            if (isTwoPane()) {
                showCategory(new DocsListFragment(), new DocsGridFragment());
            } else {
                startActivity(new Intent(this, DocumentsActivity.class)
                        .putStringArrayListExtra("STORAGE_PATHS", getStoragePaths()).putExtra("show_hidden", showHidden()));
            }
        } else if (title.equals("Photos")) {
            showCategory(new PhotoListFragment(), new PhotoGridFragment());
        } else if (title.equals("Videos")) {
            showCategory(new VideoListFragment(), new VideoGridFragment());
        } else if (title.equals("Music")) {
            showCategory(new MusicListFragment(), new MusicGridFragment());
        } else if (title.equals("Zip Files")) {
            showCategory(new ZipFilesListFragment(), new ZipFilesGridFragment());
        } else if (title.equals("GDrive")) {
            startActivity(new Intent(this, GDriveActivity.class).putExtra("show_hidden", showHidden()));
        } else if (title.equals("My Apps")) {
            if (isTwoPane()) {
                showContent(isListView() ? new AppListFragment() : new AppGridFragment(), new Bundle());
            } else {
                startActivity(new Intent(this, AppsListActivity.class));
            }
        } else if (title.equals("Dropbox")) {
            startActivity(new Intent(this, DropboxActivity.class).putExtra("show_hidden", showHidden()));
        }
    }

    @Override
    public void setCurrenPath(String path) {
        pathBar.cd(path);
    }

    @Override
    public String getCurrentPath() {
        String path = pathBar.getCurrentDirectory().getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            new SearchDialog(this, getStoragePaths()).buildDialog().show();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_bluetooth_name) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            } else {
                new BluetoothIdentityDialog(this, bluetoothAdapter.getName(), bluetoothAdapter)
                        .buildDialog().show();
            }
        } else if (id == R.id.action_credits) {
            new AlertDialog.Builder(this).setTitle(R.string.credits_title)
                    .setMessage(Eula.readCredits(this))
                    .setPositiveButton(R.string.ok_label, null).create().show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
