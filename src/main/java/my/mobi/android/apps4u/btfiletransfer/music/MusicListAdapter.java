/*
 * Presents music files found by a search as list rows, each with a fixed music icon, name, size,
 * modification date and a selection checkbox. Selection state lives on each FileItem's isChecked
 * flag. The checkbox listener writes that flag, and getView reads it back whenever a row is
 * rebound. showDownloadedMusic narrows the displayed list to download and Bluetooth folders; the
 * caller then has to call notifyDataSetChanged to redraw.
 */
package my.mobi.android.apps4u.btfiletransfer.music;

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

public class MusicListAdapter extends SearchBaseAdapter {

	public MusicListAdapter(Activity activity, ImageLoader imageLoader,
			List<FileItem> masterList, int order) {
		super(activity, imageLoader, masterList, order);
	}

	/**
	 * Builds a new list from mMasterList, keeping paths that contain one of three case-sensitive
	 * substrings, and leaves mMasterList itself unchanged. For example "/storage/0/Download/a.mp3"
	 * and "/sdcard/downloads/b.mp3" are kept, while "/sdcard/DOWNLOAD/c.mp3" is dropped.
	 */
	public void showDownloadedMusic() {
		List<FileItem> downloadedFiles = new ArrayList<FileItem>();
		for (FileItem fi : mMasterList) {
			String absPath = fi.getAbsolutePath();
			if ((absPath.contains("/download")) || (absPath.contains("/bluetooth"))
					|| (absPath.contains("/Download"))) {
				downloadedFiles.add(fi);
			}
		}
		mWorkerList.clear();
		mWorkerList = downloadedFiles;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		ViewHolder holder;

		// Child views are looked up and cached in a ViewHolder only for newly inflated rows;
		// recycled rows reuse the holder stored in their tag, which avoids repeated findViewById
		// calls.
		if (view == null) {
			view = mInflater.inflate(R.layout.list_music, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) view.findViewById(R.id.music_icon);
			holder.fileName = (TextView) view.findViewById(R.id.music_name);
			holder.fileSize = (TextView) view.findViewById(R.id.music_size);
			holder.lastModified = (TextView) view
					.findViewById(R.id.music_lastmodified);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final FileItem fileItem = getItem(i);
		if (fileItem != null) {
			final TableLayout itemRowLayout = (TableLayout) view
					.findViewById(R.id.item_row_layout);
			// The listener is replaced on every bind, before setChecked runs below, so when a
			// recycled row's checkbox changes state the callback updates the item now shown rather
			// than the item the row displayed before.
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
				String fname = fileItem.getName();
				holder.fileName.setText(fname);
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.music));
				holder.fileSize.setText(Utils.getFileSizeString(fileItem.length()));

				Date lastModDate = new Date(fileItem.file.lastModified());
				holder.lastModified.setText(simpleDateFormat.format(lastModDate));

				// Both the checkbox and the highlight are restored from the item's flag because a
				// recycled row may still carry another item's state; setChecked here also fires
				// the new listener, which writes the same value back.
				if (fileItem.isChecked) {
					itemRowLayout
							.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				} else {
					itemRowLayout
							.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
			}

		}

		return view;
	}

}
