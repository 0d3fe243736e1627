/*
 * Binds each search result to a grid cell with its name, an icon and a selection checkbox, without
 * the size and date the list adapter shows. Cells are recycled through a ViewHolder kept as the
 * cell's tag. Selection is kept in each item's isChecked field, so it survives recycling and is
 * restored on every bind.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.fileutils.ImageLoader;
import my.mobi.android.apps4u.fileutils.Utils;
import my.mobi.android.apps4u.fileutils.search.SearchBaseAdapter;

import org.apache.commons.io.FileItem;

public class SearchGridAdapter extends SearchBaseAdapter {
	
	public SearchGridAdapter(Activity context,ImageLoader imageLoader,List<FileItem> files, int order)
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
	 * Ids are positions, so they change when the items are reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_search, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cell layout is looked up on every bind rather than cached in the holder; its
		// background marks selection.
		final LinearLayout itemRowLayout=(LinearLayout) convertView.findViewById(R.id.item_row_layout);		
		final FileItem fileItem = getItem(position);
		
		if(fileItem!=null)
		{
			// The listener is set before setChecked below, so the change made while binding
			// updates this cell's item, not the one a recycled cell showed before.
			holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if(isChecked)
					{
						itemRowLayout.setBackgroundResource(R.color.color_list_item_selected);
						fileItem.isChecked=true;
					}
					else
					{	
						// Background resource 0 clears the selected highlight.
						itemRowLayout.setBackgroundResource(0);
						fileItem.isChecked=false;
					}				
				}
			});	
			
			
			if(fileItem!=null)
			{
				String fileName=fileItem.getName();
				holder.fileName.setText(fileName);		

				if(fileItem.isDirectory())
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.directory_icon));
				else
					holder.icon.setImageBitmap(Utils.getFileIcon(activity.getResources(),fileName));
				
				// The path tag records which file the recycled icon view currently shows.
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
				
				// Images, videos and APKs get their icon from the shared image loader. The calls
				// differ only in whether the second or the fifth flag is true. Other files keep
				// the icon set above.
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
