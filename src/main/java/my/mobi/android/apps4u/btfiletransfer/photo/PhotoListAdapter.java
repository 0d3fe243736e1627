/*
 * List-row counterpart of the grid adapter: it binds each photo file to a row with a thumbnail,
 * name, size, last-modified date and selection checkbox. It offers the same camera and download
 * filters over mMasterList. The filters replace mWorkerList with a newly built list and leave the
 * refresh to the caller. getView recycles rows through ViewHolder and mirrors each checkbox into
 * the item's isChecked flag.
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

public class PhotoListAdapter extends SearchBaseAdapter {

	public PhotoListAdapter(Activity a, ImageLoader imageLoader, List<FileItem> masterList, int orderSelected) {
		super(a, imageLoader, masterList, orderSelected);
		// Row thumbnails use the same list_item_image size as the grid.
		imageWidth = a.getResources().getInteger(R.integer.list_item_image);
	}

	public void showCameraPhotos() {
		List<FileItem> filesList = mMasterList;
		List<FileItem> items = new ArrayList<FileItem>();

		for (FileItem item : filesList) {
			// For example, /sdcard/DCIM/100MEDIA/x.jpg is kept and a path under Pictures is
			// dropped. The previous worker list is cleared before the reference is replaced.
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
			// These are substring tests on the absolute path. /sdcard/Download/a.png and
			// /sdcard/bluetooth/b.jpg pass, but /sdcard/DOWNLOAD/c.jpg does not.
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
			convertView = mInflater.inflate(R.layout.list_photos, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.photo_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.photo_size);
			holder.lastModified = (TextView) convertView.findViewById(R.id.photos_lastmodified);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final FileItem fileItem = getItem(position);
		if (fileItem != null) {
			// The row layout is looked up on every bind because the holder does not store it, and
			// the listener below captures it.
			final TableLayout itemRowLayout = (TableLayout) convertView.findViewById(R.id.item_row_layout);

			// The listener is attached before setChecked further down, so the state restored for a
			// recycled row reaches this row's item rather than the previous one.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						fileItem.isChecked = true;
						itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					} else {
						itemRowLayout.setBackgroundResource(0);
						fileItem.isChecked = false;
					}
				}
			});
			if (fileItem != null) {
				String fileName = fileItem.getName();
				holder.fileName.setText(fileName);

				// Placeholder icon until the image loader delivers the thumbnail
				Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.ic_action_picture);
				holder.icon.setImageBitmap(thumb);

				// The size text comes from the item's length. The date comes from the file's
				// last-modified time, formatted with the inherited simpleDateFormat.
				holder.fileSize.setText(Utils.getFileSizeString(fileItem.length()));
				Date lastMod = new Date(fileItem.file.lastModified());
				holder.lastModified.setText(simpleDateFormat.format(lastMod));

				if (fileItem.isChecked) {
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}

				holder.icon.setTag(fileItem.getAbsolutePath());
				mImageLoader.displayImage(fileItem.file, false, holder.icon, imageWidth, false, activity);
			}
		}

		return convertView;
	}
}
