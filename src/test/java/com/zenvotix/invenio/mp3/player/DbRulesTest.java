/*
 * Checks MyProvider's URI rules and MySql's playlist rules against the provider's tables. For the
 * favorite, playlist and bookmark tables it checks the MIME types, insert through a row URI, and
 * how a row URI narrows query, update and delete. It also checks the rule of one favorite row per
 * track and type, and that an unknown table URI throws IllegalArgumentException for every
 * operation. Further tests cover creating playlists and moving tracks between them, and
 * SqlLoader's genre tracks when one row has a null genre. values, count and fav are small helpers
 * over the ContentResolver.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.*;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.db.SqlLoader;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DbRulesTest {

	private final Context mCtx = RuntimeEnvironment.getApplication();
	private final ContentResolver mCr = mCtx.getContentResolver();

	@Test
	public void providerServesEachKindAndRefusesUnknownUri() {
		// Each table URI is CONTENT_URI plus "table_" and the kind; appending an id gives the item
		// URI with its matching item MIME type.
		for (String kind : new String[] { "favorite", "playlist", "bookmark" }) {
			Uri all = Uri.withAppendedPath(MyProvider.CONTENT_URI, "table_" + kind);
			assertEquals("vnd.android.cursor.dir/vnd.endcodedev.all_" + kind, mCr.getType(all));
			assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_" + kind, mCr.getType(Uri.withAppendedPath(all, "7")));
		}
		// a row URI inserts into its table under a fresh id
		Uri row = mCr.insert(Uri.withAppendedPath(MyProvider.PLAYLIST_URI, "7"), values("playlist_name", "A"));
		assertEquals(Uri.withAppendedPath(MyProvider.CONTENT_URI, "1"), row);
		assertEquals(1, count(MyProvider.PLAYLIST_URI));
		// favorites are listed once per track, and a track is stored once per type
		mCr.insert(MyProvider.FAVORITE_URI, values("track_id", "5", "type", "MUSIC"));
		mCr.insert(MyProvider.FAVORITE_URI, values("track_id", "5", "type", "VIDEO"));
		assertNull(mCr.insert(MyProvider.FAVORITE_URI, values("track_id", "5", "type", "MUSIC")));
		assertEquals(1, count(MyProvider.FAVORITE_URI));
		mCr.insert(MyProvider.BOOKMARK_URI, values("name", "x"));
		mCr.insert(MyProvider.BOOKMARK_URI, values("name", "y"));
		// A row URI selects by _id, so id 2 is the bookmark named y.
		assertEquals(1, count(Uri.withAppendedPath(MyProvider.BOOKMARK_URI, "2")));

		Uri unknown = Uri.withAppendedPath(MyProvider.CONTENT_URI, "table_other");
		// op 4 reaches the default branch, which makes getType the fifth operation checked.
		for (int op = 0; op < 5; op++) {
			try {
				switch (op) {
				case 0: mCr.query(unknown, null, null, null, null); break;
				case 1: mCr.insert(unknown, values("name", "x")); break;
				case 2: mCr.update(unknown, values("name", "x"), null, null); break;
				case 3: mCr.delete(unknown, null, null); break;
				default: mCr.getType(unknown);
				}
				fail("unknown URI served by operation " + op);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void rowUrisNarrowUpdateAndDelete() {
		mCr.insert(MyProvider.BOOKMARK_URI, values("name", "x"));
		mCr.insert(MyProvider.BOOKMARK_URI, values("name", "y"));
		Uri first = Uri.withAppendedPath(MyProvider.BOOKMARK_URI, "1");
		// The row id is combined with the caller's selection: row 1 is named x, so adding name = y
		// matches nothing.
		assertEquals(1, mCr.update(first, values("desc", "d"), null, null));
		assertEquals(0, mCr.update(first, values("desc", "d"), "name = ?", new String[] { "y" }));
		assertEquals(1, mCr.delete(Uri.withAppendedPath(MyProvider.BOOKMARK_URI, "2"), null, null));
		assertEquals(1, count(first));
		assertEquals(1, count(MyProvider.BOOKMARK_URI));

		// Adds tracks 1 and 2 to playlist A, so favorite row 2 holds track 2.
		MySql.addToPlaylistBatch(mCtx, Arrays.asList("1", "2"), "A", "MUSIC");
		Uri second = Uri.withAppendedPath(MyProvider.FAVORITE_URI, "2");
		assertEquals(1, mCr.update(second, values("playlist_name", "Z"), null, null));
		assertEquals("A", fav("1"));
		assertEquals("Z", fav("2"));
		assertEquals(1, count(second));

		// a playlist row URI names the playlist's _id for query, update and delete
		MySql.createPlaylist(mCtx, "P");
		MySql.createPlaylist(mCtx, "Q");
		Uri q = Uri.withAppendedPath(MyProvider.PLAYLIST_URI, "2");
		assertEquals(1, count(q));
		assertEquals(1, mCr.update(q, values("playlist_name", "R"), null, null));
		// Delete combines the _id with the selection, and the renamed row matches both.
		assertEquals(1, mCr.delete(q, "playlist_name = ?", new String[] { "R" }));
		assertEquals(1, count(MyProvider.PLAYLIST_URI));
	}

	@Test
	public void playlistRules() {
		assertTrue(MySql.createPlaylist(mCtx, "A"));
		// Creating a name that already exists returns false.
		assertFalse(MySql.createPlaylist(mCtx, "A"));
		// Returns the number of tracks added.
		assertEquals(3, MySql.addToPlaylistBatch(mCtx, Arrays.asList("1", "2", "3"), "A", "MUSIC"));
		// a track already among the favorites is not added again
		assertEquals(1, MySql.addToPlaylistBatch(mCtx, Arrays.asList("3", "4"), "B", "MUSIC"));
		assertEquals("A", fav("3"));

		Track t = new Track();
		t.setId("1");
		assertTrue(MySql.moveToPlaylist(mCtx, t, "B"));
		assertEquals("B", fav("1"));
		t.setId("9");
		// Track 9 has no favorite row, so the move returns false.
		assertFalse(MySql.moveToPlaylist(mCtx, t, "B"));
		// Ids are passed as one comma-separated string; tracks 2 and 3 move to C while track 4
		// stays in B.
		assertTrue(MySql.moveToPlaylistBatch(mCtx, "2,3", "MUSIC", "C"));
		assertEquals("C C B", fav("2") + " " + fav("3") + " " + fav("4"));
		assertFalse(MySql.moveToPlaylistBatch(mCtx, "8,9", "MUSIC", "C"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void genreTracksPassOverAGenreWithoutName() {
		// With Third Song's genre cleared, Rock still yields two tracks and the null genre does
		// not stop the load.
		MediaStoreStandIn.get().getDatabase().execSQL("UPDATE files SET genre = NULL WHERE title = 'Third Song'");
		ArrayList<Track> rock = ((AsyncTaskLoader<ArrayList<Track>>) SqlLoader.initGenreTracks(mCtx, "Rock")).loadInBackground();
		assertEquals(2, rock.size());
	}

	private static ContentValues values(String... pairs) {
		ContentValues v = new ContentValues();
		// Arguments alternate between key and value.
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		return v;
	}

	private int count(Uri uri) {
		Cursor c = mCr.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String fav(String trackId) {
		Cursor c = mCr.query(MyProvider.FAVORITE_URI, null, "track_id = ?", new String[] { trackId }, null);
		// Null when the track has no favorite row.
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex("playlist_name")) : null;
		c.close();
		return s;
	}
}
