/*
 * Tests the music type spinner on MainActivity and the pages its entries open. start saves an
 * out-of-range spinner position before setup and expects the all-songs fragment. select picks an
 * entry, then polls until the fragment in R.id.conteiner shows the expected count, which on the
 * genres page is the number of tags in a ScrollView rather than list rows. open clicks a row found
 * by a cursor column, or a tag found by its text, then replays the recorded NewWindowActivity
 * intent to check page type, title and song count. copy adds files to named folders and rescans,
 * which puts entries in the alarm and ringtone lists.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.base.NewWindowActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaScanner;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Constant.Pages;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.music.*;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MusicListsTest {

	/**
	 * The fragment now shown in R.id.conteiner; it changes each time the spinner switches lists.
	 */
	private static Fragment frag(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.conteiner);
	}

	private static AbsListView list(Activity a) {
		return (AbsListView) frag(a).getView().findViewById(R.id.grid);
	}

	/** Rows of the list in R.id.conteiner, or tags of the genres page. */
	private static int count(Activity a) {
		View v = frag(a).getView();
		// The genres page has a ScrollView root, so its count comes from the children of
		// tag_group.
		return v instanceof ScrollView ? ((ViewGroup) v.findViewById(R.id.tag_group)).getChildCount()
				: ((AbsListView) v.findViewById(R.id.grid)).getCount();
	}

	/** Idles until the list shows n rows (loaders and the genre map load in the background). */
	private static void await(Activity a, int n) {
		// Up to 50 idle passes, after which the assertion reports the last count.
		for (int i = 0; i < 50 && count(a) != n; i++) {
			Launch.idleUntilSettled();
		}
		assertEquals(n, count(a));
	}

	private static Fragment select(Activity a, int position, int n) {
		((Spinner) a.findViewById(R.id.spinnerType)).setSelection(position);
		// Idling lets the fragment switch and its load run before counting.
		Launch.idleUntilSettled();
		await(a, n);
		return frag(a);
	}

	private static Activity start(int songs) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		// A stale saved type beyond the 7 entries falls back to all songs.
		MyUtils.putPrefInt(c.get(), "SPINNER_POSITION_TYPE_MUSIC", 9);
		Activity a = c.setup().get();
		await(a, songs);
		assertEquals(SongsMedia.class, frag(a).getClass());
		return a;
	}

	private static void copy(String from, String to) throws Exception {
		FileUtils.copyFile(new File(TestApp.sMusic, from), new File(TestApp.sMusic, to));
		// Rescanning the music directory adds the copy to the media table so the lists can show
		// it.
		MediaScanner.scan(MyApp.getInstance(), TestApp.sMusic);
	}

	private static String col(AbsListView l, int pos, String column) {
		Cursor c = (Cursor) l.getItemAtPosition(pos);
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void typeSpinnerSwitchesLists() throws Exception {
		// A copy in Alarms gives one alarm, and setting Third Song's album to SongsMedia.RECORDER
		// makes it a recording; both leave the all-songs list, which is why start expects 2.
		copy("Rock/one.mp3", "Alarms/alarm.mp3");
		ContentValues cv = new ContentValues();
		cv.put("album", SongsMedia.RECORDER);
		MyApp.getInstance().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv,
				"title = ?", new String[] { "Third Song" });
		Activity a = start(2);
		Class<?>[] types = { MusicArtist.class, MusicAlbum.class, GenresMedia.class, RingtonMedia.class,
				AlarmMedia.class, RecorderMedia.class };
		// Counts for entries 1 to 6: 2 artists, 2 albums, 2 genres, no ringtones, the one alarm
		// and the one recording.
		int[] counts = { 2, 2, 2, 0, 1, 1 };
		for (int i = 1; i < 7; i++) {
			assertEquals(types[i - 1], select(a, i, counts[i - 1]).getClass());
		}
		// The last entry chosen is recordings, whose only row is Third Song, and position 6 is
		// saved.
		assertEquals("Third Song", col(list(a), 0, "title"));
		assertEquals(6, MyUtils.getPrefInt(a, "SPINNER_POSITION_TYPE_MUSIC", 0));
	}

	/** Taps the row or tag showing text; returns the started page built from its intent. */
	private static Activity open(Activity a, String column, String text, Pages page, int songs) {
		// A null column means the genres page, whose entries are clickable tags; every row or tag
		// whose text matches is clicked.
		if (column == null) {
			ViewGroup tags = (ViewGroup) frag(a).getView().findViewById(R.id.tag_group);
			for (int k = 0; k < tags.getChildCount(); k++) {
				if (text.equals(((TextView) tags.getChildAt(k)).getText().toString())) {
					tags.getChildAt(k).performClick();
				}
			}
		} else {
			AbsListView l = list(a);
			for (int k = 0; k < l.getCount(); k++) {
				if (text.equals(col(l, k, column))) {
					l.performItemClick(null, k, l.getItemIdAtPosition(k));
				}
			}
		}
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NewWindowActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(page, i.getSerializableExtra(Constant.EXTRA_PAGE));
		// The tapped text comes back as the Track's name and as the new window's logo text.
		assertEquals(text, ((Track) i.getParcelableExtra(Constant.EXTRA_TRACK)).getName());
		Activity w = Robolectric.buildActivity(NewWindowActivity.class, i).setup().get();
		await(w, songs);
		assertEquals(text, ((TextView) w.findViewById(R.id.logo)).getText().toString());
		return w;
	}

	@Test
	public void artistAlbumAndGenreOpenTheirPages() {
		Activity a = start(3);
		select(a, 1, 2);
		// Alpha Band is expected to have 2 songs, Beta Album only Third Song, and the Rock genre 2
		// songs.
		Activity w = open(a, "artist", "Alpha Band", Pages.MEDIA_ARTIST, 2);
		assertEquals(ByArtistMedia.class, frag(w).getClass());
		select(a, 2, 2);
		w = open(a, "album", "Beta Album", Pages.MEDIA_ALBUM, 1);
		assertEquals("Third Song", col(list(w), 0, "title"));
		select(a, 3, 2);
		w = open(a, null, "Rock", Pages.MEDIA_GENRE, 2);
		assertEquals(ByGenreMedia.class, frag(w).getClass());
	}

	@Test
	public void albumsGroupedAndRingtonesKeptApart() throws Exception {
		copy("Rock/one.mp3", "Ringtones/ring.mp3");
		Activity a = start(3);
		// Entry 4 is ringtones; its only row is the copy in Ringtones, recognised by its path.
		select(a, 4, 1);
		assertTrue(col(list(a), 0, "_data").endsWith("/Ringtones/ring.mp3"));
		// The album filter's selection carries GROUP BY: 3 rows of Alpha Album give 1 row.
		select(a, 2, 2);
		// filterButton shows the filter row; typing alpha keeps the matching album.
		a.findViewById(R.id.filterButton).performClick();
		((TextView) a.findViewById(R.id.filterEdit)).setText("alpha");
		await(a, 1);
		assertEquals("Alpha Album", col(list(a), 0, "album"));
	}
}
