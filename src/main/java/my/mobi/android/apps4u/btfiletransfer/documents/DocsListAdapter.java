/*
 * Adapter that shows document files as rows with icon, name, size, modification date and a
 * selection checkbox. The four show methods build a new list from the master list by lowercase
 * extension and replace the worker list with it, leaving the master list untouched. getView reuses
 * row views through a ViewHolder and keeps each row's checkbox, background colour and the item's
 * isChecked flag in step.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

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

public class DocsListAdapter extends SearchBaseAdapter {

    public DocsListAdapter(Activity context, ImageLoader imageLoader, List<FileItem> files, int order) {
        super(context, imageLoader, files, order);
    }

    public void showPDFs() {
        // Names are lowercased before matching, so "A.PDF" and "a.pdf" are both kept; a name such
        // as "pdf" with no dot is not.
        List<FileItem> masterList = mMasterList;
        List<FileItem> pdfFiles = new ArrayList<FileItem>();
        for (FileItem item : masterList) {
            String filename = item.getName().toLowerCase();
            if (filename.endsWith(".pdf")) {
                pdfFiles.add(item);
            }
        }
        // The previous worker list is emptied and then replaced by the new list; the callers call
        // notifyDataSetChanged afterwards to redraw.
        mWorkerList.clear();
        mWorkerList = pdfFiles;
    }

    public void showDocs() {
        List<FileItem> docFiles = new ArrayList<FileItem>();
        for (FileItem item : mMasterList) {
            String filename = item.getName().toLowerCase();
            // Both the old and the XML-based extensions count, e.g. "plan.DOCX" lowercases to
            // "plan.docx" and matches.
            if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
                docFiles.add(item);
            }
        }
        mWorkerList.clear();
        mWorkerList = docFiles;
    }

    public void showSpreadsheet() {
        List<FileItem> spreadsheetFiles = new ArrayList<FileItem>();
        for (FileItem item : mMasterList) {
            String filename = item.getName().toLowerCase();
            if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
                spreadsheetFiles.add(item);
            }
        }
        mWorkerList.clear();
        mWorkerList = spreadsheetFiles;
    }

    public void showPresentation() {
        List<FileItem> presentationFiles = new ArrayList<FileItem>();
        for (FileItem item : mMasterList) {
            String filename = item.getName().toLowerCase();
            if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) {
                presentationFiles.add(item);
            }
        }
        mWorkerList.clear();
        mWorkerList = presentationFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // A view is inflated only when there is none to recycle; its child views are cached in
            // the holder set as the tag.
            convertView = mInflater.inflate(R.layout.list_docs, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.docs_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.docs_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.docs_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.docs_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row layout is looked up on every call, because its background shows the selection
        // state.
        final TableLayout itemRowLayout = (TableLayout) convertView.findViewById(R.id.item_row_layout);
        final FileItem fileItem = getItem(position);
        // A null item leaves the recycled view exactly as it was.
        if (fileItem == null) {
            return convertView;
        }
        // The listener is replaced before setChecked further down, so the callback that fires when
        // a recycled checkbox changes state writes to this row's file and not to the file that row
        // showed before.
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
            holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(), fileName));
            String readableFileSize = Utils.getFileSizeString(fileItem.length());
            holder.fileSize.setText(readableFileSize);
            // The date comes from the file's last-modified time in milliseconds and is formatted
            // with the inherited simpleDateFormat.
            Date modifiedDate = new Date(fileItem.file.lastModified());
            holder.lastModified.setText(simpleDateFormat.format(modifiedDate));
            // Background and checkbox are set from isChecked each time, so recycled rows never
            // carry over another file's selection.
            if (fileItem.isChecked) {
                itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
                holder.checkBox.setChecked(true);
            } else {
                itemRowLayout.setBackgroundResource(0);
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }
}
