/*
 * Browses local storage in a list or grid fragment, with the storage cards offered as the action
 * bar's navigation list and a PathBar for the current folder. Choosing a card, or switching the
 * view mode from the menu, goes through launchFragment. launchFragment reads the "view_mode"
 * preference and replaces the container with a FilesListFragment or a FileGridFragment. The
 * PathBar listener, the back image and the back key all move the fragment to another folder, and
 * the last two use goOneStepBack to find the parent. The static positionStack is emptied when this
 * screen is created or destroyed.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileGridFragment;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileListCallback;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FilesListFragment;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.MemCardsSpinnerAdapter;
import my.mobi.android.apps4u.fileutils.MemCard;
import my.mobi.android.apps4u.fileutils.StorageHelper;

public class FileBrowserActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, FileListCallback {
    /**
     * Static, so shared across screens. This activity only clears it, in onCreate and onDestroy,
     * and DropboxActivity clears it as well.
     */
    public static LinkedList<Short> positionStack = new LinkedList<Short>();
    public static final int CODE_SD=0;
    /**
     * Adapter over the StorageHelper's memory cards. It also supplies the card that is selected in
     * the navigation list.
     */
    private MemCardsSpinnerAdapter<MemCard> memCardSpinnerAdapter;
    PathBar pathBar;
    private SharedPreferences preferences;
    private String viewMode;
    /**
     * True while grid mode is active; the menu code keeps it in step with the "view_mode"
     * preference.
     */
    protected boolean mainView=false;
    /**
     * Path treated as the top of the tree by back navigation.
     */
    public String rootPath="/";
    /**
     * Used when no "view_mode" has been saved. Any stored value other than "list_view", ignoring
     * case, means grid.
     */
    String defaultView="list_view";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        try {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequestSmartBanner = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("AA27FC2B6099F77BD09A06D63C524EEF")
                    .addTestDevice("675697A0AF3C7FB2D2DEC2604BA7E7E4")
                    .addTestDevice("8AE72B6C79F77C7920A4F168BD6E1C8D")
                    .addTestDevice("0F4F4F364D3E2E09435D3081C9E8246F")
                    .addTestDevice("0AC32E63EA27B4DA75A9856CAFCE44B9")
                    .addTestDevice("1FDBB73CDEFB33663720814C970DBC07")
                    .build();

            mAdView.loadAd(adRequestSmartBanner);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Clears positions left from an earlier visit before any fragment is created.
        positionStack.clear();

        ActionBar actionBar = getSupportActionBar();
        BtFileTransferApp btFileTransferApp=(BtFileTransferApp)this.getApplication();
        StorageHelper storageHelper=btFileTransferApp.getStorageHelper();
        List<MemCard> memCards=storageHelper.getMemCards();
        // Both branches build the same adapter. From API 21 on, the icon is transparent; only
        // older versions set the folder icon and turn the title on.
        if(Build.VERSION.SDK_INT>=21){
            actionBar.setIcon(android.R.color.transparent);
            memCardSpinnerAdapter= new MemCardsSpinnerAdapter<MemCard>(
                    getSupportActionBar().getThemedContext(),android.R.layout.simple_spinner_dropdown_item,memCards);
        }else{
            memCardSpinnerAdapter= new MemCardsSpinnerAdapter<MemCard>(
                    getSupportActionBar().getThemedContext(),android.R.layout.simple_spinner_dropdown_item,memCards);
            actionBar.setIcon(R.drawable.directory_icon);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Selecting an entry calls onNavigationItemSelected, which opens that card's files.
        actionBar.setListNavigationCallbacks(memCardSpinnerAdapter, this);

        storageHelper.getSdCardPaths();

        actionBar.setTitle("Files");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable( R.color.color_files));
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        viewMode= preferences.getString("view_mode", defaultView);

        pathBar = (PathBar) findViewById(R.id.backTextView);

        pathBar.setOnDirectoryChangedListener(new PathBar.OnDirectoryChangedListener() {
            @Override
            public void directoryChanged(File newCurrentDir) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.files_container);
                if (fragment instanceof FilesListFragment) {
                    FilesListFragment filesListFragment = (FilesListFragment) fragment;
                    filesListFragment.updateFileList(newCurrentDir.getAbsolutePath());
                } else {
                    FileGridFragment fileGridFragment = (FileGridFragment) fragment;
                    fileGridFragment.updateFileList(newCurrentDir.getAbsolutePath());
                }

            }
        });

        ImageView backImage = (ImageView) findViewById(R.id.backImageView);

            // Unlike onBackPressed, this has no root check. At "/" the path passed on is "//",
            // which splits into no segments, so goOneStepBack hits an index error and falls back
            // to rootPath.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.files_container);
                    if (fragment instanceof FilesListFragment) {
                        FilesListFragment filesListFragment = (FilesListFragment) fragment;
                        String currentPath = pathBar.getCurrentDirectory().getAbsolutePath() + "/";
                        String path = goOneStepBack(currentPath);
                        filesListFragment.updateFileList(path);
                    } else {
                        FileGridFragment fileGridFragment = (FileGridFragment) fragment;
                        String currentPath = pathBar.getCurrentDirectory().getAbsolutePath() + "/";
                        String path = goOneStepBack(currentPath);
                        fileGridFragment.updateFileList(path);
                    }
                }
            });




    }
    @Override
    public void setCurrenPath(String path) {

        pathBar.cd(path);
    }

    @Override
    public String getCurrentPath() {
        PathBar pathBar = (PathBar) findViewById(R.id.backTextView);
        // Always adds a slash, so the root "/" comes back as "//".
        return pathBar.getCurrentDirectory().getAbsolutePath() + "/";
    }

    /**
     * Expects a path with a trailing slash, as its callers pass it, and returns the parent with a
     * trailing slash while moving the PathBar there. Example: "/sdcard/Download/" splits into "",
     * "sdcard" and "Download"; "Download/" is last found at index 8, so the result is "/sdcard/".
     * A path without the trailing slash gives -1 from lastIndexOf, so substring throws and the
     * result is rootPath. A path equal to rootPath returns rootPath and leaves the bar alone.
     */
    public String goOneStepBack(String title) {

        if (!title.equalsIgnoreCase(rootPath)) {
            try {

                String[] segments = title.split("/");
                String lastSegment = segments[segments.length - 1] + "/";
                title = title.substring(0, title.lastIndexOf(lastSegment));
            } catch (Exception e) {
                title = rootPath;
            }
            this.setCurrenPath(title);
        } else {
            title = rootPath;

        }
        return title;


    }




    @Override
    public void onBackPressed() {
        final PathBar pathBar = (PathBar) findViewById(R.id.backTextView);

        String title = pathBar.getCurrentDirectory().getAbsolutePath();
        // The root test uses the path without the added slash, so "/" matches here and the
        // activity closes.
        if (title != null && title.equalsIgnoreCase(rootPath)) {
            finish();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.files_container);

            if (fragment instanceof FilesListFragment) {
                FilesListFragment filesListFragment = (FilesListFragment) fragment;
                String currentPath = pathBar.getCurrentDirectory().getAbsolutePath() + "/";
                String path = goOneStepBack(currentPath);
                filesListFragment.updateFileList(path);
            } else {
                // Any fragment that is not a FilesListFragment is cast to FileGridFragment here
                // too.
                FileGridFragment filesGridFragment = (FileGridFragment) fragment;

                String currentPath = pathBar.getCurrentDirectory().getAbsolutePath() + "/";
                String path = goOneStepBack(currentPath);
                filesGridFragment.updateFileList(path);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.files_option_menu, menu);
        // An error while setting the icon is only logged, and the menu is still shown.
        try{


            MenuItem menuItem=menu.findItem(R.id.action_view);
            if(menuItem!=null){
                viewMode= preferences.getString("view_mode", defaultView);
                // The icon follows the stored mode: the list icon and mainView false for
                // "list_view", the grid icon and mainView true for anything else.
                if (viewMode.equalsIgnoreCase("list_view")) {
                    mainView =false;
                    menuItem.setIcon(R.drawable.ic_action_view_as_list);
                } else {
                    mainView =true;
                    menuItem.setIcon(R.drawable.ic_action_view_as_grid);
                }
            }

        }catch(Throwable e){
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_bluetooth_admin:
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);

                break;
            case R.id.action_view:
                // Switches to the other mode, saves it, and updates the icon to match.
                if (mainView) {
                    item.setIcon(R.drawable.ic_action_view_as_list);
                    mainView =false;


                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("view_mode", "list_view");
                        editor.commit();


                } else {
                    item.setIcon(R.drawable.ic_action_view_as_grid);
                      mainView =true;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("view_mode", "grid_view");
                    editor.commit();
                }

                // The fragment is rebuilt for the selected card, with the card's path set to the
                // current folder plus a slash. The new view therefore opens where the old one was.
                MemCard memCard=memCardSpinnerAdapter.getItem(getSupportActionBar().getSelectedNavigationIndex());
                memCard.setPath(getCurrentPath());
                launchFragment(memCard);

                break;


            default:
                rt = super.onOptionsItemSelected(item);
        }

        return rt;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static lists shared with MainActivity and DropboxActivity.
        MainActivity.copyPaths.clear();
        positionStack.clear();
    }
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Each selection replaces the fragment, starting from whatever path the card holds.
        MemCard memCard= memCardSpinnerAdapter.getItem(itemPosition);
        launchFragment(memCard);
        return true;    }

    private void launchFragment(MemCard memCard){
        // The preference is read again on each call, so a mode the menu has just saved takes
        // effect.
        viewMode= preferences.getString("view_mode", defaultView);
        Bundle bundle=new Bundle();
        // The fragment gets the intent's show_hidden extra and the card, the same arguments that
        // DropboxActivity passes.
        bundle.putBoolean("show_hidden",getIntent().getBooleanExtra("show_hidden", false));
        bundle.putSerializable("memCard",memCard);

        Fragment fragment=null;
        if(viewMode.equalsIgnoreCase("list_view")) {
             fragment = new FilesListFragment();

        }else{
             fragment=new FileGridFragment();
        }

        fragment.setArguments(bundle);


        // replace discards the previous fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.files_container, fragment).commit();

    }
}
