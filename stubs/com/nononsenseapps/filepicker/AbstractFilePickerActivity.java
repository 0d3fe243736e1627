/*
 * Stand-in for NoNonsense FilePicker's AbstractFilePickerActivity (com.nononsenseapps.filepicker,
 * 1.x-2.5.x API): a support-v4 FragmentActivity hosting the fragment from getFragment(...), built
 * in code. It reads the nononsense.intent.* extras, titles itself with DIALOG_TITLE, and returns
 * the pick in getData() (one) or ClipData plus EXTRA_PATHS (several, with EXTRA_ALLOW_MULTIPLE
 * true). Unlike the stock library it also hands back the FILE_PATH, FILE_NAME and FILE_SIZE
 * extras it was started with, as the app's callers read them from the result.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractFilePickerActivity<T> extends FragmentActivity
        implements AbstractFilePickerFragment.OnFilePickedListener {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    // The same key as Intent.EXTRA_ALLOW_MULTIPLE.
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;

    private static final String EXTRA_DIALOG_TITLE = "nononsense.intent.DIALOG_TITLE";
    // Extras copied from the starting intent into the result.
    private static final List<String> ECHOED_EXTRAS = Arrays.asList(
            "nononsense.intent.FILE_PATH", "nononsense.intent.FILE_NAME", "nononsense.intent.FILE_SIZE");
    private static final String FRAGMENT_TAG = "filepicker_fragment";
    private static final int CONTAINER_ID = 0x0f11e001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);

        Intent intent = getIntent();
        String startPath = null;
        int mode = MODE_FILE;
        boolean allowMultiple = false;
        boolean allowCreateDir = false;
        if (intent != null) {
            startPath = intent.getStringExtra(EXTRA_START_PATH);
            mode = intent.getIntExtra(EXTRA_MODE, MODE_FILE);
            allowMultiple = intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
            allowCreateDir = intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false);
            if (intent.getStringExtra(EXTRA_DIALOG_TITLE) != null) {
                setTitle(intent.getStringExtra(EXTRA_DIALOG_TITLE));
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            AbstractFilePickerFragment<T> fragment = getFragment(startPath, mode, allowMultiple, allowCreateDir);
            fm.beginTransaction().replace(CONTAINER_ID, fragment, FRAGMENT_TAG).commit();
        }
    }

    /** The fragment to show, with setArgs(...) already called on it. */
    protected abstract AbstractFilePickerFragment<T> getFragment(String startPath, int mode,
            boolean allowMultiple, boolean allowCreateDir);

    @Override
    public void onFilePicked(Uri file) {
        Intent result = newResult();
        result.setData(file);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onFilesPicked(List<Uri> files) {
        Intent result = newResult();
        result.putExtra(EXTRA_ALLOW_MULTIPLE, true);
        ArrayList<String> paths = new ArrayList<String>();
        ClipData clip = null;
        for (Uri file : files) {
            // Plain paths, as the callers do new File(path) with each entry.
            paths.add(file.getPath());
            if (clip == null) {
                clip = new ClipData("Paths", new String[] {}, new ClipData.Item(file));
            } else {
                clip.addItem(new ClipData.Item(file));
            }
        }
        result.putStringArrayListExtra(EXTRA_PATHS, paths);
        if (clip != null) {
            result.setClipData(clip);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private Intent newResult() {
        Intent result = new Intent();
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            Bundle echo = new Bundle(extras);
            for (String key : new ArrayList<String>(echo.keySet())) {
                if (!ECHOED_EXTRAS.contains(key)) {
                    echo.remove(key);
                }
            }
            result.putExtras(echo);
        }
        return result;
    }
}
