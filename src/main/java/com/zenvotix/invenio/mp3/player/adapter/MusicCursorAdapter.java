/*
 * Binds song rows from a MediaStore audio cursor, showing title, artist, album, duration, and
 * either album art or a recording icon. It feeds the selection logic of
 * MultiplySelectableCursorAdapter. Each row is tagged with (track id, file path), and each menu
 * button with the track id, which the parent's onClick reads. Rows that are selected are painted
 * blue. Otherwise, the track MyApp reports as playing gets a shadow background.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.music.SongsMedia;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

public class MusicCursorAdapter extends MultiplySelectableCursorAdapter {


    /**
     * Layout inflated by newView; inside bindView the parameter named row hides this field.
     */
    private int row = R.layout.row_music;
    private MyApp mApp = MyApp.getInstance();
    private MyImageUtil mMyImageUtil = mApp.getMyImageUtil();

    protected LayoutInflater mInflater;

    @SuppressWarnings("deprecation")
    public MusicCursorAdapter(Activity context, String[] uiBindFrom, int[] uiBindTo, boolean isFromFavorite, String playlistName) {
        // The media type is fixed to MUSIC, so getSelectedInfo always reports music.
        super(context, R.layout.row_music, MediaType.MUSIC, uiBindFrom, uiBindTo, 0, isFromFavorite, playlistName);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);

        ImageButton menuToggleButton = (ImageButton) row.findViewById(R.id.menuButton);
        // The menu icon follows the current theme on every bind.
        menuToggleButton.setImageResource(MyTheme.menu);
        TextView timeText = (TextView) row.findViewById(R.id.time);
        TextView songText = (TextView) row.findViewById(R.id.title);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        TextView artistText = (TextView) row.findViewById(R.id.desc);
        TextView desc2 = (TextView) row.findViewById(R.id.desc2);
        songText.setTextColor(MyTheme.currentColor);


        // The cursor projection must include all of these MediaStore columns, or the index lookups
        // fail.
        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

        artistText.setText(artistName);
        desc2.setText(albumName);
        songText.setText(title);

        // Tracks whose album is exactly SongsMedia.RECORDER get a fixed recording icon instead of
        // album art.
        if (!TextUtils.isEmpty(albumName) && albumName.equals(SongsMedia.RECORDER)) {
            image.setImageResource(R.drawable.ic_recording_audio);
        } else {
            mMyImageUtil.loadImageLocalAudio(albumId, image);
        }

        // The duration is in milliseconds and integer division drops the remainder. For example,
        // 215999 ms becomes "215" before formatting.
        final String time = MyUtils.secondsToString(String.valueOf(duration / 1000));
        timeText.setText(time);

        // popup menu
        menuToggleButton.setTag(id);
        // This adapter is the click listener; its inherited onClick opens the track menu for the
        // id in the tag.
        menuToggleButton.setOnClickListener(this);

        // The pair stored here is read back by setSelectedRowOnClick.
        row.setTag(Pair.create(id, data));
        // Selection takes precedence, so a selected track that is playing shows as selected rather
        // than with the shadow.
        if (mSelectedIds.containsKey(id)) {
            setSelected(row);
        } else if (mApp.isPlayingSongLocal(id)) {
            row.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            setUnSelected(row);
        }
    }
}
