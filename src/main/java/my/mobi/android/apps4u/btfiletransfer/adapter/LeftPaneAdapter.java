package my.mobi.android.apps4u.btfiletransfer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Shows the left-pane rows: headers in bold grey text, places with their icon.
 */
public class LeftPaneAdapter extends ArrayAdapter<LeftPaneItem> {

    private Activity activity;
    private int layoutId;

    public LeftPaneAdapter(Activity activity, int layoutId, List<LeftPaneItem> items) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        LeftPaneItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.left_pane_icon);
        TextView name = (TextView) convertView.findViewById(R.id.left_pane_name);
        name.setText(item.getItemName());
        icon.setVisibility(item.getIconId() == 0 ? View.GONE : View.VISIBLE);
        icon.setImageResource(item.getIconId());
        if (item.isClickable()) {
            name.setTypeface(Typeface.DEFAULT);
            name.setTextColor(Color.BLACK);
        } else {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextColor(activity.getResources().getColor(R.color.color_left_pane_header));
        }
        return convertView;
    }
}
