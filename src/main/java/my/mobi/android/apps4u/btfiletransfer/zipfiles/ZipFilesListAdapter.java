/*
 * Binds zip file entries to list rows that show an icon, a name, a size, a last-modified date and
 * a checkbox, and keeps each item's checked flag and the row highlight in step. It can also narrow
 * the list to files under download or Bluetooth folders.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.app.Activity;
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

public class ZipFilesListAdapter extends SearchBaseAdapter {

	public ZipFilesListAdapter(Activity context, ImageLoader imageLoader,
			List<FileItem> files, int order) {
		super(context, imageLoader, files, order);
	}

	/**
	 * Uses the same path test as the grid adapter: a path containing "/download", "/bluetooth" or
	 * "/Download" is kept, so /storage/emulated/0/bluetooth/x.zip stays and
	 * /storage/emulated/0/Music/y.zip goes. Redrawing is left to the caller.
	 */
	public void showDownloaded() {
		List<FileItem> filteredFiles = new ArrayList<FileItem>();
		for (FileItem fileItem : mMasterList) {
			String path = fileItem.getAbsolutePath();
			if (fileItem.getAbsolutePath().contains("/download")
					|| path.contains("/bluetooth")
					|| path.contains("/Download")) {
				filteredFiles.add(fileItem);
			}
		}
		// Only the worker list is replaced here, and mMasterList is left as it was.
		mWorkerList.clear();
		mWorkerList = filteredFiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_zipfiles, null);
			// creates a ViewHolder and stores references to the child
			// views we want to bind data to.
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.zip_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.zip_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.zip_size);
			holder.lastModified = (TextView) convertView
					.findViewById(R.id.zip_file_lastmodified);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// The row layout is looked up on every call rather than kept in the ViewHolder, because
		// its background shows the checked state.
		final TableLayout itemRowLayout = (TableLayout) convertView
				.findViewById(R.id.item_row_layout);

		final FileItem fileItem = getItem(position);

		if (fileItem != null) {
			// Setting the listener before setChecked further down makes the event that setChecked
			// fires update this position's item, not the item a recycled row last displayed.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								fileItem.isChecked = true;
								itemRowLayout
										.setBackgroundResource(R.color.color_list_item_selected);
							} else {
								itemRowLayout
										.setBackgroundResource(0);
								fileItem.isChecked = false;
							}
						}
					});

			if (fileItem != null) {
				String fileName = fileItem.getName();
				holder.fileName.setText(fileName);

				holder.icon.setImageBitmap(Utils.getFileIcon(
						activity.getResources(), fileName));

				holder.fileSize.setText(Utils.getFileSizeString(fileItem
						.length()));

				// File.lastModified returns 0 for a file that no longer exists, so such a row
				// shows the epoch date in the inherited simpleDateFormat.
				Date lastModified = new Date(fileItem.file.lastModified());
				holder.lastModified.setText(simpleDateFormat
						.format(lastModified));

				// The background and the checkbox are both set from the item's flag on every bind,
				// so a recycled row never keeps the previous item's highlight.
				if (fileItem.isChecked) {
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
			}
		}

		return convertView;
	}
}
