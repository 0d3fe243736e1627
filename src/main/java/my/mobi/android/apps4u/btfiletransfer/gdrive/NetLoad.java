/*
 * Callbacks a loader uses to report that a load started and to deliver the Drive files it found.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import com.google.api.services.drive.model.File;

import java.util.List;

public interface NetLoad {
    public void onLoadingStart();
	
    public void onSuccess(final List<File> resources);
}
