/*
 * Lists only tracks flagged as alarm sounds, both for the main cursor load and for title searches.
 * Sorting comes from the inherited getSortMusic.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

public class AlarmMedia extends SongsMedia {

    @Override
    Cursor getNames(String partialName) {
        // Alarm flag nonzero and title containing the text; "rin" becomes "%rin%" and matches
        // "Morning Ring".
        String filter = Media.IS_ALARM + " != 0 AND " + Media.TITLE + " LIKE ?";
        String[] selArg = new String[] {"%" + partialName + "%"};
        return getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, filter, selArg, getSortMusic());
    }
    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // The same alarm filter without a title condition, so every alarm sound is loaded.
        String selection = Media.IS_ALARM + " != 0";
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, null, selection, null, getSortMusic());
    }

}
