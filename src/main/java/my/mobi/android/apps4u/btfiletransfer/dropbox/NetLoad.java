/*
 * Callback a loader uses to signal the start of a load and to deliver Dropbox entries.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import com.dropbox.client2.DropboxAPI;

import java.util.List;

public interface NetLoad
{
	void onLoadingStart();
	
	void onSuccess(List<DropboxAPI.Entry> entries);
}
