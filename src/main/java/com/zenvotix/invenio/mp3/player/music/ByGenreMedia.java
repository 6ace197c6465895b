/*
 * Shows the tracks of one genre. onCreate reads the app-wide map of track id to genre name and
 * gathers the ids whose genre equals the requested name into a comma-separated list. Both the main
 * load and title searches then limit results with an SQL IN clause over those ids.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.model.Constant;

import java.util.HashMap;
import java.util.Map;

public class ByGenreMedia extends SongsMedia {

    private String mGenreName;
    private HashMap<String, String> genreMap;
    private String mIds;

    /**
     * The genre name travels under the EXTRA_QUERY key, which onCreate reads.
     */
    public static ByGenreMedia createInstance(String genreName) {
        ByGenreMedia frag = new ByGenreMedia();
        Bundle b = new Bundle();
        b.putString(Constant.EXTRA_QUERY, genreName);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            mGenreName = arg.getString(Constant.EXTRA_QUERY);
        }
        StringBuilder sb = new StringBuilder();
        // Keys are used as track _ID values and values as genre names.
        genreMap = MyApp.getInstance().getGenreMap();
        // Collect the ids of all tracks that belong to this genre
        for (Map.Entry<String, String> item : genreMap.entrySet()) {
            String val = item.getValue();
            if (mGenreName.equals(val)) {
                // With entries 5→Rock, 9→Jazz and 12→Rock and the genre Rock, this builds "5,12,"
                // (order follows HashMap iteration); if nothing matches it stays empty.
                sb.append(item.getKey()).append(",");
            }
        }
        mIds = sb.toString();
        // Drop the trailing comma
        if (mIds.length() > 0) {
            mIds = mIds.substring(0, mIds.length() - 1);
        }
    }

    @Override
    Cursor getNames(String partialName) {
        // The ids are written into the SQL text while the title text is bound as an argument.
        String filter = Media.TITLE + " LIKE ? AND " + Media._ID + " IN (" + mIds + ")";
        String[] selArg = new String[] {"%" + partialName + "%"};
        return getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, filter, selArg, getSortMusic());
    }
    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // No selection arguments are needed because the id list is already in the selection text.
        String selection = Media._ID + " IN (" + mIds + ")";
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, null, selection, null, getSortMusic());
    }

}
