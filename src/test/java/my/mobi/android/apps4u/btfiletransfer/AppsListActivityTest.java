/*
 * Runs the installed-apps screens end to end under Robolectric against a shadowed package manager.
 * Before each test that manager is stocked with four packages, and each package's base.apk in a
 * temporary folder holds its own label as text. Tests reach the apps list through MainActivity's
 * left pane, either as a separate activity on a phone or inside the main screen in a two-pane
 * layout, then check search, sorting, selection, context-menu actions, Bluetooth sharing, backup,
 * the grid view, the APK file list and the permissions screen. Much of this work finishes on
 * background threads, so waitFor and waitForStarted pump the main looper until the expected state
 * appears. contextItem supplies the list position that a long press would give.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import my.mobi.android.apps4u.btfiletransfer.applist.ApkFilesActivity;
import my.mobi.android.apps4u.btfiletransfer.applist.ApkFilesListFragment;
import my.mobi.android.apps4u.btfiletransfer.applist.AppGridFragment;
import my.mobi.android.apps4u.btfiletransfer.applist.AppListAdaptor;
import my.mobi.android.apps4u.btfiletransfer.applist.AppListFragment;
import my.mobi.android.apps4u.btfiletransfer.applist.PermissionsActivity;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest {

    /**
     * Holds a "<package>-1" folder with a base.apk for every package installed here, and JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder dataApp = new TemporaryFolder();

    /**
     * The Robolectric application's PackageManager. Its shadow receives the packages, activities,
     * intent filters and permissions that the screens later query.
     */
    private PackageManager pm;

    /** Apps as a phone lists them: base.apk under /data/app, a launcher activity, system flags. */
    @Before
    public void installApps() throws Exception {
        // Notes and Chess have no flags, so they count as downloaded apps, while Camera and
        // Bluetooth carry FLAG_SYSTEM. Bluetooth has no launcher filter, which keeps it out of
        // every app list, but its SEND and SEND_MULTIPLE filter for any type lets share intents
        // resolve to it.
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.notes", "Notes", 0, launcher, android.Manifest.permission.READ_CONTACTS);
        install("com.example.chess", "Chess", 0, launcher);
        install("com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, launcher);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addAction(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("*/*");
        install("com.android.bluetooth", "Bluetooth", ApplicationInfo.FLAG_SYSTEM, send);
        // Only Notes requests READ_CONTACTS, and that permission is placed in this group so the
        // permissions screen has a group with a description to show for Notes.
        addPermission("android.permission-group.PERSONAL_INFO", "Read your contacts",
                android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * Registers a group and one permission belonging to it. The description may be null, as the
     * camera group in permissionsOfAGroupWithoutDescriptionAreListed is, and then the screen is
     * expected to show an empty description.
     */
    private void addPermission(String groupName, String description, String name) {
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = groupName;
        group.nonLocalizedDescription = description;
        shadowOf(pm).addPermissionGroupInfo(group);
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.group = groupName;
        shadowOf(pm).addPermissionInfo(permission);
    }

    /**
     * Writes the label as the APK's content, so a copy made later can be identified by reading it
     * back; Notes's file reads "Notes". Every package gets a file named base.apk, which is why
     * copies need distinct names when several are shared at once.
     */
    private void install(String name, String label, int flags, IntentFilter filter, String... permissions)
            throws IOException {
        File apk = new File(dataApp.newFolder(name + "-1"), "base.apk");
        write(apk, label);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "2.1";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both source paths point to the same file, so the app can copy or share whichever of the
        // two it reads.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        // The activity is named <package>.Main and answers only the given filter; that filter
        // decides whether the package shows as launchable, can receive shares or can install APKs.
        ComponentName activity = new ComponentName(name, name + ".Main");
        shadowOf(pm).addActivityIfNotPresent(activity);
        shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    /**
     * mkdirs runs first so that nested paths in external storage, such as Download/game.apk, can
     * be written on a fresh folder. getBytes uses the platform charset, and the labels written
     * here are plain ASCII.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Polls up to 250 times, and each failed check idles the main looper once and sleeps 20 ms, so
     * a wait lasts about five seconds at most. The condition is checked before each idle, so a
     * condition that is already true returns at once without pumping. met keeps the last result,
     * and the final assert checks that result rather than calling the supplier again.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met;
        for (int i = 0; !(met = done.getAsBoolean()) && i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(met);
    }

    /** A context menu item as the list's long press gives it. */
    static MenuItem contextItem(int id, final int position) {
        // RoboMenuItem carries only the id, so getMenuInfo is overridden to give the
        // AdapterContextMenuInfo that a long press on a list row supplies. Position and id are
        // both set to the given position, and the target view is null.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Taps "My Apps" on a phone and starts the screen MainActivity asks for. */
    static AppsListActivity startMyApps() {
        // Position 7 of the left pane opens My Apps. On a phone the screen is a new activity, so
        // the intent MainActivity started is checked and then used to build AppsListActivity
        // through its full setup lifecycle.
        MainActivity main = MainActivityTest.start();
        MainActivityTest.leftPane(main).performItemClick(null, 7, 7);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppsListActivity.class, intent).setup().get();
    }

    /**
     * The list adapter is attached only after the apps have been loaded, so callers wait for it
     * rather than reading it straight after the activity starts.
     */
    static AppListFragment listFragment(AppsListActivity activity) throws InterruptedException {
        final AppListFragment fragment = (AppListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.apps_container);
        waitFor(() -> fragment.getAdapter() != null);
        return fragment;
    }

    @Test
    public void listsSearchesSortsSelectsAndActsOnInstalledApps() throws Exception {
        AppsListActivity activity = startMyApps();
        AppListFragment fragment = listFragment(activity);
        AppListAdaptor adapter = (AppListAdaptor) fragment.getAdapter();
        ListView list = fragment.getListView();
        // The count text is found through the list because it is inside the list's header row;
        // that header is why list positions are one higher than adapter positions below.
        TextView count = (TextView) list.findViewById(R.id.appscount);
        // Only downloaded apps: this app itself, Chess and Notes, by name.
        assertEquals("Apps Count : 3", count.getText().toString());
        assertEquals("BT File Transfer", adapter.getItem(0).toString());
        assertEquals("Chess", adapter.getItem(1).toString());
        // Adapter position 2 is Notes, the third app in name order; the row also shows its type
        // and the versionName that install set.
        View row = adapter.getView(2, null, list);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.apptype)).getText().toString());
        assertEquals("2.1", ((TextView) row.findViewById(R.id.appversion)).getText().toString());

        // "no" matches Notes only, and only when case is ignored, since "Notes" holds a capital N.
        // Filtering finishes asynchronously, hence the wait, and the count header is expected to
        // hide while a query is active.
        activity.mSearchView.setQuery("no", false);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Notes", adapter.getItem(0).toString());
        assertEquals(View.GONE, count.getVisibility());
        // Clearing the query is expected to restore all three apps at once, so the count is
        // checked without waiting.
        activity.mSearchView.setQuery("", false);
        assertEquals(3, adapter.getCount());
        assertEquals(View.VISIBLE, count.getVisibility());

        // The list's position 3 is Notes, the header being position 0.
        list.performItemClick(null, 3, 3);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", launch.getComponent().getPackageName());
        // Context ids used on Notes: 6 asks to uninstall through a package: URI, 8 opens its
        // system details page, 2 shares a plain-text store page address, and 7 opens the
        // permissions screen.
        fragment.onContextItemSelected(contextItem(6, 3));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
        fragment.onContextItemSelected(contextItem(8, 3));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("com.example.notes", details.getData().getSchemeSpecificPart());
        fragment.onContextItemSelected(contextItem(2, 3));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", link.getType());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.example.notes"));

        fragment.onContextItemSelected(contextItem(7, 3));
        Intent permissionsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), permissionsIntent.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, permissionsIntent)
                .setup().get();
        // Row 0 is the only group Notes uses. With a description present, its name is expected as
        // "PERSONAL INFO"; the group without a description in a later test is expected under its
        // full name.
        View permissionRow = permissions.getListView().getAdapter().getView(0, null, permissions.getListView());
        assertEquals("PERSONAL INFO", ((TextView) permissionRow.findViewById(R.id.permission_group)).getText());
        assertEquals("Read your contacts", ((TextView) permissionRow.findViewById(R.id.permission_group_desc)).getText());
        permissions.findViewById(R.id.okbutton).performClick();
        assertTrue(permissions.isFinishing());

        // One click of sort moves Notes, which was last in name order, to the top.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apps);
        assertEquals("Notes", adapter.getItem(0).toString());
        // action_select is a toggle: the first click selects all three apps and the second clears
        // them.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(3, adapter.getSelectedApps().size());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(0, adapter.getSelectedApps().size());

        // The grid replaces the list and is remembered.
        shadowOf(activity).clickMenuItem(R.id.action_view);
        // The switch to the grid is a fragment transaction, so the looper is idled before the
        // preference, the search view and the container are read.
        ShadowLooper.idleMainLooper();
        assertEquals("grid_view", PreferenceManager.getDefaultSharedPreferences(activity).getString("view_mode", null));
        assertEquals(View.GONE, activity.mSearchView.getVisibility());
        AppGridFragment grid = (AppGridFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.apps_container);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void sharesAndBacksUpApks() throws Exception {
        AppsListActivity activity = startMyApps();
        AppListFragment fragment = listFragment(activity);
        AppListAdaptor adapter = (AppListAdaptor) fragment.getAdapter();
        // Apps are copied into this folder both for sharing and for backup, so what is sent is a
        // copy and not the file under the temporary folder.
        File backupDir = new File(Environment.getExternalStorageDirectory(), "apps_backup");

        // Context id 1 sends the app at list position 3 (Notes) over Bluetooth. The copy is made
        // in the background, so the started intent is awaited, and the sent file must be in the
        // backup folder and read "Notes".
        fragment.onContextItemSelected(contextItem(1, 3));
        Intent bluetooth = waitForStarted();
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        File sent = new File(((Uri) bluetooth.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(backupDir, sent.getParentFile());
        assertEquals("Notes", read(sent));

        // Checking a row's isChecked field directly selects Chess without going through the UI;
        // choice 1 of the send dialog is then expected to share the selection with SEND_MULTIPLE.
        adapter.getItem(1).isChecked = true;
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent share = waitForStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("Chess", read(new File(shared.get(0).getPath())));

        // Emptying the folder means the only file after backup can come from Chess, which is still
        // the only app checked, so index 0 of listFiles is its copy.
        for (File file : backupDir.listFiles()) {
            file.delete();
        }
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        waitFor(() -> "Applications Backed Up in apps_backup floder".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Chess", read(backupDir.listFiles()[0]));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void twoPanesShowMyAppsFilteredInListAndGridAndFollowRemovals() throws Exception {
        // With show_all_apps set, system apps that have a launcher activity are listed as well,
        // which raises the count from 3 to 4; Bluetooth stays out because it has no launcher.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_all_apps", true).commit();
        MainActivity main = MainActivityTest.start();
        // Under sw600dp-land the same tap starts no activity and puts the list fragment into
        // MainActivity's content container.
        MainActivityTest.leftPane(main).performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        AppListFragment fragment = (AppListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        waitFor(() -> fragment.getAdapter() != null);
        // Every app with a launcher activity: this app, Camera, Chess and Notes.
        AppListAdaptor adapter = (AppListAdaptor) fragment.getAdapter();
        assertEquals(4, adapter.getCount());
        // The filter item only becomes visible once the menu is rebuilt for the fragment now
        // shown, so the menu is invalidated and the looper idled first.
        main.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_filter).isVisible());
        // The filters work on the loaded list: system leaves only Camera, downloaded leaves the
        // three non-system apps, and all brings back four.
        shadowOf(main).clickMenuItem(R.id.system);
        assertEquals(1, adapter.getCount());
        assertEquals("Camera", adapter.getItem(0).toString());
        shadowOf(main).clickMenuItem(R.id.downloaded);
        assertEquals(3, adapter.getCount());
        shadowOf(main).clickMenuItem(R.id.all);
        assertEquals(4, adapter.getCount());

        // The preference is committed before the row is tapped again, so the new fragment is
        // created as a grid.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("view_mode", "grid_view").commit();
        MainActivityTest.leftPane(main).performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        AppGridFragment grid = (AppGridFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // The activity is removed before the package, so a later launcher query can no longer
        // return Chess; the broadcast then makes the grid reload to three apps.
        shadowOf(pm).removeActivity(new ComponentName("com.example.chess", "com.example.chess.Main"));
        shadowOf(pm).removePackage("com.example.chess");
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void apkFilesAreListedInstalledSentRenamedDeletedAndSorted() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // game.apk holds 23 bytes and tool.apk 6 bytes. The readme is there to show that only .apk
        // files are listed, and the files sit in different folders to show that the search covers
        // both.
        write(new File(storage, "Download/game.apk"), "a game, the larger file");
        write(new File(storage, "backup/tool.apk"), "a tool");
        write(new File(storage, "Download/readme.txt"), "not an apk");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataType("application/vnd.android.package-archive");
        // The system package installer answers VIEW for the APK MIME type, so the install intent
        // that is checked below has a target.
        install("com.android.packageinstaller", "Package installer", ApplicationInfo.FLAG_SYSTEM, view);
        AppsListActivity apps = startMyApps();
        listFragment(apps);
        shadowOf(apps).clickMenuItem(R.id.action_apk_files);
        ApkFilesActivity activity = Robolectric.buildActivity(ApkFilesActivity.class,
                shadowOf(apps).getNextStartedActivity()).setup().get();
        ApkFilesListFragment fragment = (ApkFilesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.files_container);
        waitFor(() -> fragment.getAdapter() != null);
        SearchBaseAdapter adapter = fragment.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("game.apk", adapter.getItem(0).getName());
        assertEquals("tool.apk", adapter.getItem(1).getName());

        // Installing asks for the settings while unknown sources are not allowed.
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .contains("unknown sources"));
        ShadowSettings.setInstallNonMarketApps(true);
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        Intent installIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installIntent.getType());
        assertEquals(Uri.fromFile(new File(storage, "Download/game.apk")), installIntent.getData());

        // This list has no header, so position 1 is tool.apk. Unlike installed apps, it is sent
        // from its own path, with no copy in the backup folder.
        fragment.onContextItemSelected(contextItem(1, 1));
        Intent bluetooth = waitForStarted();
        assertEquals("com.android.bluetooth", bluetooth.getComponent().getPackageName());
        assertEquals(Uri.fromFile(new File(storage, "backup/tool.apk")), bluetooth.getParcelableExtra(Intent.EXTRA_STREAM));

        fragment.onContextItemSelected(contextItem(6, 1));
        AlertDialog properties = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tool.apk", ((TextView) properties.findViewById(R.id.NameTextView)).getText().toString());

        fragment.onContextItemSelected(contextItem(4, 1));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("tools.apk");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "tools.apk".equals(adapter.getItem(1).getName()));
        assertTrue(new File(storage, "backup/tools.apk").isFile());

        // Choice 1 of the sort dialog puts the 6-byte tools.apk ahead of the 23-byte game.apk, the
        // opposite of name order.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apkfiles);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        sort.getListView().setItemChecked(1, true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "tools.apk".equals(adapter.getItem(0).getName()));

        // After that sort, position 1 is game.apk, so deleting position 1 must remove game.apk
        // from storage and leave one row.
        fragment.onContextItemSelected(contextItem(3, 1));
        waitFor(() -> adapter.getCount() == 1);
        assertFalse(new File(storage, "Download/game.apk").exists());
    }

    /** The contents of the shared files, in order. */
    static List<String> contents(Intent share) throws IOException {
        // Keeps the order of EXTRA_STREAM, so callers can compare it with the order of the
        // selected apps.
        List<String> contents = new ArrayList<String>();
        for (Object uri : share.getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            contents.add(read(new File(((Uri) uri).getPath())));
        }
        return contents;
    }

    @Test
    public void severalAppsEachKeepTheirOwnApkWhenSharedOrBackedUpAndAFailedCopyIsReported() throws Exception {
        AppsListActivity activity = startMyApps();
        AppListAdaptor adapter = (AppListAdaptor) listFragment(activity).getAdapter();
        File backupDir = new File(Environment.getExternalStorageDirectory(), "apps_backup");
        // Chess and Notes are checked; both have an APK called base.apk, so any copies that used
        // that name would overwrite each other.
        adapter.getItem(1).isChecked = true;
        adapter.getItem(2).isChecked = true;
        // Every APK is named base.apk: Bluetooth, then the other apps.
        for (int option = 0; option < 2; option++) {
            shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
            assertEquals(Arrays.asList("Chess", "Notes"), contents(waitForStarted()));
        }
        for (File file : backupDir.listFiles()) {
            file.delete();
        }
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        waitFor(() -> "Applications Backed Up in apps_backup floder".equals(ShadowToast.getTextOfLatestToast()));
        // Backup names each copy after its package, as com.example.notes.apk shows, so the two
        // base.apk files stay apart.
        assertEquals(2, backupDir.listFiles().length);
        assertEquals("Notes", read(new File(backupDir, "com.example.notes.apk")));

        // A folder of the backup's name blocks Chess's copy, Notes's still succeeds.
        ShadowToast.reset();
        new File(backupDir, "com.example.chess.apk").delete();
        // A directory now holds Chess's backup name, so copying the file there fails and the whole
        // backup reports the failure message.
        new File(backupDir, "com.example.chess.apk").mkdir();
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to Copy Applications to apps_backup floder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchStillFiltersAfterRotationAndStaysHiddenInTheGrid() throws Exception {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.leftPane(main).performItemClick(null, 7, 7);
        ActivityController<AppsListActivity> controller = Robolectric.buildActivity(AppsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        listFragment(controller.get());
        // recreate rebuilds the activity as a configuration change does. The search must still
        // reach the fragment the new activity finds, so the list is loaded before and after.
        controller.recreate();
        AppsListActivity activity = controller.get();
        AppListFragment fragment = listFragment(activity);
        activity.mSearchView.setQuery("no", false);
        waitFor(() -> fragment.getAdapter().getCount() == 1);

        shadowOf(activity).clickMenuItem(R.id.action_view);
        // The grid choice survives the second recreation, and the search view stays hidden in it.
        controller.recreate();
        assertEquals(View.GONE, controller.get().mSearchView.getVisibility());
    }

    @Test
    public void permissionsOfAGroupWithoutDescriptionAreListed() throws Exception {
        String group = "android.permission-group.CAMERA";
        // A null description makes the permissions row show an empty description and the group's
        // full name.
        addPermission(group, null, android.Manifest.permission.CAMERA);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.torch", "Torch", 0, launcher, android.Manifest.permission.CAMERA);
        AppsListActivity activity = startMyApps();
        // Torch comes last, at list position 4 below the header.
        listFragment(activity).onContextItemSelected(contextItem(7, 4));
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View row = permissions.getListView().getAdapter().getView(0, null, permissions.getListView());
        assertEquals(group, ((TextView) row.findViewById(R.id.permission_group)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.permission_group_desc)).getText().toString());
    }

    static Intent waitForStarted() throws InterruptedException {
        // The lambda can only capture effectively final locals, so the intent it finds is stored
        // in a one-element array. The poll reads the application's shadow, which records starts
        // from every activity.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    static String read(File file) throws IOException {
        // Decodes with the platform charset, the same one write used to encode the labels.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()));
    }
}
