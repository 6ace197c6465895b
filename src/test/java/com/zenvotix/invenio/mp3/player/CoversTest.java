/*
 * Inserts a favorite row first, then starts MainActivity and takes the SetupService intent it
 * launches. The test runs that service itself and polls until it stops, because the service works
 * on its own thread. It then checks the favorite in MenuMusicActivity, the cached cover for one
 * album and the failed entry for another. Finally it compares the bitmaps in the song grid, the
 * player bar and the playing notification with the decoded cover file.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaScanner;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.service.SetupService;
import com.zenvotix.invenio.mp3.player.submenu.MenuMusicActivity;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * SetupService caches album covers; song rows, player bar and notification show them. It also
 * loads the favorites kept from an earlier run, which the row menu then offers to remove.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoversTest {

	private static String albumId(Application app, String album) {
		return media(app, MediaStore.Audio.Media.ALBUM_ID, "album = ?", album);
	}

	/**
	 * Returns the named column of the first matching MediaStore row; callers expect at least one
	 * row to match.
	 */
	private static String media(Application app, String column, String where, String arg) {
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { column }, where, new String[] { arg }, null);
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		return id;
	}

	@Test
	public void setupServiceLoadsFavoritesAndCachesCoversThatRowsBarAndNotificationShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The favorite names Third Song by its MediaStore _id, the same value that
		// MenuMusicActivity later receives as EXTRA_TRACK.
		String third = media(app, MediaStore.Audio.Media._ID, "title = ?", "Third Song");
		ContentValues favorite = new ContentValues();
		favorite.put("track_id", third);
		favorite.put("type", "MUSIC");
		favorite.put("playlist_name", "Road");
		app.getContentResolver().insert(MyProvider.FAVORITE_URI, favorite); // kept from an earlier run
		// ShadowMediaPlayer needs media info before it can prepare a data source, and the playback
		// later in the test depends on it.
		ShadowMediaPlayer.setMediaInfoProvider(MediaScanner.mediaInfoProvider(app));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		Intent setup = shadowOf(app).getNextStartedService();
		assertEquals(SetupService.class.getName(), setup.getComponent().getClassName());
		// Robolectric does not run the service that MainActivity queued, so the test builds it
		// from that intent with start id 1.
		SetupService service = Robolectric.buildService(SetupService.class, setup).create().startCommand(0, 1).get();
		// Polls up to 200 times at 50 ms each, about 10 seconds, because only stopSelf on the
		// worker thread marks the service done.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Lets the ACTION_UPDATE_PLAYING_ROW broadcast and any other queued main-thread work run
		// before the views are checked.
		Launch.idleUntilSettled();
		Activity menu = Robolectric.buildActivity(MenuMusicActivity.class, new Intent().putExtra("EXTRA_TRACK", third))
				.setup().get();
		// The favorite map the service loaded makes the menu offer removal rather than adding.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.removeFavorite).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.addToFavorite).getVisibility());

		MyImageUtil images = MyApp.getInstance().getMyImageUtil();
		String alpha = albumId(app, "Alpha Album"), beta = albumId(app, "Beta Album");
		File png = images.getFileCovers(MyImageUtil.getAudioFilename(alpha));
		byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
		// The first four bytes must match the PNG signature, which shows the cover was written as
		// a PNG.
		assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
		// Beta Album's artwork could not be read, so its filename is in the failed map and no file
		// was written.
		assertTrue(images.getmFaildedImage().containsKey(MyImageUtil.getAudioFilename(beta)));
		assertFalse(images.getFileCovers(MyImageUtil.getAudioFilename(beta)).exists());
		Bitmap cover = BitmapFactory.decodeFile(png.getPath());
		// A failed album gets the same thumbnail as a name with no cover at all.
		assertSame(images.getThumbAudio("none"), images.getThumbAudio(beta));

		// Rows load the cached file through Picasso, whose results reach the main thread batched.
		AbsListView grid = (AbsListView) main.findViewById(R.id.grid);
		// Retries up to 100 times, advancing the main looper 300 ms each round, until both rows
		// show the cover.
		for (int i = 0; i < 100 && !"[First Song, Second Song]".equals(rowsShowing(grid, cover)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
		// Only First Song and Second Song show this cover; rows from other albums must not.
		assertEquals("[First Song, Second Song]", rowsShowing(grid, cover));

		int row = 0;
		// Finds the visible row for Second Song, since its position depends on the list's order.
		while (!"Second Song".equals(title(grid.getChildAt(row)))) {
			row++;
		}
		grid.performItemClick(grid.getChildAt(row), row, grid.getItemIdAtPosition(row));
		Launch.idleUntilSettled();
		// The click queued a MyPlayerService start, which the test runs itself just as it did
		// SetupService.
		Robolectric.buildService(MyPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Launch.idleUntilSettled();
		assertTrue(bitmap(main.findViewById(R.id.imageSong)).sameAs(cover));
		// Inflates the notification's RemoteViews so the image it holds can be read.
		View n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MyPlayerService.PLAYING_NOTIFY_ID).contentView.apply(app, null);
		assertTrue(bitmap(n.findViewById(R.id.image)).sameAs(cover));
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private static Bitmap bitmap(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/** Titles of the song rows whose picture is the cover. */
	private static String rowsShowing(AbsListView grid, Bitmap cover) {
		// A TreeSet gives a sorted title list without duplicates, so the compared string does not
		// depend on row order.
		TreeSet<String> titles = new TreeSet<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (bitmap(grid.getChildAt(i).findViewById(R.id.image)).sameAs(cover)) {
				titles.add(title(grid.getChildAt(i)));
			}
		}
		return titles.toString();
	}
}
