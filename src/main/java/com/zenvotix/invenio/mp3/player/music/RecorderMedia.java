/*
 * Shows only audio whose album equals RECORDER, the reverse of the song list, which leaves that
 * album out. It inherits list setup, taps and selection from SongsMedia and overrides only the
 * loader query and the filter query, both sorted by getSortMusic.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class RecorderMedia extends SongsMedia {

    @Override
    Cursor getNames(final String partialName) {
        // The music flag is not required, so any row in that album can match. Typing "mem"
        // supplies RECORDER as the first argument and "%mem%" as the second.
        final String select = "album = ? AND title LIKE ?";
        final String[] projection = null;
        final String[] selArg = { RECORDER, "%" + partialName + "%"};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.query(uri, projection, select, selArg, getSortMusic());
    }
    
    @Override
   	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
   		final String select = "album = ?";
   		String[] selArg = { RECORDER };
   		return 
   				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
   				select, selArg, getSortMusic());
   	}
}
