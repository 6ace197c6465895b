/*
 * Binds each album row through SimpleCursorAdapter's column mapping, then sets a row number
 * counted from 1 and tints the title with the theme color read at bind time.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyTheme;

/**
 * Album list that numbers rows; the bound columns fill title and description.
 */
public class MusicAlbumCursorAdapter extends SimpleCursorAdapter {

    /**
     * Layout resource id inflated for every row, also passed to the superclass.
     */
    private int row;
    protected LayoutInflater mInflater;

    public MusicAlbumCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, row, c, uiBindFrom, uiBindTo, 0);
        this.row = row;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, so the root's layout params from the XML are ignored.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView number = (TextView) view.findViewById(R.id.number);
        // The cursor position counts from 0: the first row shows "1" and the tenth shows "10".
        number.setText(String.valueOf(cursor.getPosition() + 1));
        TextView title = (TextView) view.findViewById(R.id.title);
        // The color is read on each bind, so rows bound after a theme change take the new color.
        title.setTextColor(MyTheme.currentColor);
    }
}
