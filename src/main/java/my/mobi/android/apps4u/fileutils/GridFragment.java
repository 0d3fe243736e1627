/*
 * Builds a GridView in code, with a centered text that shows when the grid has no items. Item
 * clicks are forwarded to onGridItemClick(), which subclasses override. An adapter set before the
 * view exists is kept and attached in onCreateView(); one set afterwards is attached at once. So
 * setGridAdapter() works at any time, while setEmptyText() needs the view.
 */
package my.mobi.android.apps4u.fileutils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * The grid twin of ListFragment: a GridView with an empty text, an adapter and an item click.
 */
public class GridFragment extends Fragment {

	private GridView gridView;
	private TextView emptyView;
	private ListAdapter gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		gridView = new GridView(getActivity());
		gridView.setNumColumns(GridView.AUTO_FIT);
		// Columns are 96 dp, turned into pixels: at density 2 that is 192 px. AUTO_FIT fits as
		// many columns as the width allows, and the stretch mode widens them to fill the leftover
		// space.
		gridView.setColumnWidth((int) (96 * getResources().getDisplayMetrics().density));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGridItemClick((GridView) parent, view, position, id);
			}
		});
		emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		root.addView(gridView);
		root.addView(emptyView);
		// The grid hides itself and shows this text whenever its adapter is missing or empty.
		gridView.setEmptyView(emptyView);
		if (gridAdapter != null) {
			// Attaches an adapter that was given before this view existed.
			gridView.setAdapter(gridAdapter);
		}
		return root;
	}

	public void onGridItemClick(GridView gridView, View view, int position, long id) {
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setEmptyText(CharSequence text) {
		// Must come after onCreateView(), because the text view is only made there and the field
		// is null before.
		emptyView.setText(text);
	}

	public void setGridAdapter(ListAdapter adapter) {
		gridAdapter = adapter;
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
	}

	public ListAdapter getGridAdapter() {
		return gridAdapter;
	}
}
