/*
 * Binds found video files to list rows that show the name, a readable size, the last-modified
 * date, a selection checkbox and a thumbnail, and narrows the rows by path. Each filter rebuilds
 * the working list from the full master list, so filters replace rather than combine. Selection is
 * stored on each FileItem, so a row's check state is restored whenever its view is bound again or
 * recycled.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class VideoListAdapter extends SearchBaseAdapter {
    
    public VideoListAdapter(Activity activity,
	    ImageLoader imageLoader, List<FileItem> fileItems, int orderSelected) {
	super(activity, imageLoader, fileItems, orderSelected);	
	// Thumbnail size resource, passed to the image loader for each row.
	imageWidth = activity.getResources().getInteger(R.integer.list_item_image);	
    }

   

    /**
     * Keeps items whose absolute path contains /DCIM, case-sensitively:
     * /storage/emulated/0/DCIM/Camera/clip.mp4 is kept and /sdcard/Movies/clip.mp4 is not. Callers
     * refresh the list afterwards.
     */
    public void showCameraVideos() {
	List<FileItem> combineFileList  =  mMasterList;
	List<FileItem> restrictMediaList = new ArrayList<FileItem>();
	
	for (FileItem fileItem : combineFileList) {
	    String path = fileItem.getAbsolutePath();
	    if (path.contains("/DCIM")) {
		restrictMediaList.add(fileItem);
	    }
	}
	mWorkerList.clear();
	mWorkerList = restrictMediaList;
    }
    
    /**
     * A substring match on /download, /Download or /bluetooth: /sdcard/bluetooth/v.mp4 and
     * /sdcard/Downloads/v.mp4 both pass, but /sdcard/DOWNLOAD/v.mp4 does not.
     */
    public void showDownloadedVideos() {
	List<FileItem> combineFileList  =  mMasterList;
	List<FileItem> restrictMediaList = new ArrayList<FileItem>();
	
	for (FileItem fileItem : combineFileList) {
	    String path = fileItem.getAbsolutePath();
	    if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
		restrictMediaList.add(fileItem);
	    }
	}
	mWorkerList.clear();
	mWorkerList = restrictMediaList;
    }
  
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	// A new row inflates the layout and caches five child views in a holder; a recycled row takes
	// the holder back from its tag.
	if (convertView == null) {
	    convertView = mInflater.inflate(R.layout.list_videos, null);
	    holder = new ViewHolder();
	    holder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
	    holder.fileName = (TextView) convertView.findViewById(R.id.video_name);
	    holder.fileSize = (TextView) convertView.findViewById(R.id.video_size);
	    holder.lastModified = (TextView) convertView.findViewById(R.id.video_lastmodified);
	    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	final FileItem fileItem = getItem(position);
	if (fileItem != null) {
	    final TableLayout itemRowLayout = (TableLayout) convertView.findViewById(R.id.item_row_layout);
	    // Installing this item's listener before setChecked runs below keeps a recycled row from
	    // writing its new check state into the item it showed before.
	    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean flag) {
		    if (flag) {
			fileItem.isChecked = true;
			itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);	    
		    } else {
			itemRowLayout.setBackgroundResource(0);
			fileItem.isChecked = false;
		    }	    				
		}
	   });
	}	
	
	if (fileItem != null) {
	    String filename = fileItem.getName();
	    holder.fileName.setText(filename);
	    holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_picture));
	    // Utils.getFileSizeString formats the size, and the adapter's shared simpleDateFormat
	    // formats the date from the file's last-modified time in milliseconds.
	    holder.fileSize.setText(Utils.getFileSizeString(fileItem.length()));
	    Date lastModified = new Date(fileItem.file.lastModified());
	    holder.lastModified.setText(simpleDateFormat.format(lastModified));
	    holder.icon.setTag(fileItem.getAbsolutePath());	    
	    mImageLoader.displayImage(fileItem.file, true, holder.icon, imageWidth, false, activity);	
	    final TableLayout itemRowLayout = (TableLayout) convertView.findViewById(R.id.item_row_layout);
	    // setChecked here fires the listener just installed, which writes the same state back to
	    // the item and sets the same background.
	    if (fileItem.isChecked) {
		itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
		holder.checkBox.setChecked(true);
	    } else {
		itemRowLayout.setBackgroundResource(0);
		holder.checkBox.setChecked(false);
	    }
	}
	return convertView;
    }

    
}
