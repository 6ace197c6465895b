/*
 * Shows favorite music tracks as a SongsMedia list, limited to one playlist when a name was
 * supplied. getCursorLoader first reads MUSIC entries from the favorites table, filtered by
 * playlist if one is set. It joins their track ids into the comma separated string mIds and then
 * loads the matching MediaStore rows sorted by title. getNames reuses mIds for title searches, so
 * it depends on getCursorLoader having run first.
 */
package com.zenvotix.invenio.mp3.player.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.music.SongsMedia;

public class FavoriteMusic extends SongsMedia {

	private String mIds;

	/**
	 * Passing the name through fragment arguments keeps it across recreation; a null name means
	 * favorites from every playlist.
	 */
	public static FavoriteMusic createInstance(String name) {
		FavoriteMusic frag = new FavoriteMusic();
		Bundle args = new Bundle();
		args.putString(Constant.EXTRA_QUERY, name);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			mPlaylistName = arg.getString(Constant.EXTRA_QUERY);
		}
		// Both mPlaylistName and mIsFavorite are fields inherited from SongsMedia.
		mIsFavorite=true;
	}

	private String sortFavorite = MediaStore.Audio.Media.TITLE;

	/**
	 * Wraps partialName in % signs, so "lov" matches any favorite title containing it; the search
	 * term is bound as an argument while mIds is spliced into the text.
	 */
	Cursor getNames(String partialName) {
		String filter = MediaStore.Audio.Media.TITLE + " LIKE ? AND "
				+ MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
		String[] selArg = { "%" + partialName + "%" };
		return getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, filter,
				selArg, sortFavorite);
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {

		String filter = "type = ?";
		String[] selArg = { MediaType.MUSIC.name() };
		// A null or empty playlist name keeps the type-only filter, selecting music favorites from
		// all playlists.
		if (!TextUtils.isEmpty(mPlaylistName)) {
			filter = "type = ? AND playlist_name = ?";
			selArg = new String[] { MediaType.MUSIC.name(), mPlaylistName };
		}

		StringBuilder sb = new StringBuilder();

		// Collect the favorite track ids as a comma separated list
		Cursor cursor = getActivity().getContentResolver().query(
				MyProvider.FAVORITE_URI, null, filter, selArg, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				String trackId = cursor.getString(cursor
						.getColumnIndex("track_id"));
				sb.append(trackId);
				// The isLast check avoids a trailing comma, so ids 5, 9 and 12 give "5,9,12".
				if (!cursor.isLast()) {
					sb.append(",");
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// Stored in a field so getNames can filter its searches to the same set of ids.
		mIds = sb.toString();

		filter = MediaStore.Audio.Media._ID + " IN (" + mIds + ")";
		return new CursorLoader(getActivity(),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, filter, null,
				sortFavorite);
	}

}
