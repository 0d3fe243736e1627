/*
 * Runs the Drive browser end to end under Robolectric against a local DriveServer that serves a
 * temporary folder, so each test can check both the app's lists and the files on disk. Before each
 * test, the same tree is seeded, the app is pointed at the server through the gdrive_root_url
 * preference, and one account is registered. Every test opens GDriveActivity with the intent that
 * MainActivity's left pane starts, and answers the account picker except when checking that the
 * account is remembered. Background work is awaited by polling waitFor, which idles the main
 * looper between checks. The two leave-while-running tests hold the server's monitor to park
 * requests, close the activity, release the requests, and then require that no worker thread
 * threw.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.api.services.drive.localserver.DriveServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveBaseAdapter;
import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFileItem;
import my.mobi.android.apps4u.btfiletransfer.gdrive.GDriveFilesListFragment;

@RunWith(RobolectricTestRunner.class)
public class GDriveTest {

    /**
     * Root listing in the app's default order, which the tests expect. Plan.gdoc is expected to
     * appear as Plan, without its extension.
     */
    private static final List<String> ROOT = asList("Docs", "app.apk", "notes.txt", "Plan");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DriveServer server;
    private File drive;
    private Application app;
    /**
     * Captured when JUnit creates the instance for a test, so stopServer can put back the handler
     * that crashes() replaces.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startServer() throws Exception {
        // Seeded tree: a folder with a nested subfolder, two plain files and a .gdoc file. The
        // tests depend on these exact names and contents.
        drive = temp.newFolder("drive");
        write(new File(drive, "Docs/report.txt"), "quarterly report");
        write(new File(drive, "Docs/Sub/deep.txt"), "deep");
        write(new File(drive, "notes.txt"), "hello notes");
        write(new File(drive, "app.apk"), "apk");
        write(new File(drive, "Plan.gdoc"), "plan text");
        server = DriveServer.start(drive);
        app = RuntimeEnvironment.getApplication();
        // Points the app at the local server instead of a remote service. commit() writes
        // synchronously, so the value is stored before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("gdrive_root_url", server.getRootUrl()).commit();
        // Registers the account whose name pickAccount hands back as the picker's result.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        // folderStack is static, so navigation left over from an earlier test would otherwise
        // carry into this one.
        GDriveFilesListFragment.folderStack.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Undoes crashes(), so one test's collector does not catch another test's failures.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void signsInBrowsesAndRemembersTheAccount() throws Exception {
        // The same intent is reused below to launch a second activity.
        Intent intent = gdriveRow(MainActivityTest.start());
        final GDriveActivity activity = Robolectric.buildActivity(GDriveActivity.class, intent).setup().get();
        // There is no list fragment until an account has been chosen.
        assertNull(fragment(activity));
        pickAccount(activity);
        waitFor(() -> ROOT.equals(names(activity)));
        assertEquals("My Drive", activity.getCurrentPath());

        // Row 0 is Docs, following ROOT order.
        fragment(activity).getListView().performItemClick(null, 0, 0);
        waitFor(() -> asList("Sub", "report.txt").equals(names(activity)));
        assertEquals("Docs", activity.getCurrentPath());
        // Back inside a subfolder returns to the parent instead of finishing; only at the root
        // does back finish the activity.
        activity.onBackPressed();
        waitFor(() -> ROOT.equals(names(activity)));
        assertEquals("My Drive", activity.getCurrentPath());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second launch with the same intent starts no account picker and lists the root by
        // itself, which shows that the chosen account was kept.
        final GDriveActivity again = Robolectric.buildActivity(GDriveActivity.class, intent).setup().get();
        assertNull(shadowOf(again).peekNextStartedActivity());
        waitFor(() -> ROOT.equals(names(again)));
    }

    /**
     * sw600dp-land selects the tablet resources for this test.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void changesTheDrive() throws Exception {
        final GDriveActivity activity = open();
        final ShadowActivity shadow = shadowOf(activity);
        // The files and folders filters are asserted without waiting, so they apply synchronously;
        // all restores the full list.
        shadow.clickMenuItem(R.id.files);
        assertEquals(asList("app.apk", "notes.txt", "Plan"), names(activity));
        shadow.clickMenuItem(R.id.folders);
        assertEquals(asList("Docs"), names(activity));
        shadow.clickMenuItem(R.id.all);
        shadow.clickMenuItem(R.id.action_sort_files);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the sort list gives the order Docs, Plan, app.apk, notes.txt. That order
        // differs from ROOT, so the wait proves the sort took effect.
        sort.getListView().setItemChecked(1, true);
        click(sort, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> asList("Docs", "Plan", "app.apk", "notes.txt").equals(names(activity)));

        // A file written straight into the served folder shows up only after a refresh lists the
        // folder again.
        write(new File(drive, "fresh.txt"), "fresh");
        shadow.clickMenuItem(R.id.action_refresh);
        waitFor(() -> names(activity).contains("fresh.txt"));

        shadow.clickMenuItem(R.id.action_new_folder);
        AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.InputEditText)).setText("Music");
        click(newFolder, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names(activity).contains("Music") && new File(drive, "Music").isDirectory());

        shadow.clickMenuItem(R.id.action_upload_file);
        ShadowActivity.IntentForResult picker = forResult(shadow);
        File local = new File(Environment.getExternalStorageDirectory(), "song.txt");
        write(local, "la la");
        // Answers the picker as a multi-select result, with the file carried in ClipData instead
        // of in the intent's data, unlike the setData form used in reportsAFailedPasteAndUpload.
        Intent picked = new Intent().putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(local)));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        waitFor(() -> "la la".equals(read(new File(drive, "song.txt"))));

        final GDriveFilesListFragment fragment = fragment(activity);
        // Positions are looked up by name each time because the new folder and the upload shift
        // the rows.
        fragment.onContextItemSelected(contextItem(4, names(activity).indexOf("notes.txt")));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("memo.txt");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names(activity).contains("memo.txt") && new File(drive, "memo.txt").exists());

        // Action 7 on memo.txt followed by action 8 on Docs leaves a copy inside Docs. Its content
        // is still the text that was written as notes.txt, so the rename kept the content.
        fragment.onContextItemSelected(contextItem(7, names(activity).indexOf("memo.txt")));
        fragment.onContextItemSelected(contextItem(8, names(activity).indexOf("Docs")));
        waitFor(() -> "hello notes".equals(read(new File(drive, "Docs/memo.txt"))));

        // Action 3 on app.apk must remove both the row and the file on disk.
        fragment.onContextItemSelected(contextItem(3, names(activity).indexOf("app.apk")));
        waitFor(() -> !names(activity).contains("app.apk") && !new File(drive, "app.apk").exists());
    }

    @Test
    public void sendsOpensDownloadsAndSearches() throws Exception {
        // Fake apps are registered with intent filters so that intent resolution finds a Bluetooth
        // sender for SEND and SEND_MULTIPLE, a plain-text viewer and a package installer.
        ComponentName bluetooth = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        addApp(bluetooth, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, "*/*");
        addApp(new ComponentName("org.viewer", "org.viewer.View"), Intent.ACTION_VIEW, null, "text/plain");
        addApp(new ComponentName("org.installer", "org.installer.Install"), Intent.ACTION_VIEW, null,
                "application/vnd.android.package-archive");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);

        final GDriveActivity activity = open();
        final ShadowActivity shadow = shadowOf(activity);
        GDriveFilesListFragment fragment = fragment(activity);
        ListView list = fragment.getListView();
        // These positions follow ROOT order: Docs, app.apk, notes.txt, Plan.
        int docs = 0, apk = 1, notes = 2, plan = 3;

        // Storage has no Download folder yet: the send makes it.
        fragment.onContextItemSelected(contextItem(1, notes));
        // The Bluetooth component receives a local copy through EXTRA_STREAM, and that copy's path
        // is read back to check the downloaded content.
        Intent sent = nextStarted(shadow);
        assertEquals(bluetooth, sent.getComponent());
        assertEquals("hello notes", read(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));

        fragment.onContextItemSelected(contextItem(10, notes));
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.NameTextView)).getText().toString());
        assertEquals("Read,Write", ((TextView) details.findViewById(R.id.PermissionsTextView)).getText().toString());

        fragment.onContextItemSelected(contextItem(5, notes));
        Intent link = nextStarted(shadow);
        // The shared link is built on the server's root URL, so here it points at the local
        // server.
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains(server.getRootUrl() + "uc?id="));

        // Each click depends on the file kind. Plan opens a docs.google.com URL, app.apk is
        // downloaded and handed over with the package MIME type, and notes.txt raises an Open with
        // chooser.
        list.performItemClick(null, plan, plan);
        Uri web = nextStarted(shadow).getData();
        assertTrue(web.toString().startsWith("https://docs.google.com/file/d/"));
        list.performItemClick(null, apk, apk);
        Intent install = nextStarted(shadow);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk", read(new File(install.getData().getPath())));
        list.performItemClick(null, notes, notes);
        waitFor(() -> "Open with".equals(title()));

        // Action 2 on Plan shares an exported Plan.pdf. The %PDF header check shows the shared
        // file is a PDF and not the plain text stored in Plan.gdoc.
        fragment.onContextItemSelected(contextItem(2, plan));
        Intent shared = nextStarted(shadow);
        File pdf = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Plan.pdf", pdf.getName());
        assertTrue(read(pdf).startsWith("%PDF"));

        ((GDriveFileItem) list.getAdapter().getItem(docs)).isChecked = true;
        ((GDriveFileItem) list.getAdapter().getItem(notes)).isChecked = true;
        // With Docs and notes.txt checked, the send expands the folder recursively: the stream
        // list holds deep.txt and report.txt from Docs, then notes.txt.
        shadow.clickMenuItem(R.id.action_send_bluetooth);
        waitFor(() -> "Share Via".equals(title()));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        List<Uri> uris = nextStarted(shadow).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<String>();
        for (Uri uri : uris) {
            names.add(new File(uri.getPath()).getName());
        }
        assertEquals(asList("deep.txt", "report.txt", "notes.txt"), names);

        fragment.onContextItemSelected(contextItem(9, notes));
        ShadowActivity.IntentForResult picker = forResult(shadow);
        File target = temp.newFolder("target");
        // The result copies the picker request's extras back alongside the chosen target folder as
        // data.
        Intent picked = new Intent().setData(Uri.fromFile(target)).putExtras(picker.intent.getExtras());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        waitFor(() -> "hello notes".equals(read(new File(target, "notes.txt"))));

        shadow.clickMenuItem(R.id.action_gdrive_search);
        // The search activity is built from the intent GDriveActivity started. The looper is idled
        // before the options menu is read for the SearchView.
        ActivityController<GDriveSearchActivity> controller = Robolectric.buildActivity(GDriveSearchActivity.class, nextStarted(shadow)).setup();
        GDriveSearchActivity search = controller.get();
        ShadowLooper.idleMainLooper();
        SearchView searchView = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView();
        searchView.setQuery("report", false);
        final ListView results = ((ListFragment) search.getSupportFragmentManager().findFragmentById(R.id.gdrive_container)).getListView();
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("report.txt", results.getAdapter().getItem(0).toString());
        // Clearing the dialog record makes title() see only the dialog this result click opens,
        // not the earlier Open with dialog.
        ShadowDialog.reset();
        results.performItemClick(null, 0, 0);
        waitFor(() -> "Open with".equals(title()));
        controller.destroy();
    }

    @Test
    public void refreshesTheRootWhenItsListingFailed() throws Exception {
        // With the server down before launch, the root listing fails, yet the list still gets an
        // adapter. The refresh must then end with its dialog dismissed rather than left showing.
        server.stop();
        final GDriveActivity activity = Robolectric.buildActivity(GDriveActivity.class, gdriveRow(MainActivityTest.start())).setup().get();
        pickAccount(activity);
        waitFor(() -> fragment(activity) != null && fragment(activity).getListAdapter() != null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportsAFailedPasteAndUpload() throws Exception {
        final GDriveActivity activity = open();
        final ShadowActivity shadow = shadowOf(activity);
        GDriveFilesListFragment fragment = fragment(activity);
        // The copy is taken while notes.txt exists. Deleting the file before the paste is what
        // makes the paste fail with a toast.
        fragment.onContextItemSelected(contextItem(7, names(activity).indexOf("notes.txt")));
        // The copied file goes from the Drive behind the app's back.
        assertTrue(new File(drive, "notes.txt").delete());
        fragment.onContextItemSelected(contextItem(8, names(activity).indexOf("Docs")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to Paste File", ShadowToast.getTextOfLatestToast());

        // Stopping the server makes this single-file upload, sent as a data URI, fail with its own
        // toast.
        server.stop();
        shadow.clickMenuItem(R.id.action_upload_file);
        ShadowActivity.IntentForResult picker = forResult(shadow);
        File local = new File(Environment.getExternalStorageDirectory(), "song.txt");
        write(local, "la la");
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        waitFor(() -> "Unable to Upload File".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removesAFileByIdFromBothLists() throws Exception {
        final GDriveActivity activity = open();
        GDriveBaseAdapter adapter = (GDriveBaseAdapter) fragment(activity).getListAdapter();
        // A fresh item sharing only the id of row 2 (notes.txt), so removal must match items by id
        // and not by object identity.
        GDriveFileItem notes = new GDriveFileItem("notes.txt", false);
        notes.setId(adapter.getItem(2).getId());
        adapter.remove(asList(notes), false);
        assertEquals(asList("Docs", "app.apk", "Plan"), names(activity));
        // Reloading from the master list must not bring the row back, which proves the row left
        // both lists.
        adapter.reloadToMasterList();
        assertEquals(asList("Docs", "app.apk", "Plan"), names(activity));
    }

    @Test
    public void leavesTheFolderWhileRequestsRun() throws Exception {
        // Installed before any work starts, so worker crashes during teardown are collected
        // instead of killing the runner thread silently.
        List<Throwable> crashes = crashes();
        ActivityController<GDriveActivity> controller = openController();
        GDriveActivity activity = controller.get();
        GDriveFilesListFragment fragment = fragment(activity);
        ((GDriveFileItem) fragment.getListAdapter().getItem(2)).isChecked = true;
        // Send Via Bluetooth of notes.txt, Send a Link and Rename of app.apk wait in the server
        // while the user leaves.
        synchronized (server) {
            // Row 2, notes.txt, is the only checked row, so this send acts on it alone.
            shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
            fragment.onContextItemSelected(contextItem(5, 1));
            fragment.onContextItemSelected(contextItem(4, 1));
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.InputEditText)).setText("game.apk");
            click(rename, AlertDialog.BUTTON_POSITIVE);
            // Three server threads blocked on the lock mean all three requests reached the server
            // before the activity goes away.
            waitFor(() -> blockedRequests() == 3);
            // notes.txt goes from the Drive behind the app's back, so its download fails.
            assertTrue(new File(drive, "notes.txt").delete());
            // The activity is torn down while the lock still holds the requests. Leaving the
            // synchronized block then releases them into a destroyed activity.
            controller.pause().stop().destroy();
        }
        // Stops at the first crash or once every dialog is gone, then requires that no crash was
        // recorded.
        waitFor(() -> !crashes.isEmpty() || noDialogShowing());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void leavesTheSearchWhileRequestsRun() throws Exception {
        List<Throwable> crashes = crashes();
        GDriveActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_gdrive_search);
        ActivityController<GDriveSearchActivity> controller = Robolectric.buildActivity(GDriveSearchActivity.class, nextStarted(shadowOf(activity))).setup();
        ShadowLooper.idleMainLooper();
        SearchView searchView = (SearchView) shadowOf(controller.get()).getOptionsMenu().findItem(R.id.search).getActionView();
        searchView.setQuery("report", false);
        final ListFragment results = (ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.gdrive_container);
        waitFor(() -> results.getListAdapter().getCount() == 1);
        synchronized (server) {
            // Action 3 on the only search result is held at the server while the search activity
            // is destroyed.
            results.onContextItemSelected(contextItem(3, 0));
            waitFor(() -> blockedRequests() == 1);
            controller.pause().stop().destroy();
        }
        waitFor(() -> !crashes.isEmpty() || noDialogShowing());
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Clicks the GDrive row of the left pane and returns the intent MainActivity started. */
    private static Intent gdriveRow(MainActivity main) {
        // Row 10 is the last of the left pane's 11 rows.
        MainActivityTest.leftPane(main).performItemClick(null, 10, 10);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Clearing stops this intent from being returned again by later lookups on the same
        // shadow.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(GDriveActivity.class.getName(), intent.getComponent().getClassName());
        // The default true makes the check fail if the extra is missing, so show_hidden must be
        // sent, and sent as false.
        assertFalse(intent.getBooleanExtra("show_hidden", true));
        return intent;
    }

    private GDriveActivity open() throws Exception {
        return openController().get();
    }

    private ActivityController<GDriveActivity> openController() throws Exception {
        final ActivityController<GDriveActivity> controller = Robolectric.buildActivity(GDriveActivity.class, gdriveRow(MainActivityTest.start())).setup();
        pickAccount(controller.get());
        // Returns only once the root listing has loaded, so callers can use row positions at once.
        waitFor(() -> ROOT.equals(names(controller.get())));
        return controller;
    }

    /** What worker threads throw from now on, where a phone would close the app. */
    private static List<Throwable> crashes() {
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /**
     * Requests waiting in the Drive server while the test holds the server's lock (the server
     * answers each request under that lock).
     */
    private static int blockedRequests() {
        // A thread counts only if it is named DriveServer and is BLOCKED, that is, waiting to
        // enter a monitor.
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DriveServer") && thread.getState() == Thread.State.BLOCKED) {
                count++;
            }
        }
        return count;
    }

    private static boolean noDialogShowing() {
        // Every dialog ever shown is checked, not just the latest one, so a dialog left open under
        // a newer one still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    private static void pickAccount(GDriveActivity activity) {
        // Takes the pending picker request and answers it with the registered account's name.
        ShadowActivity.IntentForResult picker = forResult(shadowOf(activity));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
    }

    private static GDriveFilesListFragment fragment(GDriveActivity activity) {
        return (GDriveFilesListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gdrive_container);
    }

    private static List<String> names(GDriveActivity activity) {
        List<String> names = new ArrayList<String>();
        // Gives an empty list while the fragment or its adapter does not exist yet, so polling
        // conditions can run before loading finishes.
        ListAdapter adapter = fragment(activity) == null ? null : fragment(activity).getListAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((GDriveFileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** A context menu item for the row at position, as the list's context menu hands it over. */
    private static RoboMenuItem contextItem(int id, final int position) {
        // The menu info carries no view, and the position doubles as the row id, just as the list
        // would hand them over.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private void addApp(ComponentName component, String action, String otherAction, String type) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        if (otherAction != null) {
            filter.addAction(otherAction);
        }
        // CATEGORY_DEFAULT is needed for implicit intents such as startActivity to resolve to the
        // activity. The optional second action lets one filter cover both SEND and SEND_MULTIPLE.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static Intent nextStarted(final ShadowActivity shadow) throws Exception {
        // Waits first, because the start may come from a background task finishing.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        shadow.clearNextStartedActivities();
        return intent;
    }

    private static ShadowActivity.IntentForResult forResult(ShadowActivity shadow) {
        // Reads the request without waiting; callers use it right after the action that starts the
        // picker synchronously.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        return started;
    }

    private static String title() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog exists or when the latest one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, as AsyncTasks and threads finish. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, idling the main looper so
        // posted results run. The final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    /**
     * Returns null instead of throwing when the file is missing, so waitFor conditions can compare
     * it directly with the expected text.
     */
    private static String read(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
