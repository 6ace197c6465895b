/*
 * Tests the bookmark feature end to end under Robolectric. It opens an artist page and an album
 * page in NewWindowActivity and bookmarks each one through its button and a confirm dialog. It
 * then opens the bookmark list from MainActivity's menu, filters it, opens the remaining entry and
 * removes it through its row menu. store reads ids from MediaStoreStandIn's files table. bookmarks
 * reads one expression from MyProvider's bookmark table for the first row whose name starts with a
 * prefix.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.base.NewWindowActivity;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.model.Constant.Pages;
import com.zenvotix.invenio.mp3.player.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BookmarksTest {

	@Test
	public void bookmarkPagesThenListFilterOpenAndRemove() {
		// store returns the column from the first files row with that artist, here the artist id
		// of one song and the album id of another.
		String artistId = store("artist_id", "Alpha Band");
		String albumId = store("album_id", "Beta Trio");
		// The Track's id and name become the bookmark's id and name, which the assertion on the
		// artist row checks.
		Track artist = new Track();
		artist.setId(artistId);
		artist.setArtistId(artistId);
		artist.setName("Alpha Band");
		artist.setArtistName("Alpha Band");
		Track album = new Track();
		album.setId(albumId);
		album.setAlbumId(albumId);
		album.setName("Beta Album");
		album.setAlbumName("Beta Album");
		Intent artistPage = page(Pages.MEDIA_ARTIST, artist);
		for (Intent page : new Intent[] { artistPage, page(Pages.MEDIA_ALBUM, album) }) {
			View button = window(page).findViewById(R.id.bookmarkButton);
			// The button is visible before bookmarking and gone once OK is pressed in the confirm
			// dialog.
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			ok();
			assertEquals(View.GONE, button.getVisibility());
		}
		// The SQL expression joins id, name and type with "|", so one string checks all three
		// columns.
		assertEquals(artistId + "|Alpha Band|MEDIA_ARTIST", bookmarks("id||'|'||name||'|'||type", "Alpha"));
		// a page already bookmarked offers no button
		assertNotEquals(View.VISIBLE, window(artistPage).findViewById(R.id.bookmarkButton).getVisibility());

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		main.findViewById(R.id.menuButton).performClick();
		main.findViewById(R.id.menuBookmark).performClick();
		Launch.idleUntilSettled();
		AbsListView list = (AbsListView) main.findViewById(R.id.grid);
		// Only the two bookmarks just created are listed.
		assertEquals(2, list.getCount());
		((EditText) main.findViewById(R.id.filterEdit)).setText("Beta");
		Launch.idleUntilSettled();
		// Filtering by "Beta" leaves only the album bookmark at position 0, which the next click
		// opens.
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NewWindowActivity.class.getName(), opened.getComponent().getClassName());
		// The extras carry the page type and the Track, so the album page is rebuilt from the
		// stored bookmark.
		assertEquals(Pages.MEDIA_ALBUM, opened.getSerializableExtra("EXTRA_PAGE"));
		assertEquals(albumId, ((Track) opened.getParcelableExtra("EXTRA_TRACK")).getAlbumId());

		// Gets the row view from the adapter to reach its menu button, then confirms the removal.
		list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
		ok();
		// Only the album bookmark is gone; the artist bookmark remains.
		assertNull(bookmarks("name", "Beta"));
		assertNotNull(bookmarks("name", "Alpha"));
	}

	private static Intent page(Pages page, Track track) {
		return new Intent().putExtra("EXTRA_PAGE", page).putExtra("EXTRA_TRACK", (android.os.Parcelable) track);
	}

	private static Activity window(Intent page) {
		Activity a = Robolectric.buildActivity(NewWindowActivity.class, page).setup().get();
		Launch.idleUntilSettled();
		return a;
	}

	private static void ok() {
		// Takes the most recent dialog, so each call confirms the dialog that the previous click
		// opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idleUntilSettled();
	}

	/**
	 * Returns the given column from the first files row with this artist; the test expects such a
	 * row to exist.
	 */
	private static String store(String column, String artist) {
		Cursor c = MediaStoreStandIn.get().getDatabase().rawQuery(
				"SELECT " + column + " FROM files WHERE artist = ?", new String[] { artist });
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private static String bookmarks(String column, String name) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.BOOKMARK_URI,
				new String[] { column }, "name LIKE ?", new String[] { name + "%" }, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}
}
