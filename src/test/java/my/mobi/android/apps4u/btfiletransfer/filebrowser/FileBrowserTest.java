/*
 * Drives the file browser end to end under Robolectric. Each test seeds external storage with the
 * same four entries and opens the browser the way the phone UI does; one test uses the tablet pane
 * instead. It then acts through menus, context entries and dialogs, and checks both the listing
 * and the files on disk. Listings are filled off the main thread, so the static helpers poll with
 * waitFor, which idles the main looper between short sleeps. A folder change yields a new adapter,
 * detected by identity in listed, while other actions are awaited on the adapter already held.
 * contextItem hands a fragment a fake menu item carrying a row position, in place of a long press.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import my.mobi.android.apps4u.btfiletransfer.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.btfiletransfer.MainActivityTest;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Robolectric's external storage directory, set again before each test. Every file the tests
     * create, read or expect lives under it.
     */
    File storage;

    @Before
    public void makeFiles() throws Exception {
        // writeStringToFile creates missing parent folders, so the second call also makes sub.
        // Together the four entries give the default listing [empty, sub, notes.txt]: folders
        // first, each group by name, with .hidden left out.
        storage = Environment.getExternalStorageDirectory();
        FileUtils.writeStringToFile(new File(storage, "notes.txt"), "some notes", "UTF-8");
        FileUtils.writeStringToFile(new File(storage, "sub/inner.txt"), "inner", "UTF-8");
        new File(storage, "empty").mkdirs();
        FileUtils.writeStringToFile(new File(storage, ".hidden"), "h", "UTF-8");
    }

    /** Waits for the background work to show its result on the main thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 250 rounds with a 20 ms sleep each, about five seconds plus idling time,
        // before the wait fails with an AssertionError.
        for (int i = 0; i < 250; i++) {
            // Idling first delivers results already posted, so a condition that is already met
            // returns without sleeping. An exception thrown by the condition ends the wait at
            // once.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts FileBrowserActivity as MainActivity does when "Files" is tapped on a phone. */
    static FileBrowserActivity openFiles() throws Exception {
        MainActivity main = MainActivityTest.start();
        ListView leftPane = MainActivityTest.leftPane(main);
        // Row 1 of the left pane opens the browser. Robolectric records the started intent instead
        // of launching the activity.
        leftPane.performItemClick(leftPane.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The recorded intent is replayed by building FileBrowserActivity with it, so the extras
        // MainActivity set reach the new activity.
        final FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        // The listing loads in the background, so the helper returns only once the fragment has an
        // adapter.
        waitFor(() -> adapter(activity) != null);
        return activity;
    }

    static Fragment fragment(FileBrowserActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.files_container);
    }

    static SearchBaseAdapter adapter(FileBrowserActivity activity) {
        Fragment fragment = fragment(activity);
        // Returns null while there is no fragment or its view is not yet created, which lets
        // waitFor poll this call. The cast assumes the container holds a MyFragment.
        return fragment == null || fragment.getView() == null ? null : ((my.mobi.android.apps4u.fileutils.MyFragment) fragment).getAdapter();
    }

    static List<String> names(SearchBaseAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Keeps the adapter's order, so comparing the joined names checks sort order as well
            // as content.
            names.add(((FileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Lists the folder after the current listing is replaced. */
    static List<String> listed(final FileBrowserActivity activity, final SearchBaseAdapter before) throws Exception {
        // Compares by identity, because opening another folder yields a new adapter. The caller
        // must capture before ahead of triggering the navigation: a reference taken afterwards may
        // already be the new listing, and the wait would then run out.
        waitFor(() -> adapter(activity) != before);
        return names(adapter(activity));
    }

    static int position(SearchBaseAdapter adapter, String name) {
        // Gives -1 when the name is absent, and that value is passed on unchanged to clicks and
        // context entries.
        return names(adapter).indexOf(name);
    }

    /** Picks a context menu entry on the named row, as a long press then a tap would. */
    static boolean contextItem(Fragment fragment, SearchBaseAdapter adapter, String name, final int id) {
        final int position = position(adapter, name);
        // The fake item reports an AdapterContextMenuInfo with a null target view and the row
        // position as both position and id. The fragment reads this as the long-pressed row, and
        // the handler's return value is passed back.
        return fragment.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    @Test
    public void browseOpenAFolderAndGoUpEachWay() throws Exception {
        final FileBrowserActivity activity = openFiles();
        FilesListFragment list = (FilesListFragment) fragment(activity);
        SearchBaseAdapter adapter = adapter(activity);
        // Folders come before files, and .hidden is absent by default.
        assertEquals("[empty, sub, notes.txt]", names(adapter).toString());
        PathBar pathBar = (PathBar) activity.findViewById(R.id.backTextView);

        // open a folder by a tap, then Back
        list.getListView().performItemClick(null, position(adapter, "sub"), 0);
        assertEquals("[inner.txt]", listed(activity, adapter).toString());
        assertEquals(new File(storage, "sub"), pathBar.getCurrentDirectory());
        // Navigation swapped in a new adapter, so the reference is read again before each step
        // that needs row positions or a before value for listed.
        adapter = adapter(activity);
        activity.onBackPressed();
        assertEquals("[empty, sub, notes.txt]", listed(activity, adapter).toString());
        assertEquals(storage, pathBar.getCurrentDirectory());

        // the up arrow
        adapter = adapter(activity);
        list.getListView().performItemClick(null, position(adapter, "sub"), 0);
        listed(activity, adapter);
        adapter = adapter(activity);
        activity.findViewById(R.id.backImageView).performClick();
        assertTrue(listed(activity, adapter).contains("notes.txt"));

        // a crumb
        adapter = adapter(activity);
        list.getListView().performItemClick(null, position(adapter, "sub"), 0);
        listed(activity, adapter);
        adapter = adapter(activity);
        ViewGroup crumbs = (ViewGroup) pathBar.getChildAt(0);
        // The last crumb is the current folder, so the one before it is the parent. Here that
        // parent is the storage root, labelled with its name followed by a space and a slash.
        View parentCrumb = crumbs.getChildAt(crumbs.getChildCount() - 2);
        assertEquals(storage.getName() + " /", ((TextView) parentCrumb).getText().toString());
        parentCrumb.performClick();
        assertTrue(listed(activity, adapter).contains("notes.txt"));
        assertEquals(storage, pathBar.getCurrentDirectory());

        // switch to the system memory card
        adapter = adapter(activity);
        // Switches the navigation list to item 1. The expected proc entry is not in external
        // storage, so its presence shows the listing moved to another root.
        activity.onNavigationItemSelected(1, 1);
        assertTrue(listed(activity, adapter).contains("proc"));
    }

    @Test
    public void toggleViewSortFilterAndSelectAll() throws Exception {
        final FileBrowserActivity activity = openFiles();
        SearchBaseAdapter adapter = adapter(activity);

        // sort by type, then by name descending, through the sort dialog
        shadowOf(activity).clickMenuItem(R.id.action_sort_files);
        // Reading the latest dialog right after the menu click relies on the click showing the
        // dialog synchronously.
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        sort.getListView().performItemClick(null, 2, 2);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final my.mobi.android.apps4u.fileutils.FileTransferApp app = (my.mobi.android.apps4u.fileutils.FileTransferApp) activity.getApplication();
        // The choice is stored on the application object, and that field is polled because the
        // re-sort completes asynchronously.
        waitFor(() -> app.getOrderSelected() == 2);
        shadowOf(activity).clickMenuItem(R.id.action_sort_files);
        sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reopened dialog starts with the stored choice, 2, already checked.
        assertEquals(2, sort.getListView().getCheckedItemPosition());
        sort.getListView().performItemClick(null, 0, 0);
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final SearchBaseAdapter sorted = adapter;
        // Waits on the same adapter instance, because sorting reorders the existing listing rather
        // than replacing it.
        waitFor(() -> names(sorted).toString().equals("[notes.txt, sub, empty]"));

        // filter files, folders, all
        shadowOf(activity).clickMenuItem(R.id.files);
        // Filters take effect within the click, so no wait is needed. In the current order only
        // notes.txt is a file.
        assertEquals("[notes.txt]", names(adapter).toString());
        shadowOf(activity).clickMenuItem(R.id.folders);
        // The folder filter leaves empty and sub, 2 rows; all then brings back the 3.
        assertEquals(2, adapter.getCount());
        assertFalse(names(adapter).contains("notes.txt"));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(3, adapter.getCount());

        // select all, then none
        shadowOf(activity).clickMenuItem(R.id.action_select);
        // The same menu entry toggles: the first click selects all 3 rows, and the second clears
        // the selection.
        assertTrue(adapter.isAllSelected());
        assertEquals(3, adapter.getSelectedFiles().size());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        assertEquals(0, adapter.getSelectedFiles().size());

        // the grid, kept in the same folder
        shadowOf(activity).clickMenuItem(R.id.action_view);
        // Changing the view replaces the fragment with a FileGridFragment in the same container,
        // so both the type and the new adapter are awaited. Its 3 rows show the folder was kept.
        waitFor(() -> fragment(activity) instanceof FileGridFragment && adapter(activity) != null);
        assertEquals(3, adapter(activity).getCount());
        // The view choice persists in the default preferences under view_mode.
        assertEquals("grid_view", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("view_mode", null));
        // Runs the grid's context handling and menu preparation with no assertion; the test passes
        // as long as neither throws.
        contextItem(fragment(activity), adapter(activity), "notes.txt", 5);
        fragment(activity).onPrepareOptionsMenu(new org.robolectric.fakes.RoboMenu(activity)); // a host menu without Paste
    }

    /** Fills the latest dialog's name field, picks a spinner row and taps OK. */
    static void answer(String text, int spinnerPosition) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.InputEditText)).setText(text);
        // A negative position leaves the spinner alone, as for dialogs that have only a name
        // field.
        if (spinnerPosition >= 0) {
            // Prefers the new-item type spinner and falls back to the archive type spinner, so one
            // helper serves both kinds of dialog.
            android.widget.Spinner spinner = (android.widget.Spinner) dialog.findViewById(
                    dialog.findViewById(R.id.fileTypesSpinner) != null ? R.id.fileTypesSpinner : R.id.archiveTypesSpinner);
            spinner.setSelection(spinnerPosition);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click before the caller checks toasts or waits.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newFileNewFolderRenameAndDelete() throws Exception {
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        Fragment list = fragment(activity);

        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        // Spinner position 1 yields a folder and position 0 a file, as the isDirectory and isFile
        // checks below show.
        answer("photos", 1);
        waitFor(() -> names(adapter).contains("photos"));
        assertTrue(new File(storage, "photos").isDirectory());
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        answer("todo.txt", 0);
        waitFor(() -> names(adapter).contains("todo.txt"));
        assertTrue(new File(storage, "todo.txt").isFile());
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        // A second file with the same name is refused with the file_already_exist toast, which is
        // read at once with no wait.
        answer("todo.txt", 0);
        assertEquals(activity.getString(R.string.file_already_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a missing folder in the name, or a name in use: nothing is made or renamed
        Callable<Boolean> done = () -> !ShadowDialog.getLatestDialog().isShowing();
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        answer("a/b.txt", 0);
        // The wait ends once the latest dialog has closed. These cases leave the listing
        // unchanged, so there is no row to wait for.
        waitFor(done);
        // A name that points into a missing folder is refused with a Permission Denied toast.
        assertEquals("Permission Denied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_new_folder);
        answer("a/b", 1);
        waitFor(done);
        // Entry 4 opens a dialog with only a name field, hence -1 for the spinner. Renaming into a
        // missing folder leaves neither b nor b.txt listed.
        contextItem(list, adapter, "todo.txt", 4);
        answer("a/b.txt", -1);
        waitFor(done);
        assertFalse(names(adapter).contains("b") || names(adapter).contains("b.txt"));
        contextItem(list, adapter, "todo.txt", 4);
        answer("notes.txt", -1);
        waitFor(done);
        assertEquals("some notes", FileUtils.readFileToString(new File(storage, "notes.txt"), "UTF-8"));
        assertTrue(new File(storage, "todo.txt").isFile() && names(adapter).contains("todo.txt"));

        contextItem(list, adapter, "todo.txt", 4);
        answer("done.txt", -1);
        // Both conditions are polled together, so the wait ends only once the old row is gone and
        // the new one is shown.
        waitFor(() -> names(adapter).contains("done.txt") && !names(adapter).contains("todo.txt"));
        assertTrue(new File(storage, "done.txt").isFile());
        assertFalse(new File(storage, "todo.txt").exists());

        // delete without confirmation
        contextItem(list, adapter, "done.txt", 3);
        // Entry 3 above removes the file with no dialog, because delete_confirmation was never set
        // in this test.
        waitFor(() -> !names(adapter).contains("done.txt"));
        assertFalse(new File(storage, "done.txt").exists());
    }

    @Test
    public void deleteAsksFirstWhenSettingsSaySo() throws Exception {
        // Committed before the browser opens, so the setting is already stored when it is read.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("delete_confirmation", true).commit();
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        adapter.getItem(position(adapter, "sub"));
        ((FileItem) adapter.getItem(position(adapter, "sub"))).isChecked = true;
        ((FileItem) adapter.getItem(position(adapter, "notes.txt"))).isChecked = true;
        // The two rows were selected by setting isChecked directly, without going through the UI.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps sub on disk and also clears the selection, so both rows are checked
        // again for the second round.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(storage, "sub").exists());
        assertEquals(0, adapter.getSelectedFiles().size());

        ((FileItem) adapter.getItem(position(adapter, "sub"))).isChecked = true;
        ((FileItem) adapter.getItem(position(adapter, "notes.txt"))).isChecked = true;
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only empty remains once the confirmed delete of a folder and a file has completed.
        waitFor(() -> names(adapter).toString().equals("[empty]"));
        assertFalse(new File(storage, "sub").exists());
        assertFalse(new File(storage, "notes.txt").exists());
    }

    @Test
    public void copyPasteAndMoveThroughThePicker() throws Exception {
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        FilesListFragment list = (FilesListFragment) fragment(activity);

        // copy one file, paste it into a folder from the context menu
        contextItem(list, adapter, "notes.txt", 5);
        // copyPaths is static on MainActivity; after entry 5 on notes.txt it holds one path.
        assertEquals(1, MainActivity.copyPaths.size());
        list.onPrepareOptionsMenu(new org.robolectric.fakes.RoboMenu(activity)); // a host menu without Paste
        // Entry 7 on the empty folder pastes there. The file appears on disk, and the held paths
        // are cleared afterwards; the two are awaited separately.
        contextItem(list, adapter, "empty", 7);
        waitFor(() -> new File(storage, "empty/notes.txt").isFile());
        waitFor(() -> MainActivity.copyPaths.isEmpty());

        // copy the selection, open a folder, paste there from the options menu
        ((FileItem) adapter.getItem(position(adapter, "sub"))).isChecked = true;
        // Copies the checked sub through the options menu, then opens empty so that the paste
        // targets the folder now shown.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        list.getListView().performItemClick(null, position(adapter, "empty"), 0);
        listed(activity, adapter);
        final SearchBaseAdapter inEmpty = adapter(activity);
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        // Pasting replaces the listing of empty with a new adapter that includes sub. Both copies
        // then exist, because a copy keeps its source.
        waitFor(() -> adapter(activity) != inEmpty && names(adapter(activity)).contains("sub"));
        assertTrue(new File(storage, "empty/sub/inner.txt").isFile());
        assertTrue(new File(storage, "sub/inner.txt").isFile());

        // move a file: the picker answers with the destination folder
        activity.onBackPressed();
        // Waits until the listing of empty is replaced by the top folder again.
        listed(activity, inEmpty);
        final SearchBaseAdapter top = adapter(activity);
        contextItem(fragment(activity), top, "notes.txt", 6);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Entry 6 starts an external folder picker in mode 1. The test plays back the picker's
        // answer instead of running it.
        assertEquals("com.nononsenseapps.filepicker.FilePickerActivity", picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", 0));
        // The reply carries the chosen folder as its data, plus a copy of the request's extras.
        Intent picked = new Intent().setData(android.net.Uri.fromFile(new File(storage, "sub")))
                .putExtras(picker);
        // receiveResult routes the reply to the activity's result handling, as if the picker had
        // returned RESULT_OK for that request.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
        // The moved row disappears from the same top adapter, so moves update the listing in
        // place.
        waitFor(() -> !names(top).contains("notes.txt"));
        assertTrue(new File(storage, "sub/notes.txt").isFile());
        assertFalse(new File(storage, "notes.txt").exists());

        // a move onto a folder that already holds one of that name fails, and the row stays
        contextItem(fragment(activity), top, "sub", 6);
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(storage, "empty"))).putExtras(picker));
        // empty already holds a sub from the earlier paste, so the move is refused with a
        // Permission Denied toast.
        waitFor(() -> "Permission Denied".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(names(top).contains("sub"));
    }

    @Test
    public void compressToZipTarAndJarThenExtract() throws Exception {
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        Fragment list = fragment(activity);
        // The index i doubles as the spinner position: 0 gives packed0.zip, 1 gives packed1.tar
        // and 2 gives packed2.jar.
        String[] types = {"zip", "tar", "jar"};
        for (int i = 0; i < types.length; i++) {
            // Entry 9 on sub opens the archive dialog. Each new archive appears in the same
            // adapter and must be non-empty on disk.
            contextItem(list, adapter, "sub", 9);
            answer("packed" + i, i);
            final String name = "packed" + i + "." + types[i];
            waitFor(() -> names(adapter).contains(name));
            assertTrue(new File(storage, name).length() > 0);
        }
        // Removing sub means each extraction must recreate sub/inner.txt with its original text.
        FileUtils.deleteDirectory(new File(storage, "sub"));
        for (int i = 0; i < types.length; i++) {
            final SearchBaseAdapter before = adapter(activity);
            contextItem(list, before, "packed" + i + "." + types[i], 10);
            // Unlike compressing, extraction replaces the adapter, so both the identity change and
            // the new sub row are awaited. sub is then deleted so the next archive starts from a
            // clean folder.
            waitFor(() -> adapter(activity) != before && names(adapter(activity)).contains("sub"));
            assertEquals("inner", FileUtils.readFileToString(new File(storage, "sub/inner.txt"), "UTF-8"));
            FileUtils.deleteDirectory(new File(storage, "sub"));
        }
    }

    /** Installs an app with one activity taking the given actions on the given type, as a phone has it. */
    static void installApp(String packageName, String activityName, String type, String... actions) {
        android.content.ComponentName component = new android.content.ComponentName(packageName, activityName);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        android.content.IntentFilter filter = new android.content.IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // CATEGORY_DEFAULT is required for an activity to match implicit intents passed to
        // startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception for a badly formed MIME type. Rethrown as an
            // AssertionError, it fails the test directly.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    static Intent nextStarted(final android.app.Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // start. The one-element array carries the intent out of the lambda.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void sendShareOpenAndShowProperties() throws Exception {
        installApp("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity", "*/*",
                Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);
        installApp("com.example.viewer", "com.example.viewer.TextViewer", "text/plain", Intent.ACTION_VIEW);
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        Fragment list = fragment(activity);

        // a file and a folder via Bluetooth
        contextItem(list, adapter, "notes.txt", 1);
        // Entry 1 on a file sends a single stream straight to the registered Bluetooth activity.
        Intent sent = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(android.net.Uri.fromFile(new File(storage, "notes.txt")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        contextItem(list, adapter, "sub", 1);
        sent = nextStarted(activity);
        // On a folder it sends multiple streams instead; the count of 1 matches sub holding only
        // inner.txt.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // share via another app
        contextItem(list, adapter, "notes.txt", 2);
        sent = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Entry 2 leaves the component unset, so the intent is resolved implicitly among share
        // targets.
        assertEquals(null, sent.getComponent());

        // open with: the target app chooser
        contextItem(list, adapter, "notes.txt", 8);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.select_app), shadowOf(chooser).getTitle().toString());
        // Row 0 of the chooser is the text viewer registered for VIEW on text/plain. It receives
        // the file as a file URI.
        shadowOf(chooser).clickOnItem(0);
        sent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("file://" + new File(storage, "notes.txt").getAbsolutePath(), sent.getDataString());

        // properties
        contextItem(list, adapter, "notes.txt", 11);
        AlertDialog properties = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("notes.txt", ((TextView) properties.findViewById(R.id.NameTextView)).getText().toString());
        assertEquals("text/plain", ((TextView) properties.findViewById(R.id.TypeTextView)).getText().toString());
        assertEquals(new File(storage, "notes.txt").getAbsolutePath(), ((TextView) properties.findViewById(R.id.PathTextView)).getText().toString());
        assertEquals("Read,Write", ((TextView) properties.findViewById(R.id.PermissionsTextView)).getText().toString());
        // The copy-path button puts the absolute path on the clipboard as the first item of the
        // primary clip.
        properties.findViewById(R.id.copyPathButton).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(new File(storage, "notes.txt").getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tapAnApkAnImageAndAnotherFile() throws Exception {
        FileUtils.writeByteArrayToFile(new File(storage, "app.apk"), new byte[] {1});
        FileUtils.writeByteArrayToFile(new File(storage, "a.png"), new byte[] {1});
        FileUtils.writeByteArrayToFile(new File(storage, "b.jpg"), new byte[] {1});
        installApp("com.android.packageinstaller", "com.android.packageinstaller.Installer",
                "application/vnd.android.package-archive", Intent.ACTION_VIEW);
        installApp("com.example.viewer", "com.example.viewer.TextViewer", "text/plain", Intent.ACTION_VIEW);
        final FileBrowserActivity activity = openFiles();
        SearchBaseAdapter adapter = adapter(activity);
        ListView list = ((FilesListFragment) fragment(activity)).getListView();

        // unknown sources not allowed: the settings offer
        list.performItemClick(null, position(adapter, "app.apk"), 0);
        AlertDialog notAllowed = (AlertDialog) ShadowDialog.getLatestDialog();
        // With INSTALL_NON_MARKET_APPS unset, the tap shows the not-allowed dialog instead of
        // starting anything. Setting it to 1 lets the next tap start the installer with the APK
        // MIME type.
        assertEquals(activity.getString(R.string.install_nonmarket_not_allowed), shadowOf(notAllowed).getMessage().toString());
        android.provider.Settings.Secure.putInt(activity.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        list.performItemClick(null, position(adapter, "app.apk"), 0);
        Intent install = nextStarted(activity);
        assertEquals("application/vnd.android.package-archive", install.getType());

        list.performItemClick(null, position(adapter, "b.jpg"), 0);
        Intent gallery = nextStarted(activity);
        assertEquals("my.mobi.android.apps4u.btfiletransfer.GalleryActivity", gallery.getComponent().getClassName());
        // FILE_POSITION 1 matches b.jpg's place among the two images, after a.png, though other
        // rows precede both in the full listing.
        assertEquals(1, gallery.getIntExtra("FILE_POSITION", -1));
        assertEquals("local", gallery.getStringExtra("PATH_TYPE"));

        list.performItemClick(null, position(adapter, "notes.txt"), 0);
        // A text file tapped directly gets the app chooser titled select_app.
        assertEquals(activity.getString(R.string.select_app), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void hiddenFilesShowWhenSettingsSaySo() throws Exception {
        // Each openFiles call starts a fresh MainActivity and browser, so the second one reads the
        // show_hidden value committed in between.
        assertFalse(names(adapter(openFiles())).contains(".hidden"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("show_hidden", true).commit();
        assertTrue(names(adapter(openFiles())).contains(".hidden"));
    }

    @Test
    public void galleryPagesSharesAndDeletesBackToTheList() throws Exception {
        FileUtils.writeByteArrayToFile(new File(storage, "a.png"), new byte[] {1});
        FileUtils.writeByteArrayToFile(new File(storage, "b.jpg"), new byte[] {1});
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        ((FilesListFragment) fragment(activity)).getListView().performItemClick(null, position(adapter, "a.png"), 0);
        Intent intent = nextStarted(activity);
        // The gallery is built from the intent the browser started, so it sees the same extras.
        my.mobi.android.apps4u.btfiletransfer.GalleryActivity gallery =
                Robolectric.buildActivity(my.mobi.android.apps4u.btfiletransfer.GalleryActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // a swipe to the second page
        pager.beginFakeDrag();
        // Dragging left by one full page width moves to the second image, and the action bar title
        // follows.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        assertEquals("b.jpg", gallery.getActionBar().getTitle().toString());

        android.view.Menu menu = shadowOf(gallery).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_item_share).isVisible());
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        // The share item starts a chooser, so the share intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.net.Uri.parse("file://" + new File(storage, "b.jpg").getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Download stays hidden for these local files.
        assertFalse(menu.findItem(R.id.gallery_item_download).isVisible());

        shadowOf(gallery).clickMenuItem(R.id.gallery_item_delete);
        assertEquals(1, pager.getAdapter().getCount());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        // Deleting in the gallery drops the page at once. On Back the gallery finishes with result
        // code 20 and lists the deleted file URIs in FILES_TO_DELETE.
        assertEquals(20, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals("[file://" + new File(storage, "b.jpg").getAbsolutePath() + "]",
                result.getStringArrayListExtra("FILES_TO_DELETE").toString());

        // Handing that result back to the browser with the same code deletes b.jpg from disk and
        // from the held listing, and leaves a.png in place.
        shadowOf(activity).receiveResult(intent, 20, result);
        waitFor(() -> !names(adapter).contains("b.jpg"));
        assertFalse(new File(storage, "b.jpg").exists());
        assertTrue(new File(storage, "a.png").exists());
    }

    /**
     * sw600dp-land gives the tablet layout. The browser lives in MainActivity's content_container,
     * and no FileBrowserActivity is started.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-land")
    public void theSameFilesJobsInTheRightPane() throws Exception {
        final MainActivity main = MainActivityTest.start();
        final java.util.function.Supplier<Fragment> right = () -> main.getSupportFragmentManager().findFragmentById(R.id.content_container);
        waitFor(() -> ((FilesListFragment) right.get()).getAdapter() != null);
        final SearchBaseAdapter top = ((FilesListFragment) right.get()).getAdapter();
        assertEquals("[empty, sub, notes.txt]", names(top).toString());
        // On this layout, MainActivity's own options menu carries Paste.
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_paste));

        // open a folder, go back up by a crumb
        ((FilesListFragment) right.get()).getListView().performItemClick(null, position(top, "sub"), 0);
        waitFor(() -> right.get() instanceof FilesListFragment && ((FilesListFragment) right.get()).getAdapter() != top);
        // getCurrentPath returns the folder's absolute path with a trailing slash.
        assertEquals(new File(storage, "sub").getAbsolutePath() + "/", main.getCurrentPath());
        ViewGroup crumbs = (ViewGroup) ((PathBar) main.findViewById(R.id.backTextView)).getChildAt(0);
        crumbs.getChildAt(crumbs.getChildCount() - 2).performClick();
        // The crumb before the last one leads back to the storage root.
        waitFor(() -> names(((FilesListFragment) right.get()).getAdapter()).contains("notes.txt"));

        // copy a file, paste it into a folder, make a new folder
        final SearchBaseAdapter adapter = ((FilesListFragment) right.get()).getAdapter();
        contextItem(right.get(), adapter, "notes.txt", 5);
        contextItem(right.get(), adapter, "empty", 7);
        waitFor(() -> new File(storage, "empty/notes.txt").isFile());
        shadowOf(main).clickMenuItem(R.id.action_new_folder);
        // The same dialogs and context entries work when hosted by MainActivity; position 1 again
        // makes a folder.
        answer("music", 1);
        waitFor(() -> names(adapter).contains("music"));
        assertTrue(new File(storage, "music").isDirectory());
    }

    @Test
    public void sortShowsTheNewOrderOnlyFromTheMainThread() throws Exception {
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);
        shadowOf(activity).clickMenuItem(R.id.action_sort_files);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 followed by the negative button is the same choice that gives [notes.txt, sub,
        // empty] in the earlier sort test.
        sort.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // only the click runs on the main thread; the sort's worker then has time to finish
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        Thread.sleep(300);
        // After 300 ms without idling the looper, the held names are still in the old order, so
        // the adapter changes only through the main thread. The later waitFor idles the looper and
        // sees the new order.
        assertEquals("[empty, sub, notes.txt]", names(adapter).toString());
        waitFor(() -> names(adapter).toString().equals("[notes.txt, sub, empty]"));
    }

    @Test
    public void openWithStartsTheChosenAppOnTheWholePath() throws Exception {
        // Spaces and a # in the name check that the path reaches the chosen app whole; in an
        // unencoded URI, a # would start a fragment.
        File text = new File(storage, "to do #1.txt");
        File song = new File(storage, "song.mp3");
        FileUtils.writeStringToFile(text, "x", "UTF-8");
        FileUtils.writeByteArrayToFile(song, new byte[] {1});
        installApp("com.example.viewer", "com.example.viewer.TextViewer", "text/plain", Intent.ACTION_VIEW);
        installApp("com.example.player", "com.example.player.Player", "audio/*", Intent.ACTION_VIEW);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The player also gets a launcher filter, on top of its audio VIEW filter.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName("com.example.player", "com.example.player.Player"), launcher);
        final FileBrowserActivity activity = openFiles();
        final SearchBaseAdapter adapter = adapter(activity);

        contextItem(fragment(activity), adapter, text.getName(), 8);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent sent = nextStarted(activity);
        // The app picked at row 0 is set as the intent's package, and the data path is the file's
        // full absolute path.
        assertEquals("com.example.viewer", sent.getPackage());
        assertEquals(text.getAbsolutePath(), sent.getData().getPath());

        contextItem(fragment(activity), adapter, song.getName(), 8);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        sent = nextStarted(activity);
        assertEquals("com.example.player", sent.getPackage());
        // For the audio file, the data must equal Uri.fromFile(song) exactly.
        assertEquals(android.net.Uri.fromFile(song), sent.getData());
    }
}
