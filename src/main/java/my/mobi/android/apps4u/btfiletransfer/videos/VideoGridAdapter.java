/*
 * Binds found video files to grid cells, each with a name, a selection checkbox and a thumbnail,
 * and narrows the shown items by path. Both filter methods rebuild the working list from the full
 * master list, so filters replace each other rather than stack: choosing camera after downloads
 * still scans every item. Check state lives on each FileItem, so a selection survives cell
 * recycling and filter changes.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class VideoGridAdapter extends SearchBaseAdapter {
    
    public VideoGridAdapter(Activity activity,
	    ImageLoader imageLoader, List<FileItem> fileItems, int orderSelected) {
	super(activity, imageLoader, fileItems, orderSelected);	
	// Thumbnail size passed to the image loader for every cell.
	imageWidth = activity.getResources().getInteger(R.integer.list_item_image);	
    }

   

    /**
     * Keeps only items whose absolute path contains /DCIM, matched case-sensitively:
     * /storage/emulated/0/DCIM/Camera/a.mp4 stays and /sdcard/Movies/b.mp4 is dropped. The caller
     * must refresh the view afterwards.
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
     * Keeps items whose path contains /download, /Download or /bluetooth as a plain substring, so
     * /sdcard/Downloads/x.mp4 also matches but /sdcard/DOWNLOAD/x.mp4 does not.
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
	// Child views are inflated and cached only for a new cell; a recycled cell reuses the holder
	// stored in its tag.
	if (convertView == null) {
	    convertView = mInflater.inflate(R.layout.grid_videos, null);
	    holder = new ViewHolder();
	    holder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
	    holder.fileName = (TextView) convertView.findViewById(R.id.video_name);
	    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	final LinearLayout itemRowLayout = (LinearLayout) convertView.findViewById(R.id.item_row_layout);
	final FileItem fileItem = getItem(position);
	
	if (fileItem == null) { return convertView; }	
	
	// The listener is replaced before setChecked runs below, so a recycled cell's old listener
	// cannot change the item it showed before. setChecked then fires this listener with the item's
	// own state.
	holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
	    @Override
	    public void onCheckedChanged(CompoundButton arg0, boolean flag) {
		if (flag) {
		    itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
		    fileItem.isChecked = true;
		} else {
		    itemRowLayout.setBackgroundResource(0);
		    fileItem.isChecked = false;
		}	    				
	    }
	});
	
	if (fileItem != null) {
	    String filename = fileItem.getName();
	    holder.fileName.setText(filename);
	    if (fileItem.isChecked) {
		itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
		holder.checkBox.setChecked(true);
	    } else {
		itemRowLayout.setBackgroundResource(0);
		holder.checkBox.setChecked(false);
	    }
	    // A placeholder icon is shown first, and the tag records which path this icon was
	    // requested for. The loader then fetches the thumbnail.
	    holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_picture));
	    holder.icon.setTag(fileItem.getAbsolutePath());	    
	    mImageLoader.displayImage(fileItem.file, true, holder.icon, imageWidth, false, activity);	
	}
	return convertView;
    }

    
}
