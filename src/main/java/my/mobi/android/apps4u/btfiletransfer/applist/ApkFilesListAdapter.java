/*
 * Renders each FileItem held by SearchBaseAdapter as a row with an icon, name, size, modified date
 * and a checkbox that marks the item as selected. Rows are recycled, and their child views are
 * cached in a ViewHolder kept in the view's tag. Each bind attaches a fresh checkbox listener
 * before restoring the checked state from the item, so the item's isChecked field decides how a
 * row looks, not the recycled view. Image, video and APK files are also handed to the shared
 * ImageLoader for their icons.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class ApkFilesListAdapter extends SearchBaseAdapter {


	public ApkFilesListAdapter(Activity context, ImageLoader imageLoader,
                               List<FileItem> files, int order) {
		super(context, imageLoader, files, order);


	}


	public void sort() {

		// Sorting here only reverses the current order by calling the base class's reverse.
		reverse();

	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// On first use the row is inflated and its child lookups are cached in a ViewHolder.
		// Recycled rows get the same holder back from the tag and skip the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_files, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.lastModified = (TextView) convertView
					.findViewById(R.id.file_lastmodified);
			holder.verticalLine = convertView.findViewById(R.id.vertical_line);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row layout is not cached in the holder, so it is looked up on every bind. The
		// checkbox listener below captures it.
		final TableLayout itemRowLayout = (TableLayout) convertView
				.findViewById(R.id.item_row_layout);
		final FileItem fileItem = getItem(position);
		// A null item returns the view unchanged, which may still show a previous row's content.
		if (fileItem == null)
			return convertView;

		// The listener is replaced before setChecked runs further down. setChecked fires the
		// current listener, so setting it first makes it write the state back into this item. If
		// the order were reversed, the recycled view's old listener would copy this state onto the
		// item it showed before.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					fileItem.isChecked = true;
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
				} else {
					// Background resource 0 removes the selection highlight.
					itemRowLayout.setBackgroundResource(0);
					fileItem.isChecked = false;
				}

			}
		});

		if (fileItem != null) {
			String fileName = fileItem.getName();
			holder.fileName.setText(fileName);

			// Directories get the folder icon and hide the size and the separator line. The else
			// branch makes both visible again, because a recycled row may have hidden them.
			if (fileItem.isDirectory()) {

				holder.icon.setImageBitmap(BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.directory_icon));
				holder.fileSize.setVisibility(View.GONE);
				holder.verticalLine.setVisibility(View.GONE);
			} else {
				holder.icon.setImageBitmap(Utils.getFileIcon(
						activity.getResources(), fileName));

				holder.fileSize.setVisibility(View.VISIBLE);
				holder.verticalLine.setVisibility(View.VISIBLE);
				holder.fileSize.setText(Utils.getFileSizeString(fileItem
						.length()));
			}

			// The modified time is formatted with the base adapter's simpleDateFormat.
			Date lastModDate = new Date(fileItem.file.lastModified());
			holder.lastModified.setText(simpleDateFormat.format(lastModDate));
			if (fileItem.isChecked) {
				itemRowLayout
						.setBackgroundResource(R.color.color_list_item_selected);
				holder.checkBox.setChecked(true);

			} else {

				itemRowLayout.setBackgroundResource(0);
				holder.checkBox.setChecked(false);

			}

			// The icon's tag is set to this item's path on every bind, so a recycled ImageView
			// always carries the path of the file it now shows.
			holder.icon.setTag(fileItem.getAbsolutePath());

			// Only images, videos and APKs get a loader thumbnail. The second argument is true for
			// video and the fifth is true for APK. All other files keep the icon from
			// Utils.getFileIcon.
			if (Utils.isImage(fileName)) {

				holder.icon.setTag(fileItem.getAbsolutePath());
				mImageLoader.displayImage(fileItem.file, false, holder.icon,
						imageWidth, false,activity);
			} else if (Utils.isVideo(fileName)) {
				holder.icon.setTag(fileItem.getAbsolutePath());
				mImageLoader.displayImage(fileItem.file, true, holder.icon,
						imageWidth, false,activity);
			} else if (Utils.isAPK(fileName)) {
				holder.icon.setTag(fileItem.getAbsolutePath());
				mImageLoader.displayImage(fileItem.file, false, holder.icon,
						imageWidth, true,activity);
			}

		}

		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById for recycled rows.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView fileSize;
		TextView lastModified;
		View verticalLine;
		CheckBox checkBox;
	}

}
