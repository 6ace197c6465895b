/*
 * Drives multi-selection on MainActivity lists and the batch actions of its submenu: liking into a
 * new playlist, moving between playlists, unliking, deleting files, sharing, and moving, copying
 * or zipping files into a chosen folder. select finds rows by the file path in each row's tag,
 * long-presses the first match to open selection mode and clicks every match. A submenu tap either
 * records a started activity, which build replays after checking its class, or opens a dialog that
 * the test confirms. Every tap idles the main looper, so background work has finished before
 * results are checked through the content resolver, the file system or the latest toast.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.layout.MoveToOtherPlaylistBatchActivity;
import com.zenvotix.invenio.mp3.player.layout.MoveToPlaylistBatchActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaScanner;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MultiSelectTest {

	/**
	 * The activity under test; open sets it and tap and select use it.
	 */
	private MainActivity mA;

	private void open() {
		mA = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
	}

	private void tap(View v) {
		v.performClick();
		Launch.idleUntilSettled();
	}

	private void tap(int id) {
		tap(mA.findViewById(id));
	}

	/** Long-presses the row of the first file named, then taps the rows of all of them. */
	private void select(String... names) {
		// The grid is taken from inside R.id.conteiner, so a view elsewhere with the same id is
		// not picked.
		AbsListView grid = (AbsListView) mA.findViewById(R.id.conteiner).findViewById(R.id.grid);
		ListAdapter ad = grid.getAdapter();
		boolean first = true;
		for (String name : names) {
			for (int i = 0; i < ad.getCount(); i++) {
				View row = ad.getView(i, null, grid);
				// The tag's second value is matched by its ending, so every row whose path ends
				// with the name is clicked; after the copy below both copies end with two.mp3.
				if (((Pair<?, ?>) row.getTag()).second.toString().endsWith(name)) {
					if (first) {
						// Only the first match is long-pressed, and the submenu must then be
						// visible; every match, the first included, gets a click.
						grid.getOnItemLongClickListener().onItemLongClick(grid, row, i, i);
						assertEquals(View.VISIBLE, mA.findViewById(R.id.conteinerSubmenu).getVisibility());
						first = false;
					}
					grid.performItemClick(row, i, i);
				}
			}
		}
	}

	private static Activity build(Class<? extends Activity> cls, Intent intent) {
		// Checks that the recorded intent targets the expected class before building it, so a
		// wrong launch fails here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		Launch.idleUntilSettled();
		return a;
	}

	/** Taps row pos of a list in a started activity. */
	private static void tapRow(Activity a, int pos) {
		AbsListView l = (AbsListView) a.findViewById(R.id.grid);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		Launch.idleUntilSettled();
	}

	/**
	 * Counts the rows of a provider query; where is a raw SQL filter, or null for all rows.
	 */
	private static long count(Uri uri, String where) {
		Cursor c = MyApp.getInstance().getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * The toast text expected for n items: the count, the items string and the action string,
	 * joined by spaces.
	 */
	private static String items(int n, int what) {
		return n + " " + MyApp.getInstance().getString(R.string.items) + " " + MyApp.getInstance().getString(what);
	}

	@Test
	public void likeAddsTheSelectionToANewPlaylist() {
		open();
		select("one.mp3", "three.mp3");
		tap(R.id.menuLike);
		Activity batch = build(MoveToPlaylistBatchActivity.class, shadowOf(mA).getNextStartedActivity());
		batch.findViewById(R.id.newButton).performClick();
		// The new-playlist screen is not run; its result is delivered directly with
		// EXTRA_ALBUM_TITLE set to Mix.
		shadowOf(batch).receiveResult(shadowOf(batch).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_ALBUM_TITLE", "Mix"));
		Launch.idleUntilSettled();
		// Row 0 is expected to be the new playlist Mix; tapping it adds both selected songs with
		// one toast.
		tapRow(batch, 0);
		assertEquals(items(2, R.string.added_to_playlist) + " Mix", ShadowToast.getTextOfLatestToast());
		assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name = 'Mix'"));
	}

	@Test
	public void favoritesPageMovesToAnotherPlaylistAndUnlikes() {
		// as on a device, the playlist spinner reports its selection at layout, not in setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			favorites();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/**
	 * Likes every song into A through MySql, then uses the favorites page to move two of them to B
	 * and unlike the third.
	 */
	private void favorites() {
		open();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = mA.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("_id")));
		}
		c.close();
		MySql.createPlaylist(mA, "A");
		MySql.createPlaylist(mA, "B");
		MySql.addToPlaylistBatch(mA, ids, "A", "MUSIC");
		tap(R.id.menuButton);
		tap(R.id.menuFavorite);
		select("one.mp3", "two.mp3");
		tap(R.id.menuMoveToPlaylist);
		// Row 1 of the target list is expected to be playlist B.
		tapRow(build(MoveToOtherPlaylistBatchActivity.class, shadowOf(mA).getNextStartedActivity()), 1);
		assertEquals(items(2, R.string.moved_to_playlist) + " B", ShadowToast.getTextOfLatestToast());
		assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name = 'B'"));

		select("three.mp3");
		tap(R.id.menuLike);
		// On the favorites page menuLike asks first; confirming removes three.mp3 from favorites,
		// leaving only the two rows in B and none in A.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, count(MyProvider.FAVORITE_URI, null));
		assertEquals(0, count(MyProvider.FAVORITE_URI, "playlist_name = 'A'"));
	}

	@Test
	public void deleteFromPhoneRemovesFileAndRow() {
		open();
		select("two.mp3");
		tap(R.id.menuDelete);
		// Confirming deletes both the file on storage and its media row, leaving two audio rows.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(new File(TestApp.sMusic, "Rock/two.mp3").exists());
		assertEquals(2, count(MediaStoreStandIn.AUDIO_URI, null));
	}

	@Test
	public void shareSendsTheSelectionOrSaysNoApp() {
		open();
		select("one.mp3", "three.mp3");
		tap(R.id.menuShare);
		// With no app able to take ACTION_SEND_MULTIPLE, the cannot_share toast is shown instead
		// of starting an activity.
		assertEquals(mA.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());

		shadowOf(mA.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*"), new ResolveInfo());
		select("one.mp3", "three.mp3");
		tap(R.id.menuShare);
		Intent sent = shadowOf(mA).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	@Config(shadows = MediaScanner.ScannerConnectionShadow.class)
	public void moveCopyAndZipIntoAChosenFolder() throws Exception {
		// The folder chooser starts at external storage, set here to the music directory, which
		// becomes the dialog title.
		ShadowEnvironment.setExternalStorageDirectory(TestApp.sMusic.toPath());
		open();
		select("one.mp3");
		tap(R.id.menuMoveToFolder);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(TestApp.sMusic.getPath(), chooser.getTitle());
		assertEquals("Jazz", chooser.getAdapter().getItem(1)); // "..", Jazz, Rock
		// Clicking Jazz opens it in the chooser; the positive button then moves the selected file
		// there.
		chooser.clickOnItem(1);
		Launch.idleUntilSettled();
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		File moved = new File(TestApp.sMusic, "Jazz/one.mp3");
		assertTrue(moved.exists() && !new File(TestApp.sMusic, "Rock/one.mp3").exists());
		// The media row follows the file: exactly one audio row holds the moved file's canonical
		// path.
		assertEquals(1, count(MediaStoreStandIn.AUDIO_URI, "_data = '" + moved.getCanonicalPath() + "'"));

		select("two.mp3");
		tap(R.id.menuCopyToFolder);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Launch.idleUntilSettled();
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Copying keeps the file in Rock and adds one to Jazz.
		assertTrue(new File(TestApp.sMusic, "Jazz/two.mp3").exists() && new File(TestApp.sMusic, "Rock/two.mp3").exists());

		// Rock/two.mp3 picks only the original, since both copies now end with two.mp3 and select
		// clicks every match.
		select("Rock/two.mp3", "three.mp3");
		tap(R.id.menuCreateArchive);
		// The first confirmation leads to a second dialog for the archive name; songs becomes
		// songs.zip in the music directory, holding the two selected files.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) named.findViewById(R.id.name)).setText("songs");
		tap(named.getButton(AlertDialog.BUTTON_POSITIVE));
		ZipFile zip = new ZipFile(new File(TestApp.sMusic, "songs.zip"));
		assertEquals(2, zip.size());
		zip.close();

		ArrayList<Pair<String, String>> one = new ArrayList<Pair<String, String>>();
		one.add(Pair.create("1", moved.getPath()));
		// Called directly with an empty target folder, moveToFoler is expected to fail and show
		// cannot_move_files.
		MyUtils.moveToFoler(mA, "", one);
		assertEquals(mA.getString(R.string.cannot_move_files), ShadowToast.getTextOfLatestToast());
	}
}
