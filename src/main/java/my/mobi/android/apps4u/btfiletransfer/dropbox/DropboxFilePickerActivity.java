/*
 * Lets the user choose a Dropbox destination folder through the NoNonsense file picker, backed by
 * a Dropbox fragment. onCreate keeps the source file's path, name and size from the launching
 * intent. getFragment builds the picker fragment on the application's shared Dropbox API.
 * onFilePicked returns those three values unchanged, with the picked location as the result data,
 * and closes the activity.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;
import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;

public class DropboxFilePickerActivity extends AbstractFilePickerActivity<DropboxAPI.Entry> {

    public static final String EXTRA_FILE_PATH = "nononsense.intent.FILE_PATH";
    public static final String EXTRA_FILE_NAME = "nononsense.intent.FILE_NAME";
    public static final String EXTRA_FILE_SIZE = "nononsense.intent.FILE_SIZE";

    private String fileName;
    private String filePath;
    private long fileSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose Destination");

        final Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            fileName = intent.getStringExtra(EXTRA_FILE_NAME);
            // The size is 0 when the launching intent carries no size extra.
            fileSize = intent.getLongExtra(EXTRA_FILE_SIZE, 0);

        }
    }

    @Override
    protected AbstractFilePickerFragment<DropboxAPI.Entry> getFragment(
            final String startPath, final int mode,
            final boolean allowMultiple, final boolean allowCreateDir) {
        final BtFileTransferApp app = (BtFileTransferApp) getApplication();
        final DropboxFilePickerFragment fragment = new DropboxFilePickerFragment(app.getDropboxAPI());

        fragment.setArgs(startPath, mode, allowMultiple, allowCreateDir);
        return fragment;
    }

    @Override
    public void onFilePicked(Uri file) {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        // The chosen destination travels as the intent data, apart from the echoed source-file
        // extras.
        intent.setData(file);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
