/*
 * Uploads local files one by one to a Drive folder in the background while a horizontal progress
 * dialog shows the current file name and a count. Each file becomes a Drive insert with its name
 * as title and description, a MIME type guessed from its extension and, when the target item has
 * an id, that item as parent. onPostExecute shows one failure toast if any upload failed and then
 * closes the dialog.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Uploader extends AsyncTask<Object, String, Integer> {
    private static final int RESULT_OK = 1;
    private static final int UPLOAD_FAILED = 2;
    private ProgressDialog progressDialog;
    private Drive drive;
    private List<File> files;
    /**
     * Target folder; its id, when non-empty, becomes the parent of every uploaded file.
     */
    private GDriveItem gDriveItem;

    public Uploader(Drive drive, GDriveFilesListFragment gDriveFilesListFragment, List<File> files, GDriveItem gDriveItem){
        this.drive = drive;
        this.files = files;
        this.gDriveItem = gDriveItem;
        progressDialog = new ProgressDialog(gDriveFilesListFragment.getActivity());
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Uploading…");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(files.size());
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        int result = RESULT_OK;

        // Iterate through all the selected files
        for (File file : files) {
            // Delivered to onProgressUpdate on the UI thread, which puts the name in the dialog
            // message.
            this.publishProgress(file.getName());
            try {
                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                body.setTitle(file.getName());
                body.setDescription(file.getName());
                String mimeType = getMimeType(file.getName());
                body.setMimeType(mimeType);
                if(gDriveItem.getId()!=null && gDriveItem.getId().length()>0){
                    ParentReference newParent = new ParentReference().setId(gDriveItem.getId());
                    body.setParents(Arrays.asList(newParent));
                }

                FileContent mediaContent = new FileContent(mimeType, file);

                try {
                    drive.files().insert(body, mediaContent).execute();
                    // Only successful uploads advance the bar, so with failures it stops short of
                    // the file count.
                    progressDialog.incrementProgressBy(1);
                } catch (Exception e) {
                    System.out.println("An error occured: " + e);
                    result = UPLOAD_FAILED;
                }



            } catch (Throwable e) {
                e.printStackTrace();
                result = UPLOAD_FAILED;
            }
        }


        // UPLOAD_FAILED when any file did not upload; the others are still sent.
        return result;
    }

    /**
     * Maps a name's extension through Android's MimeTypeMap, for example report.pdf gives pdf and
     * then application/pdf; returns null when no type is known.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setMessage("Uploading..." + progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == UPLOAD_FAILED) {
            // Uses the dialog's context because the fragment is not kept by this task.
            Toast.makeText(progressDialog.getContext(), "Unable to Upload File", Toast.LENGTH_LONG).show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
