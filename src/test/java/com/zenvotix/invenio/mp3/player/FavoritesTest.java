/*
 * Exercises the favorites page and the playlist action screen against real database rows. Before
 * each test, seed looks up the media ids of First Song and Third Song by title and files them into
 * two new playlists, A and B, one song each. The first test walks from the main menu to the
 * favorites grid, narrows it with the playlist spinner, opens the action screen for A and renames
 * it. The second deletes both playlists directly through ActionFavoriteActivity. Results are read
 * back through the content provider by playlists and fav, which turn rows into comparable strings.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.submenu.ActionFavoriteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FavoritesTest {

	private final Context mCtx = RuntimeEnvironment.getApplication();
	/**
	 * Media ids of First Song and Third Song, kept so the assertions can query favorites by track
	 * id.
	 */
	private String mFirst, mThird;

	@Before
	public void seed() {
		// as on a device, a spinner reports a new selection at its next layout, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		mFirst = id("First Song");
		mThird = id("Third Song");
		MySql.createPlaylist(mCtx, "A");
		MySql.createPlaylist(mCtx, "B");
		// A holds First Song and B holds Third Song, which is why the unfiltered favorites grid is
		// expected to show 2 rows and playlist A alone 1.
		MySql.addToPlaylist(mCtx, track(mFirst), "A");
		MySql.addToPlaylist(mCtx, track(mThird), "B");
	}

	@After
	public void realSpinnerOff() {
		// Clearing the property after every test keeps later tests on Robolectric's default
		// spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void pageShowsAllOrOnePlaylistAndRenamesIt() {
		// setup drives the activity through create, start and resume; idling afterwards lets its
		// background loads finish before views are read.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		main.findViewById(R.id.menuButton).performClick();
		main.findViewById(R.id.menuFavorite).performClick();
		Launch.idleUntilSettled();
		// With no single playlist chosen the grid shows every favorite and the action button is
		// expected to be hidden.
		assertEquals(2, ((AbsListView) main.findViewById(R.id.grid)).getCount());
		assertEquals(View.GONE, main.findViewById(R.id.actionButton).getVisibility());
		((Spinner) main.findViewById(R.id.spinnerLayout)).setSelection(1);
		// Spinner position 1 selects playlist A; with real spinner selection it only takes effect
		// during the layout run while idling, after which the grid drops to A's single song.
		Launch.idleUntilSettled();
		AbsListView grid = (AbsListView) main.findViewById(R.id.grid);
		assertEquals(1, grid.getCount());
		assertEquals("First Song", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)).getText().toString());
		main.findViewById(R.id.actionButton).performClick();
		// The action button records an intent rather than opening a screen; its
		// EXTRA_PLAYLIST_NAME carries the chosen playlist, and the intent is replayed below to
		// build ActionFavoriteActivity.
		Intent action = shadowOf(main).getNextStartedActivity();
		assertEquals("A", action.getStringExtra("EXTRA_PLAYLIST_NAME"));

		Activity a = Robolectric.buildActivity(ActionFavoriteActivity.class, action).setup().get();
		a.findViewById(R.id.rename).performClick();
		// The same field is reused for both attempts because the dialog is expected to stay open
		// after an empty name is rejected.
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name);
		name.setText("");
		ok();
		// An empty name brings the empty_field toast and the screen stays open; only the non-empty
		// name below finishes it.
		assertEquals(a.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		name.setText("C");
		ok();
		assertTrue(a.isFinishing());
		// Playlists are listed in name order, so renaming A to C gives B,C, and First Song's
		// favorite row now names C.
		assertEquals("B,C", playlists());
		assertEquals("C", fav(mFirst));
	}

	@Test
	public void deletePlaylistWithOrWithoutItsSongs() {
		// deleteKeepSongs removes playlist A but keeps First Song's favorite row, now with an
		// empty playlist name.
		action("A").findViewById(R.id.deleteKeepSongs).performClick();
		assertEquals("B", playlists());
		assertEquals("", fav(mFirst));
		// delete removes playlist B together with its song, so fav finds no row for Third Song and
		// returns null, while First Song's kept row is untouched.
		action("B").findViewById(R.id.delete).performClick();
		assertEquals("", playlists());
		assertNull(fav(mThird));
		assertEquals("", fav(mFirst));
	}

	/**
	 * Builds the action screen the way the favorites page launches it, with the playlist name in
	 * EXTRA_PLAYLIST_NAME.
	 */
	private static Activity action(String playlist) {
		return Robolectric.buildActivity(ActionFavoriteActivity.class,
				new Intent().putExtra("EXTRA_PLAYLIST_NAME", playlist)).setup().get();
	}

	/**
	 * Confirms the latest dialog, then idles so the work started by the click has finished before
	 * any assertion.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idleUntilSettled();
	}

	/**
	 * The smallest Track MySql.addToPlaylist is given here: only the media id and the MUSIC type
	 * are set.
	 */
	private static Track track(String id) {
		Track t = new Track();
		t.setId(id);
		t.setType("MUSIC");
		return t;
	}

	/**
	 * Reads the _id of the first row with this exact title; an unknown title leaves the cursor
	 * empty and getString fails.
	 */
	private static String id(String title) {
		Cursor c = MediaStoreStandIn.get().getDatabase().rawQuery("SELECT _id FROM files WHERE title = ?",
				new String[] { title });
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/**
	 * Joins playlist names with commas in name order; with no playlists the result is an empty
	 * string.
	 */
	private String playlists() {
		Cursor c = mCtx.getContentResolver().query(MyProvider.PLAYLIST_URI, null, null, null, "playlist_name");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("playlist_name")));
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Returns the playlist name of the first favorite row for the track, or null when the track
	 * has no favorite row.
	 */
	private String fav(String id) {
		Cursor c = mCtx.getContentResolver().query(MyProvider.FAVORITE_URI, null, "track_id = ?",
				new String[] { id }, null);
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex("playlist_name")) : null;
		c.close();
		return s;
	}
}
