/*
 * Shows music files as grid cells with a name, a fixed music icon and a checkbox whose state is
 * mirrored into the FileItem's isChecked flag and the row background. showDownloadedMusic narrows
 * the shown worker list to files from download or bluetooth folders, picked from mMasterList, so
 * the full set stays available for reloadToMasterList.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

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

public class MusicGridAdapter extends SearchBaseAdapter {

	public MusicGridAdapter(Activity activity, ImageLoader imageLoader, List<FileItem> files, int order) {
		super(activity, imageLoader, files, order);
	}

	public void showDownloadedMusic() {
		List<FileItem> downloadedFiles = new ArrayList<FileItem>();
		for (FileItem fileItem : mMasterList) {
			String path = fileItem.getAbsolutePath();
			// Matching is a case-sensitive substring test on the absolute path:
			// "/sdcard/Download/a.mp3" and "/sdcard/bluetooth/b.mp3" match,
			// "/sdcard/DOWNLOAD/c.mp3" does not, and "/downloads" matches because it contains
			// "/download".
			if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
				downloadedFiles.add(fileItem);
			}
		}
		// The grid shows the new list only after the caller runs notifyDataSetChanged, as
		// MusicGridFragment does.
		mWorkerList.clear();
		mWorkerList = downloadedFiles;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view reuses the ViewHolder stored in its tag, but itemRowLayout is still
		// looked up on every call.
		if (view == null) {
			view = mInflater.inflate(R.layout.grid_music, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.music_icon);
			holder.fileName = (TextView) view.findViewById(R.id.music_name);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final LinearLayout itemRowLayout = (LinearLayout) view.findViewById(R.id.item_row_layout);

		final FileItem fileItem = getItem(position);
		if (fileItem != null) {

			// The listener is replaced before setChecked below, so restoring a recycled cell fires
			// it for this item and rewrites isChecked and the background with the same value
			// instead of touching the cell's previous item.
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

			if (null != fileItem) {
				String fileName = fileItem.getName();
				holder.fileName.setText(fileName);
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.music));

				if (fileItem.isChecked) {
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
			}
		}

		return view;
	}
}
