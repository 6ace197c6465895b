/*
 * Base for fragments that show device audio as a list or grid of set width, loaded through the
 * loader callbacks. The fragment registers a receiver in onCreate and removes it in onDestroy;
 * while it is registered, each playing-row broadcast makes the adapter redraw. onCreateView picks
 * the layout from the saved setting, binds the grid and then hands off to the subclass's initList.
 * getTracks turns a media cursor into Track objects.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.DBFragment;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

import java.util.ArrayList;

public abstract class BaseMusic extends DBFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected abstract void initList();

    private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
            Constant.ACTION_UPDATE_PLAYING_ROW);

    /**
     * Only redraws the rows that already exist and does not reload data, which is enough to move
     * the playing mark; it does nothing while there is no adapter.
     */
    private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; removing a receiver that was never registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(mOnResponceRequestUpdate);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        getActivity().registerReceiver(mOnResponceRequestUpdate,
                mBroadcastFilterUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layout = R.layout.fragment_list;
        // Setting 0 keeps the list, and 1, 2 and 3 give grids of 2, 3 and 4 columns; any other
        // value falls back to the list.
        mLayoutPosition = MySettings.layoutMusic;
        switch (mLayoutPosition) {
            case 0:
                break;
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
        }

        View rootView = inflater.inflate(layout, container, false);
        grid = (AbsListView) rootView.findViewById(R.id.grid);
        // Runs after grid is assigned, so a subclass's initList can use it.
        initList();
        return rootView;
    }

    /**
     * Reads from the first row to the last. An empty cursor gives an empty list, and the cursor is
     * left past its last row and is not closed here, so the caller keeps ownership of it.
     */
    protected ArrayList<Track> getTracks(int currentPositionArg, Cursor cursor) {
        ArrayList<Track> list = new ArrayList<Track>();
        if (cursor.moveToFirst()) {
            do {
                Track track = new Track();
                String trackName = cursor.getString(cursor
                        .getColumnIndex(Media.TITLE)); // Song Name
                String mime = cursor.getString(cursor
                        .getColumnIndex(Media.MIME_TYPE));
                String trackPath = cursor.getString(cursor
                        .getColumnIndex(Media.DATA));// Song URL
                String trackId = cursor.getString(cursor
                        .getColumnIndex(Media._ID)); // Song ID
                String album = cursor.getString(cursor
                        .getColumnIndex(Media.ALBUM));
                String albumId = cursor.getString(cursor
                        .getColumnIndex(Media.ALBUM_ID));
                String artistName = cursor.getString(cursor
                        .getColumnIndex(Media.ARTIST));
                int dur = cursor.getInt(cursor
                        .getColumnIndex(Media.DURATION));
                // MediaStore gives milliseconds; integer division cuts to whole seconds, so 215999
                // becomes 215.
                dur = dur / 1000;

                track.setId(trackId);
                track.setName(trackName);
                track.setMime(mime);
                track.setArtistName(artistName);
                track.setAlbumName(album);
                track.setAlbumId(albumId);
                track.setStreamUrl(trackPath);
                track.setDuration(String.valueOf(dur));

                list.add(track);
            } while (cursor.moveToNext());
        }
        return list;
    }

}
