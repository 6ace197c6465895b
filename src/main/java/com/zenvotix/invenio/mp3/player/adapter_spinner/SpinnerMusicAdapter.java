/*
 * Supplies spinner rows that pair each string with an icon picked by its position: getView and
 * getDropDownView both hand getCustomView their own layout, and it inflates a new row and fills
 * its text and image. The order of the strings passed in therefore decides which icon each one
 * gets.
 */
package com.zenvotix.invenio.mp3.player.adapter_spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;

public class SpinnerMusicAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private Context activity;
	private static int sLayout = R.layout.row_spinner_image;
	private static int sLayouDropdown = R.layout.row_spinner_image_dropdown;

	public SpinnerMusicAdapter(Context context, String[] dataArr) {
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
		// convertView is not reused; each call builds a fresh row from the given layout.
		View row = inflater.inflate(layout, parent, false);

		TextView text = (TextView) row.findViewById(R.id.text);
		ImageView image = (ImageView) row.findViewById(R.id.image);

		text.setText(getItem(position));

		// The image starts visible so that only position 0 hides it; positions above 6 keep the
		// image view with no icon set here.
		image.setVisibility(View.VISIBLE);

		// Example: the string at index 1 gets ic_artist and the one at index 2 gets ic_album.
		switch (position) {
		case 0:
			image.setVisibility(View.GONE);
			break;
		case 1:
			image.setImageResource(R.drawable.ic_artist);
			break;
		case 2:
			image.setImageResource(R.drawable.ic_album);
			break;
		case 3:
			image.setImageResource(R.drawable.ic_genre);
			break;
		case 4:
			image.setImageResource(R.drawable.ic_rington);
			break;
		case 5:
			image.setImageResource(R.drawable.ic_alarm);
			break;

		case 6:
			image.setImageResource(R.drawable.ic_voice);
			break;

		}

		return row;
	}
}
