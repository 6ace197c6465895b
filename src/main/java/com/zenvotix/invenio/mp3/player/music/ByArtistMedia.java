/*
 * Shows the tracks of one artist. The artist id is saved in the fragment arguments and used both
 * for the main load and for title searches limited to that artist.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

import com.zenvotix.invenio.mp3.player.model.Constant;

public class ByArtistMedia extends SongsMedia {

    protected String arg_id;
    protected String arg_name;

    /**
     * The id and name go into the arguments so they are restored when the system recreates the
     * fragment.
     */
    public static ByArtistMedia newInstance(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.EXTRA_ARTIST_ID, id);
        bundle.putString(Constant.EXTRA_ARTIST_NAME, name);
        ByArtistMedia fragment = new ByArtistMedia();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        arg_id = bundle.getString(Constant.EXTRA_ARTIST_ID);
        arg_name = bundle.getString(Constant.EXTRA_ARTIST_NAME);
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // Filters on artist id through a bound argument rather than on the display name.
        String selection = Media.ARTIST_ID + " = ?";
        String[] selArg = new String[] {arg_id};
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, null, selection, selArg,
                getSortMusic());
    }

    @Override
    Cursor getNames(String partialName) {
        // Both conditions apply: "rain" for artist 7 binds "%rain%" and "7", so only that artist's
        // matching titles come back.
        String filter = Media.TITLE + " LIKE ? AND " + Media.ARTIST_ID + " = ?";
        String[] selArg = new String[] {"%" + partialName + "%", arg_id};
        return getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,  filter, selArg, getSortMusic());
    }

}
