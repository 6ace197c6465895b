/*
 * Shows playlist names as text-only spinner rows: getView and getDropDownView pass their own
 * layout to getCustomView, which inflates a new row each time and sets only the name.
 */
package com.zenvotix.invenio.mp3.player.adapter_spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;

import java.util.ArrayList;

public class SpinnerPlaylistAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private Context activity;
	private static int sLayout = R.layout.row_spinner_text;
	private static int sLayouDropdown = R.layout.row_spinner_text_dropdown;

	public SpinnerPlaylistAdapter(Context context, ArrayList<String> dataArr) {
		// ArrayAdapter keeps this list as its data, so getItem returns its entries by index.
		super(context, sLayout, dataArr);
		activity = context;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(sLayouDropdown, position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(sLayout, position, convertView, parent);
	}

	// This function is called for each row
	public View getCustomView(int layout, int position, View convertView,
			ViewGroup parent) {
		// convertView is ignored; each call inflates a fresh row.
		View row = inflater.inflate(layout, parent, false);

		TextView text = (TextView) row.findViewById(R.id.text);
		TextView count = (TextView) row.findViewById(R.id.count);

		// The count view is hidden on every row, so the layout's count field never shows in this
		// spinner.
		count.setVisibility(View.GONE);

		text.setText(getItem(position));

		return row;
	}
}
