/*
 * Binds photo files to grid cells that show a thumbnail, a name and a selection checkbox, and
 * narrows the working list to camera or download folders. Both filter methods build a new list
 * from mMasterList and swap it in as mWorkerList, so each filter starts again from the master
 * list. The fragment calls notifyDataSetChanged afterwards. getView reuses cells through
 * ViewHolder and keeps each FileItem's isChecked flag in step with its checkbox.
 */
package my.mobi.android.apps4u.btfiletransfer.photo;

import android.app.Activity;
import android.graphics.Bitmap;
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

public class PhotoGridAdapter extends SearchBaseAdapter {

	public PhotoGridAdapter(Activity a, ImageLoader imageLoader, List<FileItem> masterList, int orderSelected) {
		super(a, imageLoader, masterList, orderSelected);
		// Grid thumbnails are requested at the size held in the list_item_image integer resource.
		imageWidth = a.getResources().getInteger(R.integer.list_item_image);
	}

	public void showCameraPhotos() {
		List<FileItem> filesList = mMasterList;
		List<FileItem> items = new ArrayList<FileItem>();

		for (FileItem item : filesList) {
			// This is a case-sensitive substring test on the full path.
			// /storage/emulated/0/DCIM/Camera/a.jpg is kept, while a file in a lowercase /dcim
			// folder is not.
			if (item.getAbsolutePath().contains("/DCIM"))
				items.add(item);
		}

		mWorkerList.clear();
		mWorkerList = items;
	}

	public void showDownloadedPhotos() {
		List<FileItem> filesList = new ArrayList<FileItem>();
		for (FileItem item : mMasterList) {
			String path = item.getAbsolutePath();
			// Both casings of download are tested, and /downloads also passes because it contains
			// /download. /bluetooth matches in lowercase only.
			if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download"))
				filesList.add(item);
		}

		mWorkerList.clear();
		mWorkerList = filesList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_photos, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.photo_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final LinearLayout itemRowLayout = (LinearLayout) convertView.findViewById(R.id.item_row_layout);

		final FileItem fileItem = getItem(position);
		if (fileItem != null) {

			// The listener is bound to this position's item before setChecked runs below. A
			// recycled checkbox that fires on the state change therefore writes to the current
			// item, not to the one the cell showed before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
						fileItem.isChecked = true;
					} else {
						itemRowLayout.setBackgroundResource(0);
						fileItem.isChecked = false;
					}
				}

			});

			if (fileItem != null) {
				String fileName = fileItem.getName();
				holder.fileName.setText(fileName);

				if (fileItem.isChecked) {
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}

				// Placeholder icon until the image loader delivers the thumbnail
				Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.ic_action_picture);
				holder.icon.setImageBitmap(thumb);

				// The path tag records which file this possibly recycled cell now shows, and it is
				// set before the load is requested.
				holder.icon.setTag(fileItem.getAbsolutePath());
				mImageLoader.displayImage(fileItem.file, false, holder.icon, imageWidth, false, activity);
			}
		}
		return convertView;
	}

}
