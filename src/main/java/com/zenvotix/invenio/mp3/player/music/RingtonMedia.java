/*
 * Shows only audio flagged as ringtones, reusing the SongsMedia list, tap and selection behaviour.
 * The loader query lists every ringtone row, and getNames narrows them by title as the user types;
 * both are sorted by getSortMusic.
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

public class RingtonMedia extends SongsMedia {

    @Override
    Cursor getNames(final String partialName) {
        // The RECORDER album is not excluded here, so only the ringtone flag and the title decide
        // a match.
        final String select = "is_ringtone != 0 AND title LIKE ?";
        final String[] projection = null;
        final String[] selArg = { "%" + partialName + "%"};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.query(uri, projection, select, selArg, getSortMusic());
    }
    
    @Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		final String select = "is_ringtone != 0";
		return 
				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				select, null, getSortMusic());
	}
}
