/*
 * Shows a Dropbox folder listing under an ad banner and an action bar, once a Dropbox session is
 * linked. onCreate builds the session from a token kept in shared preferences. If that session is
 * already linked, viewFiles puts a DropboxFilesListFragment in the container straight away.
 * Otherwise the OAuth 2 login starts, and onResume finishes it, saves the token and then calls
 * viewFiles. The PathBar holds the current folder: its listener, the back key and goOneStepBack
 * all move the listing through it, and fragments reach it through the FileListCallback methods.
 * The linked API object is also handed to the application object.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFilesListFragment;
import my.mobi.android.apps4u.btfiletransfer.dropbox.PathBar;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileGridFragment;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileListCallback;
import my.mobi.android.apps4u.fileutils.StorageHelper;

public class DropboxActivity extends AppCompatActivity implements FileListCallback {
    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    final static private String ACCOUNT_PREFS_NAME = "prefs";
    final static private String ACCESS_KEY_NAME = "ACCESS_KEY";
    final static private String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private PathBar pathBar;
    /**
     * Counts onResume calls; the first resume after onCreate counts as 1. When a resume leaves the
     * session unlinked and the count is exactly 2, onResume shows an error and closes the
     * activity. A completed login resets it to 0, and so does onDestroy.
     */
    private int resumeCount=0;


    /**
     * Built in onCreate around the session from buildSession. onResume reads its session, so it
     * must be set before the first resume.
     */
    private DropboxAPI<AndroidAuthSession> mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        // Any failure while setting up the ad, even an Error, is only logged, and the rest of the
        // screen still opens.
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

        ActionBar actionBar = getSupportActionBar();

        actionBar.setIcon(R.drawable.dropbox);
        actionBar.setTitle("Dropbox");
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable( R.color.color_gdrive));
        BtFileTransferApp app=(BtFileTransferApp)getApplication();


        // We create a new AuthSession so that we can use the Dropbox API.
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);
        // checkAppKeySetup may call finish(); onCreate then stops, so no login or listing starts.
        checkAppKeySetup();
        if (isFinishing()) {
            return;
        }

        // A token restored by loadAuth makes the session linked here, so the list opens without a
        // login. Otherwise the Dropbox login screen starts, and the work goes on in onResume when
        // this activity comes back.
        if(isValidSession()){
            viewFiles();
            // The API goes to the application object only once the session is linked, either here
            // or after a login in onResume.
            app.setDropboxApi(mApi);

        }else{

            mApi.getSession().startOAuth2Authentication(DropboxActivity.this);
        }
    }



    /**
     * Returns the parent of a Dropbox folder path, with a trailing slash, and moves the PathBar
     * there. Example: "/a/b" becomes "/a/b/", which splits into "", "a" and "b"; the last part
     * "b/" is found at index 3, so the result is "/a/". From "/a" the result is "/". For "/" it
     * returns "/" and leaves the bar alone. Any exception while cutting yields "/", and the bar is
     * moved there.
     */
    public String goOneStepBack(String title) {

        if (!title.equalsIgnoreCase("/")) {
            try {

                // Adding a trailing slash first means the last segment plus "/" is always present
                // in the string.
                if(!title.endsWith("/")){
                    title=title+"/";
                }
                String[] segments = title.split("/");
                String lastSegment = segments[segments.length - 1]+"/";
                // lastIndexOf takes the last match, so a repeated name only loses its final part:
                // "/a/a/" gives "/a/".
                title = title.substring(0, title.lastIndexOf(lastSegment));
            } catch (Exception e) {
                e.printStackTrace();
                title = "/";
            }
            this.setCurrenPath(title);
        } else {
            title = "/";

        }
        return title;

    }




    @Override
    public void onBackPressed() {
        final PathBar pathBar = (PathBar) findViewById(R.id.backTextView);
        String title = pathBar.getCurrentDirectory().getAbsolutePath();
        // At the root the activity closes. Deeper down, only a DropboxFilesListFragment is moved
        // to the parent folder; with any other fragment in the container, the key does nothing.
        if (title != null && title.equalsIgnoreCase("/")) {
            finish();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dropbox_container);
            if (fragment instanceof DropboxFilesListFragment) {
                DropboxFilesListFragment filesListFragment = (DropboxFilesListFragment) fragment;
                String currentPath= pathBar.getCurrentDirectory().getAbsolutePath();
                String path = goOneStepBack(currentPath);
                filesListFragment.updateFileList(path);
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dropbox_option_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the three handled items; any other item goes to the superclass.
        boolean rt = true;

        switch (item.getItemId()) {

            // Up in the action bar closes the activity outright, while the back key walks up
            // through folders.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_bluetooth_admin:
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
                break;

            case R.id.action_dropbox_search:
                Intent search = new Intent(this,DropboxSearchActivity.class);
                startActivity(search);

                break;


            default:
                rt = super.onOptionsItemSelected(item);
        }

        return rt;
    }


    public boolean isValidSession(){
        // False when no API has been built; otherwise it reports whether the session is linked.
        return mApi == null?false:mApi.getSession().isLinked();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, including the first one after onCreate. See the comment on the
        // resumeCount field.
        resumeCount++;
        // authenticationSuccessful signals a returned login, and isLinked stays false until
        // finishAuthentication runs. So the branch below runs only while a login still needs
        // completing.
        AndroidAuthSession session = mApi.getSession();
        // The next part must be inserted in the onResume() method of the
        // activity from which the authentication was started, so
        // that Dropbox authentication completes properly.

        if (session.authenticationSuccessful() && !session.isLinked()) {
            // The count of resumes restarts from this point, so the close-at-2 check measures from
            // the login just returned.
            resumeCount=0;
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();
                // The token is saved before the list is shown, so a later onCreate can restore it
                // through loadAuth and skip the login.
                storeAuth(session);
                BtFileTransferApp app=(BtFileTransferApp)getApplication();
                app.setDropboxApi(mApi);
                viewFiles();
            } catch (Exception e) {
                // On failure the screen stays open with no file list.
                showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
            }
        } else {
            // No login is pending and the session is not linked. Once resumeCount is exactly 2,
            // the user is told and the activity closes.
            if(!isValidSession()) {
                if(resumeCount==2) {
                    showToast("Couldn't authenticate with Dropbox:");
                    finish();
                }
            }
        }
    }






    /**
     * Connects the PathBar to the fragment in the container and shows a new
     * DropboxFilesListFragment. It must run before setCurrenPath, which uses the pathBar field set
     * here. The fragment gets the intent's show_hidden extra and the StorageHelper's first memory
     * card, so at least one card must be known.
     */
    private void viewFiles(){
        pathBar = (PathBar) findViewById(R.id.backTextView);

        pathBar.setOnDirectoryChangedListener(new PathBar.OnDirectoryChangedListener() {
            @Override
            public void directoryChanged(DropboxFileItem newCurrentDir) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dropbox_container);
                if (fragment instanceof DropboxFilesListFragment) {
                    DropboxFilesListFragment fragment1 = (DropboxFilesListFragment) fragment;
                    fragment1.updateFileList(newCurrentDir.getAbsolutePath());
                } else {
                    // Any fragment that is not a DropboxFilesListFragment is cast to
                    // FileGridFragment, so the container must hold one of these two.
                    FileGridFragment fragment1 = (FileGridFragment) fragment;
                    fragment1.updateFileList(newCurrentDir.getAbsolutePath());
                }

            }
        });

        Bundle bundle=new Bundle();

        bundle.putBoolean("show_hidden",getIntent().getBooleanExtra("show_hidden", false));

        BtFileTransferApp app =(BtFileTransferApp)getApplication();

        StorageHelper storageHelper=app.getStorageHelper();
        bundle.putSerializable("memCard",storageHelper.getMemCards().get(0));

            Fragment fragment = new DropboxFilesListFragment();
            fragment.setArguments(bundle);

        // replace drops whatever fragment was there, so each call starts a new listing.
        getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Besides resetting the counter, clears the static lists shared with MainActivity and
        // FileBrowserActivity, so their entries do not outlive this screen.
        resumeCount=0;
        super.onDestroy();
        MainActivity.copyPaths.clear();
        FileBrowserActivity.positionStack.clear();
    }

    /**
     * Closes the activity with a toast when the key or the secret starts with "CHANGE". It also
     * closes it when no installed activity handles a view intent with the "db-" scheme built from
     * APP_KEY; that toast names the AuthActivity entry the manifest needs.
     */
    private void checkAppKeySetup() {
        // Check to make sure that we have a valid app key
        if (APP_KEY.startsWith("CHANGE") ||
                APP_SECRET.startsWith("CHANGE")) {
            showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");
            finish();
            // Returning here avoids a second check and a second toast after finish.
            return;
        }

        // Check if the app has set up its manifest properly.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY;
        String uri = scheme + "://1/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        // An empty result means no manifest entry handles the scheme.
        if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
            showToast("URL scheme in your app's " +
                    "manifest is not set up correctly. You should have a " +
                    "com.dropbox.client2.android.AuthActivity with the " +
                    "scheme: " + scheme);
            finish();
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * Loads a stored OAuth 2 access token into the session, if one was saved.
     */
    private void loadAuth(AndroidAuthSession session) {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        // Both values must be present and non-empty. Only the secret is used, as the OAuth 2
        // token; the key only holds the marker that storeAuth writes.
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) return;

        session.setOAuth2AccessToken(secret);
    }

    /**
     * Keeps the OAuth 2 access token of the session in a local store.
     */
    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        // With no token nothing is written, and any values saved earlier stay.
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // A fixed marker goes in the key slot so that the non-empty check in loadAuth passes.
            // commit writes synchronously, before the caller shows the list.
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();
            return;
        }

    }

    /**
     * Restoring a saved token here lets isValidSession be true without a new login.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    @Override
    public void setCurrenPath(String path) {

        // Relies on pathBar being set by viewFiles; before that call the field is null.
        this.pathBar.cd(path);
    }

    @Override
    public String getCurrentPath() {
        PathBar pathBar = (PathBar) findViewById(R.id.backTextView);
        String path= pathBar.getCurrentDirectory().getAbsolutePath();
        // Adds a slash except at the root: "/a" gives "/a/", while "/" stays "/".
        if(!path.equalsIgnoreCase("/")){
            path=path+"/";
        }
        return path;
    }
}
