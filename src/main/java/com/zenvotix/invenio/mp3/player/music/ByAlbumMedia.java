/*
 * Shows the tracks of one album. The album id is saved in the fragment arguments and used both for
 * the main load and for title searches within that album.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

import com.zenvotix.invenio.mp3.player.model.Constant;

public class ByAlbumMedia extends SongsMedia {

    protected String arg_id;
    protected String arg_name;

    /**
     * The album id is stored under the EXTRA_ARTIST_ID key and read back under the same key in
     * onCreate, so both places must change together.
     */
    public static ByAlbumMedia newInstance(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.EXTRA_ARTIST_ID, id);
        bundle.putString(Constant.EXTRA_ARTIST_NAME, name);
        ByAlbumMedia fragment = new ByAlbumMedia();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are read after super.onCreate and before any loader or search runs, since both
        // queries bind arg_id.
        arg_id = bundle.getString(Constant.EXTRA_ARTIST_ID);
        arg_name = bundle.getString(Constant.EXTRA_ARTIST_NAME);
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // The id goes in as a bound argument, so it is not pasted into the SQL text.
        String selection = Media.ALBUM_ID + " = ?";
        String[] selArg = new String[] {arg_id};
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, null, selection, selArg,
                getSortMusic());
    }

    @Override
    Cursor getNames(String partialName) {
        // Title match and album match together; "love" in album 42 binds "%love%" and "42".
        String filter = Media.TITLE + " LIKE ? AND " + Media.ALBUM_ID + " = ?";
        String[] selArg = new String[] {"%" + partialName + "%", arg_id};
        ContentResolver cr = getActivity().getContentResolver();
        return cr.query(Media.EXTERNAL_CONTENT_URI, null, filter, selArg, getSortMusic());
    }

}
