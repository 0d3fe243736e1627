package my.mobi.android.apps4u.btfiletransfer.search;

import android.widget.Toast;

import java.util.List;

import my.mobi.android.apps4u.fileutils.MyFragment;
import my.mobi.android.apps4u.fileutils.search.DeleteTask;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

/**
 * Delete task for search results: on success it drops the deleted items from the adapter instead
 * of running the search again.
 */
public class SearchDeleteFileTask extends DeleteTask {

	public SearchDeleteFileTask(MyFragment listFragment, List<FileItem> fileItems, boolean rootEnabled) {
		super(listFragment, fileItems,rootEnabled);
	}
	
	@Override
	protected void onPostExecute(Integer result) {		
		
        // Deleted files are dropped from the list and a refused permission shows a message; any
        // other result leaves the list unchanged and shows no message.
        if(result.intValue()==DELETE_SUCESSFUL)
        {
        	SearchBaseAdapter searchAdaptor=listFragment.getAdapter();
        	searchAdaptor.remove(fileItems);
        }
        else if(result.intValue()==PERMISSION_DENIED)
        {
        	Toast.makeText(listFragment.getActivity(),"Permission Denied" , Toast.LENGTH_LONG).show();
        }
        
        // Dismissal is guarded and its exceptions are caught because the hosting activity may
        // already be gone by the time the task finishes.
        if (progressDialog!=null && progressDialog.isShowing()) 
        {
        	try
        	{
                progressDialog.dismiss();
            }
        	catch (Exception e) 
            {
				e.printStackTrace();
			}
        }
	}

}
