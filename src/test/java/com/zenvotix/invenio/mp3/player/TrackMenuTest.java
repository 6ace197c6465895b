/*
 * Exercises MenuMusicActivity, the per-track menu, with one group of actions per test: details and
 * rename, delete, share and open, info and picture, the artist, album and genre pages, and
 * favorites. Results are checked in the stores rather than on screen. row and id read the files
 * table of MediaStoreStandIn's database, and fav reads favorites through MyProvider. Activities
 * that the menu starts are built from the intents it sent, and their results are passed back by
 * hand with receiveResult.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.base.NewWindowActivity;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.image.PictureActivity;
import com.zenvotix.invenio.mp3.player.layout.MakePlaylistActivity;
import com.zenvotix.invenio.mp3.player.layout.MoveToOtherPlaylistActivity;
import com.zenvotix.invenio.mp3.player.layout.MoveToPlaylistActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.submenu.MenuMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TrackMenuTest {

	@Test
	public void rowMenuShowsDetailsAndRenamesTrack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		AbsListView grid = (AbsListView) main.findViewById(R.id.grid);
		// Walks every grid row and opens the row menu only for First Song.
		for (int i = 0; i < grid.getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if ("First Song".equals(text(row, R.id.title))) {
				row.findViewById(R.id.menuButton).performClick();
			}
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuMusicActivity.class.getName(), intent.getComponent().getClassName());
		// The menu gets the track's MediaStore _id as a string extra.
		assertEquals(id("First Song"), intent.getStringExtra("EXTRA_TRACK"));
		Activity menu = Robolectric.buildActivity(MenuMusicActivity.class, intent).setup().get();
		assertEquals("First Song", text(menu, R.id.title));
		assertEquals("Alpha Band", text(menu, R.id.artist));
		assertEquals("Alpha Album", text(menu, R.id.album));

		menu.findViewById(R.id.rename).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The file-name field holds the base name without folder or extension, so one for
		// Rock/one.mp3.
		assertEquals("one", ((EditText) d.findViewById(R.id.fileNameEdit)).getText().toString());
		for (int f : new int[] { R.id.titleEdit, R.id.fileNameEdit, R.id.titleArtistEdit, R.id.titleAlbumEdit }) {
			((EditText) d.findViewById(f)).setText("");
		}
		// Confirming with every field blank is refused with a toast, and the menu stays open.
		ok(d);
		assertEquals(menu.getString(R.string.cannot_rename_file), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.rename).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.titleEdit)).setText("New Song");
		((EditText) d.findViewById(R.id.fileNameEdit)).setText("renamed");
		((EditText) d.findViewById(R.id.titleArtistEdit)).setText("New Band");
		((EditText) d.findViewById(R.id.titleAlbumEdit)).setText("New Album");
		ok(d);
		// A successful rename closes the menu and renames the file in its folder with .mp3 kept.
		// It also rewrites title, artist, album and path in the row.
		assertTrue(menu.isFinishing());
		File renamed = new File(TestApp.sMusic, "Rock/renamed.mp3");
		assertTrue(renamed.exists());
		assertFalse(new File(TestApp.sMusic, "Rock/one.mp3").exists());
		assertEquals("New Band|New Album|" + renamed.getAbsolutePath(),
				row("New Song", "artist||'|'||album||'|'||_data"));
	}

	@Test
	public void deleteRemovesFileRowAndFavorite() {
		String id = id("Second Song");
		// Adds the track to a playlist first, so the delete can be seen clearing its favorite
		// entry too.
		MySql.addToPlaylist(RuntimeEnvironment.getApplication(), track(id), "Road");
		Activity menu = menu(id);
		menu.findViewById(R.id.delete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(menu.isFinishing());
		assertFalse(new File(TestApp.sMusic, "Rock/two.mp3").exists());
		// id returns null once no row has this title, which shows the MediaStore row is gone.
		assertNull(id("Second Song"));
		assertNull(fav(id));
	}

	@Test
	public void shareAndOpenWithAnotherApp() throws Exception {
		String id = id("First Song");
		String path = row("First Song", "_data");
		Activity menu = menu(id);
		menu.findViewById(R.id.share).performClick();
		// No activity handles ACTION_SEND for audio yet, so sharing fails with a toast.
		assertEquals(menu.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
		ComponentName app = new ComponentName("x.share", "x.share.Send");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("audio/*");
		shadowOf(menu.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(menu.getPackageManager()).addIntentFilterForActivity(app, filter);
		menu = menu(id);
		menu.findViewById(R.id.share).performClick();
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file:///" + path, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		menu = menu(id);
		menu.findViewById(R.id.open).performClick();
		// With no app for the mp3, open reports that nothing can launch the file.
		assertEquals(menu.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());
		// Writes a one-entry zip and points the track's _data at it, so the next open treats the
		// track as an archive.
		File zip = new File(TestApp.sMusic, "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("inner.txt"));
		out.write(1);
		out.close();
		MediaStoreStandIn.get().getDatabase().execSQL("UPDATE files SET _data = ? WHERE _id = " + id,
				new Object[] { zip.getPath() });
		menu = menu(id);
		menu.findViewById(R.id.open).performClick();
		assertEquals(menu.getString(R.string.unzip_archive), ShadowToast.getTextOfLatestToast());
		// Confirming the unzip dialog extracts inner.txt into the external storage directory.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "inner.txt").exists());
	}

	@Test
	public void infoDialogAndPicture() {
		Activity menu = menu(id("First Song"));
		menu.findViewById(R.id.info).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("First Song", shadowOf(d).getTitle().toString());
		// The info dialog is titled with the track title, and its message includes the file path.
		assertTrue(shadowOf(d).getMessage().toString().contains(row("First Song", "_data")));
		menu.findViewById(R.id.image).performClick();
		Intent pic = shadowOf(menu).getNextStartedActivity();
		// PictureActivity stays open for First Song but finishes with cannot_load_image for Third
		// Song.
		assertFalse(Robolectric.buildActivity(PictureActivity.class, pic).setup().get().isFinishing());
		menu = menu(id("Third Song"));
		menu.findViewById(R.id.image).performClick();
		pic = shadowOf(menu).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(PictureActivity.class, pic).setup().get().isFinishing());
		assertEquals(menu.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void artistAlbumGenrePages() {
		Launch.idleUntilSettled(); // the genre map loads in the background
		int[] items = { R.id.artist, R.id.album, R.id.genre };
		Constant.Pages[] pages = { Constant.Pages.MEDIA_ARTIST, Constant.Pages.MEDIA_ALBUM, Constant.Pages.MEDIA_GENRE };
		String[] names = { "Alpha Band", "Alpha Album", "Rock" };
		// Each pass opens a fresh menu, because every page button finishes the menu it was pressed
		// in.
		for (int i = 0; i < 3; i++) {
			Activity menu = menu(id("First Song"));
			menu.findViewById(items[i]).performClick();
			Intent page = shadowOf(menu).getNextStartedActivity();
			assertEquals(NewWindowActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getSerializableExtra("EXTRA_PAGE"));
			// The Track extra is named after the artist, album or genre to show, not after the
			// song.
			assertEquals(names[i], ((Track) page.getParcelableExtra("EXTRA_TRACK")).getName());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void addToNewPlaylistThenRemoveFavorite() {
		String id = id("First Song");
		Activity menu = menu(id);
		// Remove favorite is hidden while the track is in no playlist.
		assertEquals(View.GONE, menu.findViewById(R.id.removeFavorite).getVisibility());
		menu.findViewById(R.id.addToFavorite).performClick();
		Activity picker = Robolectric.buildActivity(MoveToPlaylistActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.newButton).performClick();
		Intent makeIntent = shadowOf(picker).getNextStartedActivity();
		Activity make = Robolectric.buildActivity(MakePlaylistActivity.class, makeIntent).setup().get();
		// Creating with an empty name is refused, and the screen stays open.
		make.findViewById(R.id.create).performClick();
		assertEquals(make.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		assertFalse(make.isFinishing());
		((EditText) make.findViewById(R.id.playlist)).setText("Road");
		make.findViewById(R.id.create).performClick();
		// Activities built separately do not pass results to each other here, so the maker's
		// result is handed to the picker, which then lists the new playlist.
		shadowOf(picker).receiveResult(makeIntent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
		Launch.idleUntilSettled();
		AbsListView list = (AbsListView) picker.findViewById(R.id.grid);
		assertEquals(1, list.getCount());
		// Choosing the playlist files the track under Road and closes the picker.
		list.performItemClick(null, 0, 0);
		Launch.idleUntilSettled();
		assertTrue(picker.isFinishing());
		assertEquals("Road", fav(id));

		menu = menu(id);
		// Once the track is a favorite, add is hidden and remove is offered, which clears the
		// entry.
		assertEquals(View.GONE, menu.findViewById(R.id.addToFavorite).getVisibility());
		menu.findViewById(R.id.removeFavorite).performClick();
		assertNull(fav(id));
	}

	@Test
	public void moveFavoriteToOtherPlaylist() {
		String id = id("Third Song");
		MySql.createPlaylist(RuntimeEnvironment.getApplication(), "A");
		MySql.createPlaylist(RuntimeEnvironment.getApplication(), "B");
		MySql.addToPlaylist(RuntimeEnvironment.getApplication(), track(id), "A");
		// Opened as if from playlist A, so the menu treats the track as a favorite in A.
		Activity menu = Robolectric.buildActivity(MenuMusicActivity.class, new Intent().putExtra("EXTRA_TRACK", id)
				.putExtra("EXTRA_IS_FAVORITE", true).putExtra("EXTRA_PLAYLIST_NAME", "A")).setup().get();
		menu.findViewById(R.id.moveFavorite).performClick();
		Intent moveIntent = shadowOf(menu).getNextStartedActivity();
		Activity move = Robolectric.buildActivity(MoveToOtherPlaylistActivity.class, moveIntent).setup().get();
		Launch.idleUntilSettled();
		AbsListView list = (AbsListView) move.findViewById(R.id.grid);
		// Position 1 in the move list is playlist B.
		assertEquals("B", text(list.getAdapter().getView(1, null, list), R.id.title));
		list.performItemClick(null, 1, 0);
		Launch.idleUntilSettled();
		assertEquals("B", fav(id));
		// Passing back the move screen's result code closes the menu; no result intent is needed.
		shadowOf(menu).receiveResult(moveIntent, shadowOf(move).getResultCode(), null);
		assertTrue(menu.isFinishing());
	}

	private static Activity menu(String id) {
		return Robolectric.buildActivity(MenuMusicActivity.class, new Intent().putExtra("EXTRA_TRACK", id)).setup().get();
	}

	/**
	 * A MUSIC track carrying only the id, which is all MySql.addToPlaylist gets in these tests.
	 */
	private static Track track(String id) {
		Track t = new Track();
		t.setId(id);
		t.setType("MUSIC");
		return t;
	}

	/**
	 * Returns the playlist name of the first favorite row for the track id, or null when it has
	 * none.
	 */
	private static String fav(String id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.FAVORITE_URI, null,
				"track_id = ?", new String[] { id }, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("playlist_name")) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Presses the positive button, then waits for the work it starts.
	 */
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idleUntilSettled();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String id(String title) {
		return row(title, "_id");
	}

	/**
	 * Reads one column of the first files row with this title. The column is spliced into the SQL,
	 * so it may be an expression, and null means no such row.
	 */
	private static String row(String title, String column) {
		Cursor c = MediaStoreStandIn.get().getDatabase().rawQuery(
				"SELECT " + column + " FROM files WHERE title = ?", new String[] { title });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
