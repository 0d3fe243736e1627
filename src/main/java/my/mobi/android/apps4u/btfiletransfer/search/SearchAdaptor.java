/*
 * Binds each search result to a list row showing its name, last-modified date, a size for files,
 * an icon and a selection checkbox. Rows are recycled: inflating and looking up views happens only
 * when no old row is passed in, and the views found are cached in a ViewHolder kept as the row's
 * tag. Selection lives in each item's isChecked field, so it survives recycling. The checkbox
 * listener writes it, and binding a row reads it back.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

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

public class SearchAdaptor extends SearchBaseAdapter {
	public SearchAdaptor(Activity context,ImageLoader imageLoader,List<FileItem> files, int order)
	{
		super(context,imageLoader,files,order);		
	}
	
	/**
	 * Ordering here only delegates to the inherited reverse().
	 */
	public void sort() {		
		reverse();
	}

	/**
	 * Ids equal positions, so an item's id changes whenever the list is reordered or shortened.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_search_items, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize=(TextView) convertView.findViewById(R.id.file_size);
			holder.lastModified=(TextView) convertView.findViewById(R.id.file_lastmodified);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FileItem fileItem = getItem(position);
		
		if(fileItem!=null)
		{
			final TableLayout itemRowLayout=(TableLayout) convertView.findViewById(R.id.item_row_layout);
			// The listener is replaced before the checkbox state is set below. That way the
			// setChecked call during binding updates this row's item, not the item a recycled row
			// showed before.
			holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if(isChecked)
					{	
						fileItem.isChecked=true;
						itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					}
					else
					{
						// Background resource id 0 removes the selected-row highlight.
						itemRowLayout.setBackgroundResource(0);
						fileItem.isChecked=false;
					}				
				}
			});	
			
			if(fileItem!=null)
			{
				String fileName=fileItem.getName();
				holder.fileName.setText(fileName);
				Date lastModified=new Date(fileItem.file.lastModified());
				holder.lastModified.setText(simpleDateFormat.format(lastModified));

				if(fileItem.isDirectory())
				{
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.directory_icon));
					// INVISIBLE rather than GONE keeps the size field's space, so directory rows
					// keep the same layout as file rows.
					holder.fileSize.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(),fileName));
					holder.fileSize.setVisibility(View.VISIBLE);
					holder.fileSize.setText(Utils.getFileSizeString(fileItem.length()));
				}
					
				// The icon is tagged with the file's absolute path, recording which file the
				// recycled view currently shows.
				holder.icon.setTag(fileItem.getAbsolutePath());	
				
				if(fileItem.isChecked)
				{
					itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
					holder.checkBox.setChecked(true);
				}
				else
				{
					itemRowLayout.setBackgroundResource(0);
					holder.checkBox.setChecked(false);
				}
				
				// Images, videos and APKs get their icon through the shared image loader. The
				// three calls differ only in whether the second or the fifth flag is true. Any
				// other file keeps the name-based icon set above.
				if(Utils.isImage(fileName))
				{
					holder.icon.setTag(fileItem.getAbsolutePath());
					this.mImageLoader.displayImage(fileItem.file,false,holder.icon,imageWidth,false,this.activity);	
				}
				else if(Utils.isVideo(fileName))
				{
					holder.icon.setTag(fileItem.getAbsolutePath());
					this.mImageLoader.displayImage(fileItem.file,true,holder.icon,imageWidth,false,this.activity);
				}
				else if(Utils.isAPK(fileName))
				{
					holder.icon.setTag(fileItem.getAbsolutePath());
					this.mImageLoader.displayImage(fileItem.file,false,holder.icon,imageWidth,true,this.activity);
				}
			}
		}
		
		return convertView;
	}
	
	
	
}
