/*
 * Grid adapter for the file browser. The filter methods rebuild mWorkerList from mMasterList,
 * keeping either folders or files and leaving the master list unchanged. getView reuses recycled
 * cells through a ViewHolder tag. It shows each item's name and icon and ties the checkbox to the
 * item's isChecked flag, so the selection stays with the item when cells are reused. Images,
 * videos and APKs also get thumbnails from the shared ImageLoader.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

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
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class FileGridAdapter extends SearchBaseAdapter {

	public FileGridAdapter(Activity context, ImageLoader imageLoader,
			List<FileItem> files, int order) {
		super(context, imageLoader, files, order);
	}	
	
	public void showFolders() {
		// Builds a new list from the master copy, so you can switch between showFolders and
		// showFiles in any order without losing items.
		List<FileItem> allFiles = mMasterList;
		List<FileItem> folders = new ArrayList<FileItem>();
		for (FileItem fileItem : allFiles) {
			if (fileItem.isDirectory()) {
				folders.add(fileItem);
			}
		}
		// The old worker list is cleared before it is replaced, so any other code that holds that
		// list object sees it empty.
		mWorkerList.clear();
		mWorkerList = folders;
	}

	public void showFiles() {
		List<FileItem> allFiles = mMasterList;
		List<FileItem> files = new ArrayList<FileItem>();
		for (FileItem fileItem : allFiles) {
			if (fileItem.isFile()) {
				files.add(fileItem);
			}
		}
		mWorkerList.clear();
		mWorkerList = files;
	}
	
	/**
	 * Sorting here only reverses the current order through the base class.
	 */
	public void sort(){
		reverse();
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are stable only while the worker list does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileGridAdapter.ViewHolder holder;
		// A new cell is inflated only when none is recycled; its child views are looked up once
		// and stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_files, null);
			holder = new FileGridAdapter.ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (FileGridAdapter.ViewHolder) convertView.getTag();
		}
		final LinearLayout itemRowLayout = (LinearLayout) convertView
				.findViewById(R.id.item_row_layout);
		final FileItem fileItem = getItem(position);
		if (fileItem != null) {

			// The listener is replaced before the checkbox state is set below, so setChecked
			// updates this item and not the item an earlier use of this recycled cell showed.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								itemRowLayout
										.setBackgroundResource(R.color.color_list_item_selected);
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
				if (fileItem.isDirectory()) {
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.directory_icon));
				} else {
					holder.icon.setImageBitmap(Utils.getFileIcon(activity
							.getResources(), fileName));
				}
				// The checkbox and background are restored from the item's flag every time,
				// because a recycled cell still shows the previous item's state.
				if (fileItem.isChecked) {
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
				holder.icon.setTag(fileItem.getAbsolutePath());
				// Only images, videos and APKs request a thumbnail; the two boolean flags mark the
				// video and APK cases, and other files keep the icon from Utils.getFileIcon.
				if (Utils.isImage(fileName)) {
					holder.icon.setTag(fileItem.getAbsolutePath());
					mImageLoader.displayImage(fileItem.file, false, holder.icon,
							imageWidth, false, activity);
				} else if (Utils.isVideo(fileName)) {
					holder.icon.setTag(fileItem.getAbsolutePath());
					mImageLoader.displayImage(fileItem.file, true, holder.icon,
							imageWidth, false, activity);
				} else if (Utils.isAPK(fileName)) {
					holder.icon.setTag(fileItem.getAbsolutePath());
					mImageLoader.displayImage(fileItem.file, false, holder.icon,
							imageWidth, true, activity);
				}
			}
		}
		return convertView;
	}

	/**
	 * Only icon, fileName and checkBox are filled by this adapter; the other fields stay null.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView lastModified;
		TextView fileSize;
		CheckBox checkBox;
		View verticalLine;
	}

}
