/*
 * Narrows the song list to podcast entries. It reuses the SongsMedia adapter, tap handling and
 * selection, and replaces both queries. getCursorLoader feeds the full list and getNames serves
 * typed filtering, and both use getSortMusic, so the order follows the chosen music sort.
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

public class PodcastMedia extends SongsMedia {

    @Override
    Cursor getNames(final String partialName) {
        // Unlike the song list, this query neither requires the music flag nor excludes the
        // RECORDER album, so only the podcast flag and the title decide a match.
        final String select = "is_podcast != 0 AND title LIKE ?";
        final String[] projection = null;
        final String[] selArg = { "%" + partialName + "%"};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.query(uri, projection, select, selArg, getSortMusic());
    }
    
    @Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		final String select = "is_podcast != 0";
		return 
				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				select, null, getSortMusic());
	}
}
