package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The memory cards in the action bar's navigation spinner, each shown by its name.
 */
public class MemCardsSpinnerAdapter<T> extends ArrayAdapter<T> {

	/**
	 * ArrayAdapter shows each item's toString(), so resource must be a layout that is a TextView.
	 */
	public MemCardsSpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
