/*
 * Binds zip file entries to grid cells that show an icon, a name and a checkbox, and keeps each
 * item's checked flag and the cell's highlight in step. It can also narrow the shown list to files
 * under download or Bluetooth folders.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.app.Activity;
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

public class ZipFilesGridAdapter extends SearchBaseAdapter {

	public ZipFilesGridAdapter(Activity context, ImageLoader imageLoader,
			List<FileItem> files, int order) {
		super(context, imageLoader, files, order);
	}

	/**
	 * Keeps only master-list items whose absolute path contains "/download", "/bluetooth" or
	 * "/Download", so /sdcard/Download/a.zip stays and /sdcard/Docs/b.zip is dropped. It does not
	 * notify the view; the fragment calls notifyDataSetChanged after it.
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
		// The previous worker list is emptied and swapped for the filtered one, and mMasterList
		// itself is not touched here.
		mWorkerList.clear();
		mWorkerList = filteredFiles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled cell already carries its ViewHolder in its tag, so inflation and view lookups
		// happen only for new cells.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_zipfiles, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.zipfile_icon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.zipfile_name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LinearLayout itemRowLayout = (LinearLayout) convertView
				.findViewById(R.id.item_row_layout);

		final FileItem fileItem = getItem(position);

		if (fileItem != null) {

			// The listener is replaced before setChecked below, so the event that setChecked fires
			// writes to this position's item rather than to the item the recycled cell showed
			// before.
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
				if (fileItem.isChecked) {
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}

				holder.icon.setImageBitmap(Utils.getFileIcon(
						activity.getResources(), fileName));
			}
		}

		return convertView;
	}
}
