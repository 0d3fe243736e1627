/*
 * Polls every 1.5 seconds on its own thread for a new search text and, when one arrives, runs a
 * Dropbox search from the root, passing the entries to NetLoad.onSuccess on this thread. The
 * volatile flags let setSearchText and stopThread, called from another thread, be seen by the
 * loop.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.List;

class Searcher extends Thread
{
	private DropboxAPI<AndroidAuthSession> mDropboxApi;
	private String searchText;
	private volatile boolean isRunning = true;
	private NetLoad netLoad;
	private volatile boolean isNew = false;
	
	public Searcher(DropboxAPI<AndroidAuthSession> mDropboxApi,NetLoad netLoad) {	
		this.mDropboxApi = mDropboxApi;
		this.netLoad = netLoad;
	}


	@Override
	public void run() {
		
		int count = 0;
		while(isRunning){
			count++;
			
			// stop after 45 polls without a new search text
			if(count==45){
				isRunning = false;
			}
			
			
			if(searchText!=null && searchText.length() >=1 && isNew){
				count = 0;
				try {
					// Cleared before the search so that text set during a slow search triggers
					// another one.
					isNew = false;
					List<Entry> entList =  mDropboxApi.search("/", searchText, 200, false);
					netLoad.onSuccess(entList);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			try {
				Thread.sleep(1500);
			} catch (Exception e) {				
				e.printStackTrace();
			}
			
		}
	}
	
	public void stopThread(){
		isRunning = false;
	}
	
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		this.isNew = true;
	}
}
