/*
 * Plays a song from the main list and checks the player bar, the track list, the notification and
 * the home-screen widget against the player's state. Robolectric does not run started services by
 * itself, so serve drains the application's started-service queue and hands each MyPlayerService
 * intent to one ServiceController, created on the first request and reused after that.
 * MediaScanner supplies media info to ShadowMediaPlayer, and the create listener keeps the shadow
 * of the newest player in mPlayer for state, position and volume checks. The HomeScreen shadow
 * sends provider-wide widget updates on to each widget id, so views made by createWidget receive
 * them.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.layout.TracksListActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaScanner;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist.PlaylistPlaybackMode;
import com.zenvotix.invenio.mp3.player.views.PlayerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.concurrent.TimeUnit;

/** A tapped song plays; player bar, track list, notification and widget show and steer it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = PlayerTest.HomeScreen.class)
public class PlayerTest {

	/** The launcher: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Hands the views to the id-array overload with every id bound to the provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application mApp;
	/**
	 * Shadow of the most recently created MediaPlayer; a newer player replaces it.
	 */
	private ShadowMediaPlayer mPlayer;
	/**
	 * One controller per test, so each later command reaches the same service instance, and
	 * mService.destroy ends it.
	 */
	private ServiceController<MyPlayerService> mService;
	/**
	 * Decor view of MainActivity; the grid and the player bar are found under it.
	 */
	private View mBar;

	@Before
	public void tapFirstSong() {
		mApp = RuntimeEnvironment.getApplication();
		// The bar's full time of 0:03 below depends on the media info this provider gives each
		// data source.
		ShadowMediaPlayer.setMediaInfoProvider(MediaScanner.mediaInfoProvider(mApp));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = shadow);
		mBar = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		Launch.idleUntilSettled();
		AbsListView grid = (AbsListView) mBar.findViewById(R.id.grid);
		int row = 0;
		// The row is found by title rather than assumed; a missing title runs past the last row
		// and fails.
		while (!"First Song".equals(((Cursor) grid.getItemAtPosition(row)).getString(
				((Cursor) grid.getItemAtPosition(row)).getColumnIndex("title")))) {
			row++;
		}
		grid.performItemClick(null, row, grid.getItemIdAtPosition(row));
		// The tap is expected to send ACTION_PLAY as the last request to the service.
		assertEquals(Constant.ACTION_PLAY, serve().getAction());
	}

	/** Runs the app's requests to MyPlayerService as the system would; returns the last one. */
	private Intent serve() {
		Launch.idleUntilSettled();
		Intent i, last = null;
		// Intents for other services are taken off the queue and ignored; a command may start more
		// services, and the loop keeps draining until the queue is empty.
		while ((i = shadowOf(mApp).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(MyPlayerService.class.getName())) {
				if (mService == null) {
					mService = Robolectric.buildService(MyPlayerService.class, i).create();
				}
				// Every request is run with flags 0 and start id 1.
				mService.withIntent(i).startCommand(0, 1);
				last = i;
				Launch.idleUntilSettled();
			}
		}
		return last;
	}

	private void tap(View root, int id) {
		root.findViewById(id).performClick();
		serve();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void barShowsTrackAndControlsAct() {
		// Title, artist, album and full time, joined with | for one comparison.
		assertEquals("First Song|Alpha Band|Alpha Album|0:03", text(mBar, R.id.titleSong) + "|"
				+ text(mBar, R.id.artistSong) + "|" + text(mBar, R.id.albumSong) + "|" + text(mBar, R.id.fullTime));
		assertEquals(State.STARTED, mPlayer.getState());
		// play toggles between paused and started; next and prev step through the song order.
		tap(mBar, R.id.play);
		assertEquals(State.PAUSED, mPlayer.getState());
		tap(mBar, R.id.play);
		assertEquals(State.STARTED, mPlayer.getState());
		tap(mBar, R.id.next);
		assertEquals("Second Song", text(mBar, R.id.titleSong));
		tap(mBar, R.id.prev);
		assertEquals("First Song", text(mBar, R.id.titleSong));

		SeekBar seek = (SeekBar) mBar.findViewById(R.id.seekBar);
		// Progress is in seconds: 2 becomes a seek to 2000 ms, applied only when tracking stops.
		seek.setProgress(2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Launch.idleUntilSettled();
		assertEquals(2000, mPlayer.getCurrentPositionRaw());

		SeekBar volume = (SeekBar) mBar.findViewById(R.id.volumSeekBar);
		// Volume progress is a percentage: 40 becomes 0.4 on the player, soundImage mutes to 0,
		// and a second tap restores 0.4.
		volume.setProgress(40);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(0.4f, mPlayer.getLeftVolume(), 0.001f);
		tap(mBar, R.id.soundImage);
		assertEquals(0f, mPlayer.getLeftVolume(), 0.001f);
		tap(mBar, R.id.soundImage);
		assertEquals(0.4f, mPlayer.getLeftVolume(), 0.001f);
	}

	@Test
	public void modeButtonsAndTrackListSkip() {
		// Turning on shuffle and repeat gives SHUFFLE_AND_REPEAT and both active icons, and the
		// current song stays.
		tap(mBar, R.id.shuffle);
		tap(mBar, R.id.repeat);
		assertEquals(PlaylistPlaybackMode.SHUFFLE_AND_REPEAT, MyApp.getInstance().getPlayerEngine().getPlaybackMode());
		assertEquals(R.drawable.ic_shuffle_active, icon(R.id.shuffle));
		assertEquals(R.drawable.ic_repeat_active, icon(R.id.repeat));
		assertEquals("First Song", text(mBar, R.id.titleSong));

		// The playlist button starts TracksListActivity; its recorded intent is replayed to build
		// the screen.
		tap(mBar, R.id.playlist);
		Activity tracks = Robolectric.buildActivity(TracksListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		AbsListView rows = (AbsListView) tracks.findViewById(R.id.grid);
		assertEquals(3, rows.getCount());
		String picked = ((Track) rows.getItemAtPosition(2)).getName();
		// Tapping row 2 sends ACTION_SKIP_TO with EXTRA_INDEX 2; the bar switches to that track
		// and the list screen finishes.
		rows.performItemClick(null, 2, 2);
		Intent skip = serve();
		assertEquals(Constant.ACTION_SKIP_TO + " 2", skip.getAction() + " " + skip.getIntExtra("EXTRA_INDEX", -1));
		assertEquals(picked, text(mBar, R.id.titleSong));
		assertTrue(tracks.isFinishing());
	}

	private int icon(int id) {
		// The resource id the button's drawable was created from.
		return shadowOf(((ImageView) mBar.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationAndWidgetShowTrackAndAct() {
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content view is inflated here so its buttons can be clicked like
		// ordinary views.
		View n = shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID).contentView.apply(mApp, null);
		assertEquals("Alpha Band - First Song", text(n, R.id.title));
		tap(n, R.id.play);
		assertEquals(State.PAUSED, mPlayer.getState());

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
		// createWidget binds a PlayerWidget with the widget_player layout; its views are refreshed
		// through HomeScreen when the service updates the provider.
		int id = widgets.createWidget(PlayerWidget.class, R.layout.widget_player);
		assertEquals("First Song|Alpha Band", text(widgets.getViewFor(id), R.id.title) + "|" + text(widgets.getViewFor(id), R.id.desc));
		tap(widgets.getViewFor(id), R.id.next);
		assertEquals("Second Song", text(widgets.getViewFor(id), R.id.title));
		assertEquals("Second Song", text(mBar, R.id.titleSong));
		// stop leaves the player paused and removes every notification.
		tap(widgets.getViewFor(id), R.id.stop);
		assertEquals(State.PAUSED, mPlayer.getState());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// the stopped service is destroyed; its 10 second refresh stops with it
		mService.destroy();
		ShadowLog.clear();
		// Thirty seconds of main-looper time spans three refresh periods; no log under the
		// updateWidget() tag means none ran after destroy.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("updateWidget()").isEmpty());
	}
}
