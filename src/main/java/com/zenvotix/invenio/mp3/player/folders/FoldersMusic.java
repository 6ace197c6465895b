/*
 * Lists the tracks of one folder by restricting the song list inherited from SongsMedia to a given
 * set of track ids. createInstance stores the id string in the arguments, onCreate reads it back,
 * and getCursorLoader turns it into a selection on the external audio table.
 */
package com.zenvotix.invenio.mp3.player.folders;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.music.SongsMedia;

public class FoldersMusic extends SongsMedia {
    private String mIds;

    public static FoldersMusic createInstance(String ids) {
        FoldersMusic frag = new FoldersMusic();
        Bundle b = new Bundle();
        b.putString(Constant.EXTRA_INDEX, ids);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            mIds = arg.getString(Constant.EXTRA_INDEX);
        }
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // mIds is a comma-separated list of track ids
        String where = MediaStore.Audio.Media._ID + " IN (" + mIds + ")";

        // The newest additions come first.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
                "date_added DESC");
    }
}
