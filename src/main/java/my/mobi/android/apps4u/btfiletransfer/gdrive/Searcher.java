/*
 * Background thread that checks every 1.5 seconds for a new search text and, when one is set,
 * lists matching non-folder, non-trashed Drive files by title and passes them to NetLoad.onSuccess
 * on this thread. setSearchText may be called from another thread at any time; the loop ends after
 * stopThread or about 67 seconds (45 rounds of 1.5 s) without a new search.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

class Searcher extends Thread{
	private NetLoad netLoad;
	private volatile boolean isRunning = true;
	private volatile boolean isNew = false;
	private String searchText;
	private Drive drive;
	public Searcher(Drive drive,NetLoad netLoad){
		this.drive = drive;
		this.netLoad = netLoad;
	}

	public void run(){
		int count = 0;
		while(isRunning){
			count++;
			if(count==45){  // stop after 45 rounds without a new search
				isRunning = false;
			}
			if(searchText != null && searchText.length()>=1 && isNew) {
				count = 0;
				try {
					// Cleared before the request, so text set while the query runs triggers
					// another round.
					isNew = false;
					Drive.Files.List list = drive.files().list();
					// Backslashes are doubled first so the backslashes added before quotes are not
					// doubled again: a"b becomes a\"b inside the quoted query.
					String escapedText = searchText.replace("\\", "\\\\").replace("\"", "\\\"");
					list.setQ("title contains \"" + escapedText + "\" and trashed = false and mimeType != 'application/vnd.google-apps.folder'");
					FileList fileList =	list.execute();
					netLoad.onSuccess(fileList.getItems());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			try{
				Thread.sleep(1500);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void  stopThread(){
		this.isRunning = false;
	}

	public void setSearchText(String text){
		this.searchText = text;
		isNew = true;
	}
}
