/*
 * Runs Robolectric tests that drive the Dropbox browsing screen end to end. Each test fills a
 * temporary folder named by the "dropbox.root" system property, and expects the screens to mirror
 * it and to change it. The static helpers open the screen through MainActivity, read the list's
 * names, fire context items, drive dialogs and file pickers, and poll with waitFor until
 * asynchronous work settles. The tests share the system property, the main looper, Robolectric's
 * latest-dialog and latest-toast records, and the ImageSingleton, so several helpers idle the
 * looper before they read results.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFileItem;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFilePickerActivity;
import my.mobi.android.apps4u.btfiletransfer.dropbox.DropboxFilesListFragment;
import my.mobi.android.apps4u.btfiletransfer.dropbox.PathBar;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * Gives each test a fresh folder, which JUnit removes after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The folder the tests seed and then check. setUp sets it before each test.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = temp.newFolder("dropbox");
        // A system property is global to the JVM, so tearDown clears it. Without that, a later
        // test would still see a folder that has been deleted.
        System.setProperty("dropbox.root", root.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.root");
    }

    /**
     * Polls up to 250 times. Each pass moves the looper clock 20 ms and sleeps 20 ms, so the wait
     * gives up after about five seconds. The final assert checks the condition once more, so a
     * timeout fails the test instead of returning quietly.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            // Also moves the clock on, for work that waits on it (Picasso's batches).
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The real sleep gives work on other threads wall-clock time to finish. Moving the
            // looper clock alone does not do that.
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Creates the parent folders first, so nested paths such as "Photos/a.txt" work. Text is
     * written as UTF-8, so "bb" is two bytes and "hello" is five, as the length checks expect.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Taps "Dropbox" in MainActivity's left pane and starts the activity it asks for. */
    static DropboxActivity open() {
        MainActivity main = MainActivityTest.start();
        // Passes a null view and uses 9 as both position and id.
        MainActivityTest.leftPane(main).performItemClick(null, 9, 9);
        // Takes and consumes the intent MainActivity started, so a later getNextStartedActivity
        // sees only newer intents.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DropboxActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("show_hidden"));
        // setup() takes the activity through create, start and resume, so its fragment and list
        // exist on return.
        return Robolectric.buildActivity(DropboxActivity.class, intent).setup().get();
    }

    static DropboxFilesListFragment list(DropboxActivity activity) {
        // Finds the list fragment by its container id. Every other list helper goes through here.
        return (DropboxFilesListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dropbox_container);
    }

    /**
     * Scans the adapter in order and returns the first item with that name, or null if none
     * matches. Unlike names, it expects the adapter to be set already.
     */
    static DropboxFileItem item(DropboxActivity activity, String name) {
        ListAdapter adapter = list(activity).getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((DropboxFileItem) adapter.getItem(i)).getName().equals(name)) {
                return (DropboxFileItem) adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Gives -1 when the name is not listed.
     */
    static int position(DropboxActivity activity, String name) {
        return names(activity).indexOf(name);
    }

    static List<String> names(DropboxActivity activity) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list(activity).getListAdapter();
        // The null check lets polling start before the list has any adapter. It returns an empty
        // list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((DropboxFileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Compares whole ordered lists, so both order and count must match. For example, expecting
     * "Photos", "b.txt" fails on "b.txt", "Photos".
     */
    static void waitForNames(final DropboxActivity activity, String... expected) throws Exception {
        waitFor(() -> names(activity).equals(Arrays.asList(expected)));
    }

    /** Chooses an item of a row's context menu, as the list's long-press menu hands it on. */
    static void contextItem(Activity activity, int id, final int position) {
        // Overrides getMenuInfo so that any handler reading the row from the menu info sees the
        // given position, used as both position and id.
        MenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        // Activity routes a selection on FEATURE_CONTEXT_MENU to onContextItemSelected, the same
        // path a long-press menu takes.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    static AlertDialog latestDialog() {
        // Runs posted work first, so a dialog shown from a handler is already recorded.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the work posted by the button's click run before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the picker that the caller started: taps the row named tap (a folder opens, a file is
     * checked) unless it is null, then OK, and hands the result back to the caller.
     */
    static void pick(Activity caller, Class<? extends Activity> picker, String tap) throws Exception {
        // Consumes the picker request. The same intent is handed back later with receiveResult.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(picker, request).setup().get();
        AbstractFilePickerFragment<?> fragment = (AbstractFilePickerFragment<?>) activity
                .getSupportFragmentManager().findFragmentByTag("filepicker_fragment");
        final ListView rows = listIn(fragment.getView());
        if (tap != null) {
            // Uses a one-element array because a lambda can only capture effectively final locals
            // but must record the row.
            final int[] row = {-1};
            waitFor(() -> {
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    View view = rows.getAdapter().getView(i, null, rows);
                    // Reads the label from the second child of each row built by the adapter.
                    // Folder rows may end in "/", so tap "Zfolder" also matches "Zfolder/". If
                    // several rows match, the last one wins.
                    String text = ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString();
                    if (text.equals(tap) || text.equals(tap + "/")) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            });
            rows.performItemClick(null, row[0], row[0]);
        }
        // With no row tapped, OK returns whatever the picker currently has, such as the folder it
        // opened in.
        fragment.onClickOK();
        // Hands the picker's result code and intent to the caller's onActivityResult. This is the
        // step that starts the caller's upload, move or download.
        shadowOf(caller).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree has none.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the search from the Dropbox screen and types the query. */
    static DropboxSearchActivity search(DropboxActivity activity, String query) {
        shadowOf(activity).clickMenuItem(R.id.action_dropbox_search);
        DropboxSearchActivity search = Robolectric.buildActivity(DropboxSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        SearchView searchView = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView();
        // Passes false, so nothing is submitted. Callers still wait for results, because typing
        // alone is expected to search.
        searchView.setQuery(query, false);
        return search;
    }

    static Intent waitForStarted(final Activity activity) throws Exception {
        // Peeking does not consume the intent. The next line consumes it, so each call returns the
        // next new start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void addApp(String packageName, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType(type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void linksOnceThenBrowsesFoldersBackCrumbsAndRefresh() throws Exception {
        write(new File(root, "Photos/a.txt"), "a");
        write(new File(root, "b.txt"), "bb");
        DropboxActivity activity = open();
        // After the first open, an access token is expected in the "prefs" preferences.
        String token = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_SECRET", null);
        assertNotNull(token);
        // Folders are listed before files.
        waitForNames(activity, "Photos", "b.txt");

        ListView listView = list(activity).getListView();
        listView.performItemClick(null, 0, 0);
        waitForNames(activity, "a.txt");
        assertEquals("/Photos/", activity.getCurrentPath());
        write(new File(root, "Photos/c.txt"), "c");
        // c.txt was written after the listing, so it only shows up if refresh reads the folder
        // again.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForNames(activity, "a.txt", "c.txt");
        // Inside a folder, back goes to the parent instead of closing the screen.
        activity.onBackPressed();
        waitForNames(activity, "Photos", "b.txt");
        assertEquals("/", activity.getCurrentPath());

        listView.performItemClick(null, 0, 0);
        waitForNames(activity, "a.txt", "c.txt");
        PathBar pathBar = (PathBar) activity.findViewById(R.id.backTextView);
        ((ViewGroup) ((ViewGroup) pathBar.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        waitForNames(activity, "Photos", "b.txt");
        assertEquals("/", activity.getCurrentPath());
        // At the root, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The next visit uses the stored token and lists straight away.
        DropboxActivity again = open();
        waitForNames(again, "Photos", "b.txt");
        // The second visit keeps the same token rather than linking again.
        assertEquals(token, again.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_SECRET", null));
        assertFalse(again.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void sortsFiltersCreatesRenamesMovesDeletesAndShowsDetails() throws Exception {
        new File(root, "Zfolder").mkdirs();
        write(new File(root, "a.pdf"), "1");
        write(new File(root, "big.txt"), "12345");
        DropboxActivity activity = open();
        waitForNames(activity, "Zfolder", "a.pdf", "big.txt");

        shadowOf(activity).clickMenuItem(R.id.action_sort_files);
        AlertDialog sort = latestDialog();
        // Checks sort choice 1 and confirms with the negative button. The expected order becomes
        // "big.txt", "a.pdf", "Zfolder".
        sort.getListView().setItemChecked(1, true);
        click(sort, AlertDialog.BUTTON_NEGATIVE);
        waitForNames(activity, "big.txt", "a.pdf", "Zfolder");
        shadowOf(activity).clickMenuItem(R.id.files);
        // Filters are checked without waiting, so they must apply to the loaded list at once.
        assertEquals(Arrays.asList("a.pdf", "big.txt"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.folders);
        assertEquals(Arrays.asList("Zfolder"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(Arrays.asList("Zfolder", "a.pdf", "big.txt"), names(activity));

        // Each pair is a name and a spinner index. Index 1 is expected to make a folder ("New")
        // and index 0 an empty file ("empty.txt"), as the checks after the loop show.
        String[][] created = {{"New", "1"}, {"empty.txt", "0"}};
        for (String[] entry : created) {
            shadowOf(activity).clickMenuItem(R.id.action_new_folder);
            AlertDialog dialog = latestDialog();
            ((EditText) dialog.findViewById(R.id.InputEditText)).setText(entry[0]);
            ((Spinner) dialog.findViewById(R.id.fileTypesSpinner)).setSelection(Integer.parseInt(entry[1]));
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            // Each new entry is expected first in the current order.
            waitFor(() -> names(activity).get(0).equals(entry[0]));
        }
        assertTrue(new File(root, "New").isDirectory());
        assertEquals(0, new File(root, "empty.txt").length());

        // Context item 4 opens a dialog that takes a new name. The renamed item must keep its size
        // of 1 byte.
        contextItem(activity, 4, position(activity, "a.pdf"));
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("b.pdf");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> item(activity, "b.pdf") != null);
        assertTrue(item(activity, "b.pdf").isFile());
        assertEquals(1, item(activity, "b.pdf").length());
        assertTrue(new File(root, "b.pdf").isFile());

        // Context item 7 then picks "Zfolder" in the Dropbox picker. big.txt must leave the list
        // and appear inside that folder.
        contextItem(activity, 7, position(activity, "big.txt"));
        pick(activity, DropboxFilePickerActivity.class, "Zfolder");
        waitFor(() -> !names(activity).contains("big.txt"));
        assertTrue(new File(root, "Zfolder/big.txt").isFile());

        // Context item 9 shows a details dialog, with type, path and permissions read from its
        // views.
        contextItem(activity, 9, position(activity, "b.pdf"));
        AlertDialog details = latestDialog();
        assertEquals("application/pdf", ((TextView) details.findViewById(R.id.TypeTextView)).getText().toString());
        assertEquals("/b.pdf", ((TextView) details.findViewById(R.id.PathTextView)).getText().toString());
        assertEquals("Read,Write", ((TextView) details.findViewById(R.id.PermissionsTextView)).getText().toString());

        // Context item 3 deletes a single row, both on disk and from the list.
        contextItem(activity, 3, position(activity, "empty.txt"));
        waitFor(() -> !new File(root, "empty.txt").exists() && !names(activity).contains("empty.txt"));
        ListView listView = list(activity).getListView();
        for (String name : new String[] {"New", "b.pdf"}) {
            // Builds each row through the adapter and ticks its checkbox. action_delete then
            // removes only the ticked entries.
            View row = listView.getAdapter().getView(position(activity, name), null, listView);
            ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
        }
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        waitForNames(activity, "Zfolder");
        assertFalse(new File(root, "New").exists() || new File(root, "b.pdf").exists());
    }

    @Test
    public void uploadsDownloadsSendsAndShares() throws Exception {
        // Without a registered Bluetooth handler for ACTION_SEND, the send intent could not
        // resolve.
        addApp("com.android.bluetooth", Intent.ACTION_SEND, "*/*");
        File external = Environment.getExternalStorageDirectory();
        // Writes 5000 zero bytes to upload.
        Files.write(new File(external, "up.bin").toPath(), new byte[5000]);
        write(new File(root, "note.txt"), "hello");
        DropboxActivity activity = open();
        waitForNames(activity, "note.txt");

        shadowOf(activity).clickMenuItem(R.id.action_upload_file);
        pick(activity, FilePickerActivity.class, "up.bin");
        // Captures the dialog right after the pick, before the upload finishes, so its final
        // counts can be read later.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForNames(activity, "note.txt", "up.bin");
        assertEquals(5000, new File(root, "up.bin").length());
        assertEquals(4, progress.getMax());
        // The progress must end at its maximum.
        assertEquals(4, progress.getProgress());

        contextItem(activity, 8, position(activity, "note.txt"));
        // Taps nothing, so OK returns the picker's starting folder. note.txt is expected to arrive
        // in external storage.
        pick(activity, FilePickerActivity.class, null);
        waitFor(() -> new File(external, "note.txt").length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(new File(external, "note.txt").toPath()), "UTF-8"));

        // Context item 5 is expected to start an ACTION_SEND whose text names the file.
        contextItem(activity, 5, position(activity, "note.txt"));
        Intent link = waitForStarted(activity);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("note.txt"));

        File downloaded = new File(external, "Download/note.txt");
        // Context item 1 downloads into external Download and starts the Bluetooth app with that
        // file as the stream.
        contextItem(activity, 1, position(activity, "note.txt"));
        Intent bluetooth = waitForStarted(activity);
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertEquals(Uri.fromFile(downloaded), bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));
        // Deleting the download forces the share below to fetch it again. The content check at the
        // end proves that it did.
        assertTrue(downloaded.delete());
        contextItem(activity, 2, position(activity, "note.txt"));
        Intent share = waitForStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(downloaded), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hello", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
    }

    @Test
    public void opensFilesShowsThumbnailsAndSearches() throws Exception {
        addApp("com.example.installer", Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        addApp("com.example.pdf", Intent.ACTION_VIEW, "application/pdf");
        // Sets the setting that permits installs from outside the store before the APK is opened.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        write(new File(root, "app.apk"), "apk");
        write(new File(root, "doc.pdf"), "pdf");
        new File(root, "Photos").mkdirs();
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "png", new File(root, "Photos/pic.png"));
        DropboxActivity activity = open();
        waitForNames(activity, "Photos", "app.apk", "doc.pdf");

        ListView listView = list(activity).getListView();
        // Tapping the APK is expected to start an install intent with the APK MIME type, pointing
        // at a file that exists locally.
        listView.performItemClick(null, position(activity, "app.apk"), 0);
        Intent install = waitForStarted(activity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());

        listView.performItemClick(null, position(activity, "doc.pdf"), 0);
        // The PDF opens a chooser dialog titled "Open with" rather than starting an app directly.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Open with".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));

        listView.performItemClick(null, 0, 0);
        waitForNames(activity, "pic.png");
        View row = listView.getAdapter().getView(0, null, listView);
        final ImageView icon = (ImageView) row.findViewById(R.id.file_icon);
        // The 128-pixel source image must show as a 64-pixel-wide bitmap in the row icon.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);

        // Tapping the image starts the gallery with PATH_TYPE "remote" and puts the image into the
        // shared ImageSingleton.
        listView.performItemClick(null, 0, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("remote", gallery.getStringExtra("PATH_TYPE"));
        assertEquals("/Photos/pic.png", ImageSingleton.getInstance().getItems().get(0).getPath());
        final GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        waitFor(() -> "pic.png".equals(String.valueOf(galleryActivity.getActionBar().getTitle())));

        // The query "PIC" must still find pic.png, so search ignores case.
        DropboxSearchActivity search = search(activity, "PIC");
        final ListView results = (ListView) search.findViewById(android.R.id.list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // Clears the singleton, so the check below proves that the search click filled it again.
        ImageSingleton.getInstance().reset();
        results.performItemClick(null, 0, 0);
        assertEquals(GalleryActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/Photos/pic.png", ImageSingleton.getInstance().getItems().get(0).getPath());
    }

    @Test
    public void downloadAndDeleteOfFilesGoneFromDropboxReportFailure() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        DropboxActivity activity = open();
        waitForNames(activity, "a.txt", "b.txt");
        // Removing b.txt after listing leaves the list stale. The download and delete that follow
        // must report failure.
        assertTrue(new File(root, "b.txt").delete());

        contextItem(activity, 8, position(activity, "b.txt"));
        pick(activity, FilePickerActivity.class, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to download File"));

        ListView listView = list(activity).getListView();
        for (String name : new String[] {"a.txt", "b.txt"}) {
            View row = listView.getAdapter().getView(position(activity, name), null, listView);
            ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
        }
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        waitFor(() -> !names(activity).contains("a.txt"));
        assertFalse(new File(root, "a.txt").exists());
        // Only a.txt is removed. b.txt stays listed, and the toast reports the failed delete.
        assertEquals(Arrays.asList("b.txt"), names(activity));
        assertEquals("Unable to Delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensNothingForFilesGoneFromDropbox() throws Exception {
        write(new File(root, "gone.apk"), "apk");
        write(new File(root, "gone.txt"), "txt");
        DropboxActivity activity = open();
        waitForNames(activity, "gone.apk", "gone.txt");
        DropboxSearchActivity search = search(activity, "gone");
        final ListView results = (ListView) search.findViewById(android.R.id.list);
        waitFor(() -> results.getAdapter().getCount() == 2);
        // Removes both files after the results are shown, so every result now points at a missing
        // file.
        assertTrue(new File(root, "gone.apk").delete() && new File(root, "gone.txt").delete());
        for (int i = 0; i < 2; i++) {
            results.performItemClick(null, i, i);
            final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            // No newer dialog replaced the progress dialog, and no activity is started for either
            // result.
            assertSame(progress, ShadowDialog.getLatestDialog());
        }
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void recycledRowKeepsItsIconWhenAnEarlierThumbnailArrives() throws Exception {
        // Folders first, so the image sits below the rows the list itself shows.
        for (int i = 0; i < 12; i++) {
            // Twelve folders come before p.png and z.txt, for 14 names in all.
            new File(root, "f" + i).mkdirs();
        }
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "png", new File(root, "p.png"));
        write(new File(root, "z.txt"), "z");
        DropboxActivity activity = open();
        waitFor(() -> names(activity).size() == 14);

        ListView listView = list(activity).getListView();
        // Builds a row for p.png, which requests its thumbnail, and then recycles that view for
        // z.txt.
        View row = listView.getAdapter().getView(position(activity, "p.png"), null, listView);
        listView.getAdapter().getView(position(activity, "z.txt"), row, listView);
        ImageView icon = (ImageView) row.findViewById(R.id.file_icon);
        Drawable own = icon.getDrawable();
        // A fresh row asks for the same thumbnail, which comes with the first request's if pending.
        View other = listView.getAdapter().getView(position(activity, "p.png"), null, listView);
        final ImageView thumb = (ImageView) other.findViewById(R.id.file_icon);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);
        // The recycled row now shows z.txt and must keep its own icon, even though p.png's
        // thumbnail arrived.
        assertSame(own, icon.getDrawable());
    }
}
