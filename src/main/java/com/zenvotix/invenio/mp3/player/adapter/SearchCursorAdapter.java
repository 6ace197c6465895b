/*
 * Shows search results from an audio cursor as a title with album art. Normal rows and drop-down
 * rows are both filled through the private getView helper, so the two kinds look the same.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

public class SearchCursorAdapter extends SimpleCursorAdapter {

    /**
     * Layout shared by newView, the drop-down rows and the superclass bindings.
     */
    private static int sLayout = R.layout.row_search;

    protected LayoutInflater mInflater;
    protected Context ctx;
    private final MyImageUtil mMyImageUtil;

    public SearchCursorAdapter(Context context, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, sLayout, c, uiBindFrom, uiBindTo, 0);
        ctx = context;
        mInflater = LayoutInflater.from(context);
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(sLayout, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);
        // The superclass applies the column bindings first, then the helper sets the title and
        // image.
        getView(row, cursor);
    }

    private View getView(View row, Cursor cursor) {
        final TextView title = (TextView) row.findViewById(R.id.title);
        final ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
        final String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
        final Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

        title.setText(name);
        // Clears any bitmap left from an earlier row before requesting art for this albumId.
        image.setImageBitmap(null);
        mMyImageUtil.loadImageLocalAudio(albumId, image);

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // CursorAdapter.getItem moves the cursor to this position and returns it, so the helper
        // reads that row. Each drop-down row is freshly inflated.
        final Cursor cursor = (Cursor) getItem(position);
        return getView(mInflater.inflate(sLayout, parent, false), cursor);
    }


}
