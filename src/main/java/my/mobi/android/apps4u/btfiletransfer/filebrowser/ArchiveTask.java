/*
 * Writes the chosen files and folders into a new archive in the background and shows a horizontal
 * progress bar with one step per top-level item. doInBackground expects three parameters in order:
 * folder, archive file name and ArchiveType. On success the new archive is added to the fragment's
 * adapter and a toast is shown. On failure the task returns null and the list is left unchanged.
 * The progress dialog is closed in both cases.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import my.mobi.android.apps4u.fileutils.ArchiveHelper;
import my.mobi.android.apps4u.fileutils.ArchiveType;
import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.io.FileItem;

public class ArchiveTask extends AsyncTask<Object, Void, File> {

	private ProgressDialog progressDialog;

	/**
	 * Top-level items chosen by the user; the size of this list is the progress bar's maximum.
	 */
	private List<File> mFiles;

	private MyFragment listFragment;

	public ArchiveTask(MyFragment listFragment, List<File> files) {
		this.listFragment = listFragment;
		this.mFiles = files;
		this.progressDialog = new ProgressDialog(listFragment.getActivity());
		this.progressDialog.setMax(mFiles.size());
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMax(mFiles.size());
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Compressing…");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(mFiles.size());
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected File doInBackground(Object... params) {
		File archiveFile = null;
		// archive location, archive file name, archive type
		String location = params[0].toString();
		String archiveName = params[1].toString();
		ArchiveType archiveType = (ArchiveType) params[2];
		try {
			archiveFile = new File(location, archiveName);
			//if archive File exist, we remove it
			if(archiveFile.isFile() && archiveFile.exists()){
				archiveFile.delete();
			}
			archiveFile.createNewFile();
			FileOutputStream archiveFileOutPutSream = new FileOutputStream(
					archiveFile);
			// The ArchiveHelper singleton picks the stream class for the type; the loop below
			// checks for null, but the flush after it does not.
			ArchiveOutputStream aos = ArchiveHelper.mInstance
					.getArchiveOutputStream(archiveType,
							archiveFileOutPutSream);
			for (File file : mFiles) {

				if (aos != null) {
					// A directory first gets its own entry named with a trailing slash, for
					// example "pics/", and then archiveDirectory adds its contents under the
					// "pics" prefix.
					if (file.isDirectory()) {
						ArchiveHelper.mInstance.addArchiveEntry(aos, file, file
								.getName() + "/", archiveType, true);
						ArchiveHelper.mInstance.archiveDirectory(aos, file, file
								.getName(), archiveType);
					} else {
						// A plain file becomes a single entry named with only its file name, so
						// the paths of its parent folders are not stored.
						ArchiveEntry archiveEntry = ArchiveHelper.mInstance.getArchiveEntry(
								archiveType, file, file.getName());
						ArchiveHelper.mInstance.writeArchiveEntry(aos, archiveEntry, file);
					}
				}
				// Progress moves one step per top-level item, not per nested file, which keeps it
				// in line with a maximum of mFiles.size().
				progressDialog.incrementProgressBy(1);
			}
			// The archive stream is closed before the file stream so the archive writes its
			// trailing data into a file that is still open.
			aos.flush();
			aos.close();
			archiveFileOutPutSream.close();
		} catch (Exception e) {			
			e.printStackTrace();
			// Any failure, including I/O errors part way through, turns the result into null; a
			// partly written file may stay on disk.
			archiveFile = null;
		}
		return archiveFile;
	}

	@Override
	protected void onPostExecute(File archiveFile) {

		// Adds the new archive to the visible list as an unchecked FileItem and refreshes it, so
		// no full directory reload is needed.
		if (archiveFile != null) {
			SearchBaseAdapter filesListAdapter = listFragment.getAdapter();
			FileItem fileItem = new FileItem(archiveFile, false);
			filesListAdapter.add(fileItem);
			filesListAdapter.notifyDataSetChanged();
			Toast.makeText(
					listFragment.getActivity().getBaseContext(),
					"Archive File Created:"
							+ archiveFile.getName(), Toast.LENGTH_LONG).show();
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
