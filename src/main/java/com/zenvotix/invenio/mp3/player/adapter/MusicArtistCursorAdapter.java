/*
 * Binds artist cursor rows. Each row is numbered from its cursor position, and its description is
 * the genre that MyApp's genre map holds for the artist id, or "---" when no genre is mapped.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MyTheme;

public class MusicArtistCursorAdapter extends SimpleCursorAdapter {

    private int row;
    private Context ctx;
    protected LayoutInflater mInflater;
    public MyApp mApp = MyApp.getInstance();

    public MusicArtistCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, row, c, uiBindFrom, uiBindTo, 0);
        this.row = row;
        ctx = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the root layout params are not resolved against the
        // list.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView number = (TextView) view.findViewById(R.id.number);
        // Cursor positions start at 0, so the first row shows 1.
        number.setText(String.valueOf(cursor.getPosition() + 1));
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        title.setTextColor(MyTheme.currentColor);

        // The artist _ID is read as a string to look up the genre map; the cursor must include the
        // _ID column.
        final String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
        final String genre = mApp.getGenreMap().get(id);
        // For example, a mapped "Rock" shows "Rock", and a missing entry shows "---".
        String genreStr = "";
        if (genre != null) {
            genreStr += genre;
        } else {
            genreStr += "---";
        }
        desc.setText(genreStr);
    }
}
