/*
 * Binds Drive file items to list rows, showing for each a name, an icon, a size or document-type
 * label, a modification date and a checkbox whose state is stored on the item itself. The item
 * lists live in the base adapter: showFolders and showFiles rebuild the displayed list from the
 * full one, getImages filters by file name, and sort reverses the order. getView reuses row views
 * through a ViewHolder and sets local icons first. For ordinary files, Picasso then replaces those
 * icons with the Drive thumbnail or icon image.
 */
package my.mobi.android.apps4u.btfiletransfer.gdrive;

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

public class GDriveFilesListAdapter extends GDriveBaseAdapter{

	private Picasso picassoInstance;

	public GDriveFilesListAdapter(Activity context,  List<GDriveFileItem> files,int order){
		super(context, files,order);
		// The cast requires the activity's application to be a BtFileTransferApp, which supplies
		// the Picasso instance used for remote icons.
		BtFileTransferApp btFileTransferApp = (BtFileTransferApp) context.getApplication();
		picassoInstance  = btFileTransferApp.getGallertPicasso();
	}

	public void showFolders(){
		// The filtered list is built from mMasterList before mWorkerList is cleared and replaced;
		// if both fields referred to one list, clearing first would leave nothing to filter.
		List<GDriveFileItem> allFiles=mMasterList;
		List<GDriveFileItem> folders=new ArrayList<GDriveFileItem>();
		for(GDriveFileItem fileItem:allFiles){
			if(fileItem.isDirectory()){
				folders.add(fileItem);
			}
		}
		mWorkerList.clear();
		mWorkerList=folders;
	}
	public List<GDriveFileItem> getImages(){

		List<GDriveFileItem> images=new ArrayList<GDriveFileItem>();
		List<GDriveFileItem> files = getAllFiles();
		
		for(GDriveFileItem file:files){
			if(Utils.isImage(file.getName())){
				images.add(file);

			}
		}

		return images;
	}

	/**
	 * Works like showFolders but keeps the items whose isFile() is true.
	 */
	public void showFiles(){
		List<GDriveFileItem> allFiles=mMasterList;
		List<GDriveFileItem> files=new ArrayList<GDriveFileItem>();
		for(GDriveFileItem fileItem:allFiles){
			if(fileItem.isFile()){

				files.add(fileItem);
			}
		}
		mWorkerList.clear();

		mWorkerList=files;
	}

	/**
	 * Sorting here only reverses the current order through the base class; no comparison between
	 * items is made.
	 */
	public void sort(){
		reverse();
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated; the holder
	 * is stored as the row's tag and read back on reuse.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView lastModified;
		TextView fileSize;
		CheckBox checkBox;
		View verticalLine;
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_gdrive_files , null);
			holder = new ViewHolder( );
			holder.icon=  (ImageView) convertView
					.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize=(TextView) convertView.findViewById(R.id.file_size);
			holder.lastModified=(TextView) convertView.findViewById(R.id.file_lastmodified);
			holder.verticalLine=convertView.findViewById(R.id.vertical_line);

			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}

		// Looked up on every bind rather than cached in the holder, and made final so the checkbox
		// listener below can recolor this row.
		final TableLayout itemRowLayout=(TableLayout) convertView.findViewById(R.id.item_row_layout);

		final GDriveFileItem fileItem = getItem(position);
		if(fileItem!=null){

			// The listener is replaced before setChecked() below, so a recycled row's
			// old listener cannot change the state of another item

			holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					if ( isChecked )  {
						fileItem.isChecked =true;
						itemRowLayout.setBackgroundResource( R.color.color_list_item_selected );

					} else {
						itemRowLayout.setBackgroundResource( 0 );
						fileItem.isChecked =false;
					}

				}
			});	

			if(fileItem != null){
				Date lastModified = new Date(fileItem.lastModified());

				String fileName=fileItem.getName();
				holder.fileName.setText(fileName);
				// Folders show a date but no size or divider; Google documents show a type label
				// in the size field and no date; other files show both size and date.
				if(fileItem.isDirectory()){
					holder.lastModified.setVisibility(View.VISIBLE);
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.folder48));
					holder.fileSize.setVisibility(View.GONE);
					holder.verticalLine.setVisibility(View.GONE);
					holder.lastModified.setText(simpleDateFormat.format(lastModified));
				}
				else {
					holder.fileSize.setVisibility(View.VISIBLE);

					if(fileItem.isGoogleDocument()){

						holder.icon.setImageBitmap(fileItem.getIcon(activity));
						holder.lastModified.setVisibility(View.GONE);
						holder.verticalLine.setVisibility(View.GONE);

						holder.fileSize.setText(fileItem.getGDocString());

					}
					else{
						holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(),fileName));
						holder.lastModified.setVisibility(View.VISIBLE);
						holder.verticalLine.setVisibility(View.VISIBLE);

						holder.fileSize.setText(Utils.getFileSizeString(fileItem
								.length()));
						holder.lastModified.setText(simpleDateFormat
								.format(lastModified));
					}
				}

				// setChecked fires the listener installed above, which writes the same value back
				// to fileItem.isChecked and sets the same background.
				if(fileItem.isChecked){
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				}
				else{//Need this coz list adapter is recycled for other list view item
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}

				// Load a remote thumbnail or icon for everything except folders and Google document types
				if(!(fileItem .isDirectory() || fileItem.isMap() || fileItem.isSpreadsheet() ||fileItem.isDoc() || fileItem.isPPT() || fileItem.isSites() ||fileItem.isGoogleVideo()))
				{	
					// The thumbnail link is preferred over the icon link; Picasso loads it
					// asynchronously and replaces the local icon set above, which stays if neither
					// link is present.
					if(fileItem.getThumbnailLink()!=null)
					{

						Uri uri = Uri.parse(fileItem.getThumbnailLink());

						picassoInstance.load(uri).into(holder.icon);

					}
					else
						if(fileItem.getIconLink()!=null)
					{
						Uri uri = Uri.parse(fileItem.getIconLink());

						picassoInstance.load(uri).into(holder.icon);
					}

				}

			}
		}

		return convertView;
	}



}
