/*
 * Shows Dropbox items in a list, one row per item with an icon, name, size, date and a selection
 * checkbox. It builds on DropboxBaseAdapter's master and worker lists: showFolders and showFiles
 * replace the worker list with a filtered copy of the master list, and getImages picks image names
 * out of getAllFiles. Rows reuse their views through a ViewHolder, and thumbnails are loaded
 * through the application's Dropbox Picasso instance.
 */
package my.mobi.android.apps4u.btfiletransfer.dropbox;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.Utils;

public class DropboxFilesListAdapter extends DropboxBaseAdapter {

    private Picasso picassoInstance;

    public DropboxFilesListAdapter(Activity context,
            List<DropboxFileItem> files, int order) {
        super(context, files, order);

        final BtFileTransferApp app = (BtFileTransferApp) context
                .getApplication();

        picassoInstance = app.getDropboxPicasso();

    }

    /**
     * Filters the master list, not the current worker list, so switching from files to folders
     * still sees every item; it does not call notifyDataSetChanged itself.
     */
    public void showFolders() {
        final List<DropboxFileItem> all = mMasterList;
        final List<DropboxFileItem> folders = new ArrayList<DropboxFileItem>();
        for (final DropboxFileItem fileItem : all) {
            if (fileItem.isDirectory()) {
                folders.add(fileItem);
            }
        }
        mWorkerList.clear();
        mWorkerList = folders;
    }

    /**
     * Decides by file name only, through Utils.isImage.
     */
    public List<DropboxFileItem> getImages() {

        final List<DropboxFileItem> images = new ArrayList<DropboxFileItem>();

        for (final DropboxFileItem fileItem : getAllFiles()) {
            if (Utils.isImage(fileItem.getName())) {
                images.add(fileItem);
            }
        }

        return images;
    }

    public void showFiles() {
        final List<DropboxFileItem> all = mMasterList;
        final List<DropboxFileItem> files = new ArrayList<DropboxFileItem>();
        for (final DropboxFileItem fileItem : all) {
            if (fileItem.isFile()) {
                files.add(fileItem);
            }
        }
        mWorkerList.clear();
        mWorkerList = files;
    }

    public void sort() {
        reverse();
    }

    @Override
    public long getItemId(int position) {

        // Ids are row positions, so they shift when the list is filtered or reordered.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DropboxFilesListAdapter.ViewHolder holder;

        // Inflation and view lookups happen only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_dropbox_files, null);

            holder = new DropboxFilesListAdapter.ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView
                    .findViewById(R.id.file_name);
            holder.fileSize = (TextView) convertView
                    .findViewById(R.id.file_size);

            holder.lastModified = (TextView) convertView
                    .findViewById(R.id.file_lastmodified);

            holder.verticalLine = convertView.findViewById(R.id.vertical_line);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (DropboxFilesListAdapter.ViewHolder) convertView.getTag();
        }

        // The row layout is not cached in the holder, so it is looked up on every call; its
        // background shows the selection.
        final TableLayout itemRowLayout = (TableLayout) convertView
                .findViewById(R.id.item_row_layout);
        final DropboxFileItem fileItem = getItem(position);
        if (fileItem != null) {

            // The listener is replaced before setChecked runs below, so a recycled checkbox
            // updates this row's item, not the item it showed before. setChecked with the stored
            // state then leaves isChecked as it was.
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
                                itemRowLayout.setBackgroundResource(0);
                                fileItem.isChecked = false;
                            }

                        }
                    });

            if (fileItem != null) {

                final String fileName = fileItem.getName();

                holder.fileName.setText(fileName);

                if (fileItem.isDirectory()) {
                    // The Public folder, matched case-insensitively by its full path, gets its own
                    // icon.
                    if (fileItem.getAbsolutePath().equalsIgnoreCase("/Public")) {

                        holder.icon.setImageBitmap(BitmapFactory
                                .decodeResource(activity.getResources(),
                                        R.drawable.folder_public48));
                    } else {
                        holder.icon.setImageBitmap(BitmapFactory
                                .decodeResource(activity.getResources(),
                                        R.drawable.folder48));
                    }

                    // Folders have no size, so the size and its divider are hidden; the file
                    // branch shows them again because rows are reused.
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

                // Needs the item's date to be set, since lastModified reads it directly.
                final Date dateTime = new Date(fileItem.lastModified());

                holder.lastModified.setText(simpleDateFormat.format(dateTime));

                if (fileItem.isChecked) {
                    itemRowLayout
                            .setBackgroundResource(R.color.color_list_item_selected);
                    holder.checkBox.setChecked(true);
                } else {
                    itemRowLayout.setBackgroundResource(0);
                    holder.checkBox.setChecked(false);
                }

                if (fileItem.isThumbExists()) {

                    // The whole Dropbox path becomes one path segment with a type=thumbnail query,
                    // and the Dropbox Picasso instance loads it while the jpeg drawable is shown.
                    final Uri uri = new Uri.Builder()
                            .appendPath(fileItem.getAbsolutePath())
                            .appendQueryParameter("type", "thumbnail").build();

                    picassoInstance.load(uri)
                            .placeholder(R.drawable.jpeg).into(holder.icon);
                } else {
                    // A recycled row may still wait for its earlier item's thumbnail.
                    picassoInstance.cancelRequest(holder.icon);
                }

            }

        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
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
