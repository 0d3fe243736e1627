/*
 * Binds FileItem rows to the list_files layout of a file browser and keeps each item's check
 * state. The master list handed to the base adapter holds every entry, while showFolders and
 * showFiles rebuild the worker list from it with only directories or only files. getView recycles
 * rows through a ViewHolder, fills name, size and date, mirrors each item's isChecked flag onto
 * the checkbox and row background, and asks the ImageLoader for a thumbnail for images, videos and
 * APKs.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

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

public class FilesListAdapter extends SearchBaseAdapter {

    public FilesListAdapter(Activity activity, ImageLoader imageLoader, List<FileItem> listData,
            int order) {
        super(activity, imageLoader, listData, order);
    }

    /**
     * Replaces the worker list with a new list of the master list's directories. The master list
     * is not changed, so showFiles can still start from every entry. Neither filter calls
     * notifyDataSetChanged itself.
     */
    public void showFolders() {
        List<FileItem> allFiles = mMasterList;
        List<FileItem> folders = new ArrayList<FileItem>();
        for (FileItem fileItem : allFiles) {
            if (fileItem.isDirectory()) {
                folders.add(fileItem);
            }
        }
        mWorkerList.clear();

        mWorkerList = folders;
    }

    public void showFiles() {
        List<FileItem> allFiles = mMasterList;
        List<FileItem> files = new ArrayList<FileItem>();
        for (FileItem file : allFiles) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        mWorkerList.clear();

        mWorkerList = files;
    }

    /**
     * Delegates to the base adapter's reverse.
     */
    public void sort() {
        reverse();
    }

    /**
     * The id is the row position, so it does not follow an item when the list is filtered or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once and cached in the tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_files, null);

            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.file_lastmodified);
            holder.verticalLine = convertView.findViewById(R.id.vertical_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TableLayout itemRowLayout = (TableLayout) convertView.findViewById(R.id.item_row_layout);
        final FileItem fileItem = getItem(position);

        // A row whose item is null is returned as it is, without binding.
        if (fileItem == null) {
            return convertView;
        }

        // The listener is replaced before setChecked runs below, so a recycled row's old listener
        // never writes to the item it showed before. The new one keeps the item's isChecked flag
        // and the row colour in step when the user taps the box.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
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
            // Folders show a fixed icon and hide the size and its separator line. Files show an
            // icon chosen from the name and a formatted size. Both branches set visibility every
            // time because rows are recycled.
            if (fileItem.isDirectory()) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.directory_icon));
                holder.fileSize.setVisibility(View.GONE);
                holder.verticalLine.setVisibility(View.GONE);
            } else {
                holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(), fileName));
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.verticalLine.setVisibility(View.VISIBLE);
                holder.fileSize.setText(Utils.getFileSizeString(fileItem.length()));
            }
            Date date = new Date(fileItem.file.lastModified());
            holder.lastModified.setText(simpleDateFormat.format(date));

            // The check state is redrawn from the item, not taken from the recycled row.
            if (fileItem.isChecked) {
                itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
                holder.checkBox.setChecked(true);
            } else {
                itemRowLayout.setBackgroundResource(0);
                holder.checkBox.setChecked(false);
            }

            // The icon's tag is set to the item's path for every row, before any thumbnail is
            // requested.
            holder.icon.setTag(fileItem.getAbsolutePath());
            //==== show Image thumbnail
            if (Utils.isImage(fileName)) {
                holder.icon.setTag(fileItem.getAbsolutePath());
                mImageLoader.displayImage(fileItem.file, false, holder.icon, imageWidth, false, activity);
            } else if (Utils.isVideo(fileName)) {
                holder.icon.setTag(fileItem.getAbsolutePath());
                mImageLoader.displayImage(fileItem.file, true, holder.icon, imageWidth, false, activity);
            } else if (Utils.isAPK(fileName)) {
                holder.icon.setTag(fileItem.getAbsolutePath());
                mImageLoader.displayImage(fileItem.file, false, holder.icon, imageWidth, true, activity);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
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
