/*
 * Shows document files in a grid with a selection checkbox per cell, and narrows the inherited
 * mMasterList by file extension into mWorkerList. Each show method rebuilds mWorkerList from the
 * full master list, so one filter replaces another rather than stacking on it. getView binds each
 * visible cell, keeping its highlight and checkbox in step with the item's isChecked flag.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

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

public class DocsGridAdapter extends SearchBaseAdapter {
	
	public DocsGridAdapter(Activity context, ImageLoader imageLoader, List<FileItem> pDocsList, int mode) {
		super(context, imageLoader, pDocsList, mode);
	}
	
	public void showPDFs(){
		List<FileItem> docs = mMasterList;
		List<FileItem> pdf = new ArrayList<FileItem>();
		for(FileItem doc : docs){
			// Matching ignores case, so a file named REPORT.PDF lowercases to report.pdf and is
			// kept.
			if(doc.getName().toLowerCase().endsWith(".pdf")){
				pdf.add(doc);
			}
		}
		mWorkerList.clear();
		mWorkerList = pdf;
	}
	
	public void showDocs(){
		List<FileItem> docs = new ArrayList<FileItem>();
		for(FileItem doc : mMasterList){
			String lName = doc.getName().toLowerCase();
			// Both the older and the newer extension are accepted, so a.doc and b.docx match but
			// c.pdf does not.
			if(lName.endsWith(".doc") || lName.endsWith(".docx")){
				docs.add(doc);
			}
		}
		mWorkerList.clear();
		mWorkerList = docs;
	}
	
	public void showSpreadsheet(){
		List<FileItem> xls = new ArrayList<FileItem>();
		for(FileItem xl : mMasterList){
			String lName = xl.getName().toLowerCase();
			if(lName.endsWith(".xls") || lName.endsWith(".xlsx")){
				xls.add(xl);
			}
		}
		mWorkerList.clear();
		mWorkerList = xls;
	}
	
	public void showPresentation(){
		List<FileItem> ppt = new ArrayList<FileItem>();
		for(FileItem ps : mMasterList){
			String lName = ps.getName().toLowerCase();
			if(lName.endsWith(".ppt") || lName.endsWith(".pptx")){
				ppt.add(ps);
			}
		}
		mWorkerList.clear();
		mWorkerList = ppt;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout itemRowLayout;
		final FileItem fileItem;
		final ViewHolder holder;
		// Only a newly inflated cell looks up its child views; a recycled cell reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_docs, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.docs_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.docs_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		itemRowLayout = (LinearLayout) convertView.findViewById(R.id.item_row_layout);
		fileItem = getItem(position);
		if(fileItem != null){
			// The listener is replaced before setChecked is called below, so the check state set
			// while binding updates this position's item and not the item the recycled cell showed
			// earlier.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						fileItem.isChecked = true;
						itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					}else {
						// A resource id of 0 removes the background, which undoes the selected
						// highlight.
						itemRowLayout.setBackgroundResource(0);
						fileItem.isChecked = false;
					}
				}
			});
			if(fileItem != null){
				String docName = fileItem.getName();
				holder.fileName.setText(docName);
				if(fileItem.isChecked){
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				}else{
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
				holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(), docName));
			}
		}
		return convertView;
	}
	
}
