/*
 * Checks the file categories and the name search through MainActivity, using files written to
 * external storage before each test and again before every left-pane tap. CATEGORIES lists, for
 * each left-pane title, the expected file names, the filter menu ids with the names each one
 * leaves, the sort menu id and the MIME type expected on view intents. act then runs the same
 * context-menu, tap, select, send, sort, rename and delete checks on any category or search
 * fragment, in list or grid form. setUp registers a Bluetooth share target and a viewer for any
 * type, so send and view intents can resolve.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.apache.commons.io.FileItem;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import my.mobi.android.apps4u.btfiletransfer.adapter.LeftPaneItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryItem;
import my.mobi.android.apps4u.btfiletransfer.gallery.ImageSingleton;
import my.mobi.android.apps4u.btfiletransfer.search.SearchFragment;
import my.mobi.android.apps4u.btfiletransfer.search.SearchGridFragment;
import my.mobi.android.apps4u.fileutils.GridFragment;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

/**
 * Photos, Videos, Music, Documents, Zip files and search, through MainActivity on files made in
 * external storage (file i is 10 * (i + 1) bytes long).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * File i has 10 * (i + 1) zero bytes, so within each category later entries are larger; Photos
     * gets cam.jpg 10, dl.png 30 and pic.png 80 bytes. The file under .thumbnails and notes.txt
     * are expected in no category.
     */
    static final String[] FILES = {"DCIM/cam.jpg", "DCIM/clip.mp4", "Download/dl.png", "Download/dl.avi",
            "Download/song.ogg", "Download/a.zip", "Download/b.tar", "Pictures/pic.png", "Pictures/.thumbnails/t.jpg",
            "Music/tune.mp3", "Documents/r.pdf", "Documents/w.docx", "Documents/s.xlsx", "Documents/p.pptx",
            "Documents/notes.txt", "Documents/lib.jar"};

    /** A category: its row, files, filters with what each leaves, sort item and viewer type. */
    static class Category {
        final String title;
        /**
         * Space-separated names in sorted String order, matched against what names returns.
         */
        final String files;
        final int sort;
        final String viewType;
        /**
         * Pairs in order: an Integer menu id, then a String of the sorted names that filter
         * leaves.
         */
        final Object[] filters;

        Category(String title, String files, int sort, String viewType, Object... filters) {
            this.title = title;
            this.files = files;
            this.sort = sort;
            this.viewType = viewType;
            this.filters = filters;
        }
    }

    /**
     * The expected values show that downloaded keeps files under Download and camera keeps files
     * under DCIM. Zip Files includes lib.jar from Documents, and Documents and Zip Files have no
     * viewer type, so opening one of their files shows a chooser.
     */
    static final Category[] CATEGORIES = {
            new Category("Photos", "cam.jpg dl.png pic.png", R.id.action_sort_photos, "image/*",
                    R.id.downloaded, "dl.png", R.id.camera, "cam.jpg"),
            new Category("Videos", "clip.mp4 dl.avi", R.id.action_sort_videos, "video/*",
                    R.id.downloaded, "dl.avi", R.id.camera, "clip.mp4"),
            new Category("Music", "song.ogg tune.mp3", R.id.action_sort_music, "audio/*",
                    R.id.downloaded, "song.ogg"),
            new Category("Documents", "p.pptx r.pdf s.xlsx w.docx", R.id.action_sort_docs, null,
                    R.id.pdf, "r.pdf", R.id.doc, "w.docx", R.id.spreadsheet, "s.xlsx", R.id.presentation, "p.pptx"),
            new Category("Zip Files", "a.zip b.tar lib.jar", R.id.action_sort_zip_files, null,
                    R.id.downloaded, "a.zip b.tar")};

    @Before
    public void setUp() throws Exception {
        makeFiles();
        // The Bluetooth share target and a viewer app, as a phone has them.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A send intent is expected to resolve to this component's package for the single-file,
        // multiple-file and selection sends that act checks.
        ComponentName bluetooth = new ComponentName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        packageManager.addActivityIfNotPresent(bluetooth);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addAction(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("*/*");
        packageManager.addIntentFilterForActivity(bluetooth, send);
        // Accepts VIEW for any type, so the image, video and audio view intents that checkOpened
        // expects have a target.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataType("*/*");
        packageManager.addIntentFilterForActivity(viewer, view);
    }

    static void makeFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The whole storage root is emptied first, so files renamed, deleted or added by an
        // earlier round do not change later expectations.
        FileUtils.cleanDirectory(root);
        for (int i = 0; i < FILES.length; i++) {
            File file = new File(root, FILES[i]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Index 10, Documents/r.pdf, gets 110 bytes; Documents/w.docx at index 11 gets 120
                // bytes.
                out.write(new byte[10 * (i + 1)]);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike the helper in AppsListActivityTest, this one calls the condition again in its
        // final assert, so it sees the state after the last idle.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the left-pane row of that title and waits for the fragment shown in the container. */
    static MyFragment open(MainActivity activity, int container, String title) throws Exception {
        tapRow(activity, title);
        return loaded(activity, container);
    }

    static void tapRow(MainActivity activity, String title) throws Exception {
        // Files are recreated on every tap, so each category starts from the full set whatever the
        // previous act renamed or deleted.
        makeFiles();
        ListView pane = MainActivityTest.leftPane(activity);
        int row = 0;
        // Scans the left pane from row 0 for the first row whose name equals the title.
        while (!title.equals(((LeftPaneItem) pane.getItemAtPosition(row)).getItemName())) {
            row++;
        }
        pane.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    static MyFragment loaded(FragmentActivity activity, int container) throws Exception {
        final MyFragment fragment = (MyFragment) activity.getSupportFragmentManager().findFragmentById(container);
        waitFor(() -> fragment.getAdapter() != null);
        return fragment;
    }

    static String names(SearchBaseAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        // Sorting makes the comparison independent of display order; String order puts upper case
        // first, so "Word.DOC" precedes "w.docx".
        Collections.sort(names);
        return String.join(" ", names);
    }

    static boolean largestFirst(SearchBaseAdapter adapter) {
        for (int i = 1; i < adapter.getCount(); i++) {
            // Returns false at the first pair where the later file is longer, as with cam.jpg at
            // 10 bytes before dl.png at 30; empty and one-item lists count as largest first.
            if (adapter.getItem(i - 1).file.length() < adapter.getItem(i).file.length()) {
                return false;
            }
        }
        return true;
    }

    static void contextItem(MyFragment fragment, int id) {
        ((Fragment) fragment).onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position 0 is fixed, so every context action targets the first file the adapter
                // currently holds.
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    static void tap(MyFragment fragment) {
        // List fragments expose a ListView and grid fragments a GridView; either way the first
        // item is clicked and the looper idled.
        AdapterView<?> view = fragment instanceof ListFragment ? ((ListFragment) fragment).getListView()
                : ((GridFragment) fragment).getGridView();
        view.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    static <T extends Dialog> T latestDialog() {
        // The cast is unchecked, so a dialog of the wrong type fails with ClassCastException where
        // the result is assigned.
        return (T) ShadowDialog.getLatestDialog();
    }

    /** The file shown in the viewer of that type or, with none, the choice of target apps. */
    static void checkOpened(ShadowActivity shadow, String viewType, FileItem file) {
        // Documents, Zip Files and search results have no viewer type and must show a non-empty
        // "Open with" chooser; the others must start VIEW with that type and the file's URI.
        if (viewType == null) {
            AlertDialog chooser = latestDialog();
            assertEquals("Open with", shadowOf(chooser).getTitle());
            assertTrue(chooser.getListView().getCount() > 0);
            chooser.dismiss();
        } else {
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(viewType, intent.getType());
            assertEquals(Uri.fromFile(file.file), intent.getData());
        }
    }

    /**
     * Properties, send, share, open with, tap, select all, send the selection, sort, rename and
     * delete on the fragment's files; search results have no rename, so their ids are one less.
     */
    static void act(FragmentActivity activity, MyFragment fragment, Category category, boolean rename)
            throws Exception {
        final SearchBaseAdapter adapter = fragment.getAdapter();
        ShadowActivity shadow = shadowOf(activity);
        final FileItem first = adapter.getItem(0);
        // Search results have no rename entry, so properties and open-with shift from ids 6 and 5
        // to 5 and 4; send 1, share 2 and delete 3 stay the same.
        int more = rename ? 1 : 0;

        contextItem(fragment, 5 + more);
        assertEquals(first.getName(), ((TextView) latestDialog().findViewById(R.id.NameTextView)).getText());
        contextItem(fragment, 1);
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        assertEquals(Uri.fromFile(first.file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        contextItem(fragment, 2);
        Intent shared = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Uri.fromFile(first.file), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        contextItem(fragment, 4 + more);
        checkOpened(shadow, category.viewType, first);
        tap(fragment);
        // Photos opens GalleryActivity once its gallery list has been built in the background, so
        // the next started intent is waited for and then consumed; other categories open as
        // open-with does.
        if (category.title.equals("Photos")) {
            waitFor(() -> {
                Intent gallery = shadow.peekNextStartedActivity();
                return gallery != null && gallery.getComponent().getClassName().equals(GalleryActivity.class.getName());
            });
            shadow.getNextStartedActivity();
        } else {
            checkOpened(shadow, category.viewType, first);
        }

        shadow.clickMenuItem(R.id.action_select);
        assertEquals(adapter.getCount(), adapter.getSelectedFiles().size());
        shadow.clickMenuItem(R.id.action_send_bluetooth);
        // Choice 0 of the send dialog sends the whole selection to Bluetooth as SEND_MULTIPLE with
        // one stream per file; for categories with a viewer type, the MIME type is expected too.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        Intent all = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        assertEquals("com.android.bluetooth", all.getComponent().getPackageName());
        assertEquals(adapter.getCount(), all.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        if (category.viewType != null) {
            assertEquals(category.viewType, all.getType());
        }
        shadow.clickMenuItem(R.id.action_select);
        assertEquals(0, adapter.getSelectedFiles().size());

        // The files were written in ascending size, so the starting order cannot already be
        // largest first; this makes the wait after sorting meaningful.
        assertFalse(largestFirst(adapter));
        shadow.clickMenuItem(category.sort);
        AlertDialog sort = latestDialog();
        // Checking choice 1 and pressing the negative button must reorder the files from largest
        // to smallest.
        sort.getListView().setItemChecked(1, true);
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> largestFirst(adapter));

        if (rename) {
            // After the sort the first item is the largest file; it is renamed to "new_" plus its
            // name in the same folder, and the wait requires the old file gone, the new one
            // present and the row renamed.
            final FileItem renamed = adapter.getItem(0);
            final File to = new File(renamed.file.getParentFile(), "new_" + renamed.getName());
            contextItem(fragment, 4);
            AlertDialog dialog = latestDialog();
            ((EditText) dialog.findViewById(R.id.InputEditText)).setText(to.getName());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> to.exists() && !renamed.file.exists() && adapter.getItem(0).getName().equals(to.getName()));
        }

        final int count = adapter.getCount();
        // Deletion is checked on disk and in the adapter, which must lose exactly one row.
        final File deleted = adapter.getItem(0).file;
        contextItem(fragment, 3);
        waitFor(() -> !deleted.exists() && adapter.getCount() == count - 1);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void categoriesFindFilterAndActOnTheirFilesInListAndGrid() throws Exception {
        MainActivity activity = MainActivityTest.start();
        for (String viewMode : new String[] {"list_view", "grid_view"}) {
            // The view mode is committed before each open, so the fragment type must follow it;
            // which labels failing assertions with category and mode.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("view_mode", viewMode).commit();
            for (Category category : CATEGORIES) {
                MyFragment fragment = open(activity, R.id.content_container, category.title);
                String which = category.title + " " + viewMode;
                assertEquals(which, viewMode.equals("list_view"), fragment instanceof ListFragment);
                SearchBaseAdapter adapter = fragment.getAdapter();
                assertEquals(which, category.files, names(adapter));
                for (int i = 0; i < category.filters.length; i += 2) {
                    // Filters are applied one after another on the current fragment, and all
                    // restores the full set before act runs.
                    shadowOf(activity).clickMenuItem((Integer) category.filters[i]);
                    assertEquals(which, category.filters[i + 1], names(fragment.getAdapter()));
                }
                shadowOf(activity).clickMenuItem(R.id.all);
                assertEquals(which, category.files, names(fragment.getAdapter()));
                act(activity, fragment, category, true);
            }
        }
    }

    /** The colour of the thumbnail in the row showing that file, or 0 with no such row. */
    static int thumbnail(ListView list, String name) {
        // Only rows that have been laid out as children are searched. Pixel (0, 0) stands for the
        // thumbnail, and 0 is returned when the drawable is not a bitmap, which matches neither
        // red nor blue.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.photo_name)).getText().toString())) {
                Drawable icon = ((ImageView) row.findViewById(R.id.photo_icon)).getDrawable();
                return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap().getPixel(0, 0) : 0;
            }
        }
        return 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneCategoriesShowInPlaceOfThePlacesAndDocumentsInTheirOwnScreen() throws Exception {
        MainActivity activity = MainActivityTest.start();
        for (Category category : CATEGORIES) {
            // Documents opens its own screen on a phone, so it is checked after this loop instead.
            if (category.title.equals("Documents")) {
                continue;
            }
            // On a phone the category list replaces the places in the left pane; back must bring
            // the pane back before the next category.
            MyFragment fragment = open(activity, R.id.left_pane_container, category.title);
            assertTrue(fragment instanceof ListFragment);
            assertEquals(category.files, names(fragment.getAdapter()));
            if (category.title.equals("Photos")) {
                // Two pictures in place of the empty files: each row shows its own as thumbnail.
                String[] pictures = {"Download/dl.png", "Pictures/pic.png"};
                int[] colours = {Color.RED, Color.BLUE};
                for (int i = 0; i < pictures.length; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(colours[i]);
                    try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), pictures[i]))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                final ListView list = ((ListFragment) fragment).getListView();
                ((BaseAdapter) fragment.getAdapter()).notifyDataSetChanged();
                waitFor(() -> thumbnail(list, "dl.png") == Color.RED && thumbnail(list, "pic.png") == Color.BLUE);
            }
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNotNull(MainActivityTest.leftPane(activity));
        }

        tapRow(activity, "Documents");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), intent.getComponent().getClassName());
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        // The first pass uses the list, then switches the view mode, and the second pass finds the
        // grid in the same container.
        for (String viewMode : new String[] {"list_view", "grid_view"}) {
            final MyFragment fragment = loaded(documents, R.id.docs_container);
            assertEquals(viewMode.equals("list_view"), fragment instanceof ListFragment);
            assertEquals("p.pptx r.pdf s.xlsx w.docx", names(fragment.getAdapter()));
            SearchView searchView = (SearchView) documents.findViewById(R.id.search_view);
            // "X" matches p.pptx, s.xlsx and w.docx only when case is ignored, and r.pdf drops
            // out; clearing the query brings r.pdf back at once.
            searchView.setQuery("X", false);
            waitFor(() -> names(fragment.getAdapter()).equals("p.pptx s.xlsx w.docx"));
            searchView.setQuery("", false);
            assertEquals("p.pptx r.pdf s.xlsx w.docx", names(fragment.getAdapter()));
            if (viewMode.equals("list_view")) {
                shadowOf(documents).clickMenuItem(R.id.action_view);
                ShadowLooper.idleMainLooper();
                assertEquals("grid_view", PreferenceManager.getDefaultSharedPreferences(documents).getString("view_mode", null));
            }
        }
        // The home item finishes the documents screen.
        shadowOf(documents).clickMenuItem(android.R.id.home);
        assertTrue(documents.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void leavingPhotosWhileTheGalleryListIsBuiltOpensNothingAndKeepsTheHeldList() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The singleton instance is replaced for this test and restored in the finally block, so
        // later tests see the original.
        ImageSingleton saved = ImageSingleton.mInstance;
        final CountDownLatch[] left = new CountDownLatch[1];
        final Thread[] worker = new Thread[1];
        final Throwable[] crash = new Throwable[1];
        // Once armed, building the gallery list waits until the user has left.
        ImageSingleton.mInstance = new ImageSingleton() {
            @Override
            public void addItems(ArrayList<GalleryItem> items) {
                if (left[0] != null) {
                    worker[0] = Thread.currentThread();
                    worker[0].setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
                    try {
                        left[0].await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                super.addItems(items);
            }
        };
        try {
            for (String viewMode : new String[] {"list_view", "grid_view"}) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("view_mode", viewMode).commit();
                // Each view mode starts unarmed, so the first tap builds the gallery list without
                // blocking.
                left[0] = null;
                worker[0] = null;
                final MyFragment fragment = open(activity, R.id.content_container, "Photos");
                waitFor(() -> fragment.getAdapter().getCount() == 3);
                tap(fragment);
                waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                shadowOf(activity).getNextStartedActivity();
                // The list as it stands after a completed build; its size must still be 3 once the
                // later build has been abandoned.
                List<GalleryItem> held = ImageSingleton.getInstance().getItems();

                left[0] = new CountDownLatch(1);
                tap(fragment);
                // The worker is now blocked inside addItems, so the build is in progress when the
                // dialog is cancelled and Videos is opened.
                waitFor(() -> worker[0] != null);
                latestDialog().cancel();
                tapRow(activity, "Videos");
                // Releasing the latch lets the abandoned build finish; the join and the idle let
                // whatever it posts run before the checks.
                left[0].countDown();
                worker[0].join(5000);
                ShadowLooper.idleMainLooper();
                assertNull(viewMode, crash[0]);
                assertNull(viewMode, shadowOf(activity).getNextStartedActivity());
                assertEquals(viewMode, 3, held.size());
            }
        } finally {
            ImageSingleton.mInstance = saved;
        }
    }

    @Test
    public void searchFromTheMainMenuFindsFilesByNameInListAndGrid() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Search results have no filters and no viewer type, so open-with expects the chooser; the
        // category reuses act with its own sort id.
        Category search = new Category("Search", "w.docx", R.id.action_sort_search_result, null);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = latestDialog();
        // Confirming with an empty query must only show a toast and start no activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Enter a name to search for", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        for (String viewMode : new String[] {"list_view", "grid_view"}) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("view_mode", viewMode).commit();
            makeFiles();
            // This 200-byte file is larger than w.docx at 120 bytes and has an upper-case name, so
            // search must match "DO" regardless of case.
            FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "Documents/Word.DOC"), new byte[200]);
            shadowOf(activity).clickMenuItem(R.id.action_search);
            dialog = latestDialog();
            // Folders Download and Documents match too, but only files are shown.
            ((EditText) dialog.findViewById(R.id.search_query)).setText("DO");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
            SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
            MyFragment fragment = loaded(searchActivity, R.id.search_container);
            // The view mode chooses between the two search fragment classes in the same container.
            assertTrue(viewMode.equals("list_view") ? fragment instanceof SearchFragment
                    : fragment instanceof SearchGridFragment);
            assertEquals("Word.DOC w.docx", names(fragment.getAdapter()));
            act(searchActivity, fragment, search, false);
            // Deleting a result in act must leave the search activity open.
            assertFalse(searchActivity.isFinishing());
        }
    }
}
