/*
 * Shows a list of drawable resource ids, each as the image of a freshly inflated row_menu row;
 * convertView is not reused.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenvotix.invenio.mp3.player.R;

public class MenuAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater mInflater;

    public MenuAdapter(Context context) {
        super(context, R.layout.row_menu);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.row_menu, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Each item must be a valid drawable id; it is unboxed directly into setImageResource.
        image.setImageResource(getItem(position));
        return view;
    }
}
