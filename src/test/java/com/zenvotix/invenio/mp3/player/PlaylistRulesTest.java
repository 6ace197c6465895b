/*
 * Checks playback at three levels. First MyPlaylist selection and shuffle on their own, then
 * MyPlayerEngine walking a two-track playlist with a listener that writes each callback into a log
 * string, then MyPlayerService switching modes through start intents. The tracks helper points
 * every stream into the per-test music copy, so the engine plays real files, and a path with no
 * file gives the error case. Checks after a shuffle go through names, which ignores order.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.mediastore.MediaScanner;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngine;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngineListener;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist.PlaylistPlaybackMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** Rules that playback rests on: playlist selection, engine moving through tracks, service mode toggles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PlaylistRulesTest {

	/**
	 * Uses each path as both id and name, so assertions read the name back as the relative file
	 * path; the stream URL resolves against TestApp.sMusic.
	 */
	private static ArrayList<Track> tracks(String... paths) {
		ArrayList<Track> list = new ArrayList<Track>();
		for (String p : paths) {
			Track t = new Track();
			t.setId(p);
			t.setName(p);
			t.setStreamUrl(new File(TestApp.sMusic, p).getPath());
			list.add(t);
		}
		return list;
	}

	/**
	 * The TreeSet sorts the names, so the string is the same however shuffle reorders the tracks;
	 * equal names would collapse into one entry.
	 */
	private static String names(MyPlaylist pl) {
		TreeSet<String> set = new TreeSet<String>();
		for (Track t : pl.getTracks()) {
			set.add(t.getName());
		}
		return set.toString();
	}

	@Test
	public void playlistStopsAtEndsWrapsWithRepeatShuffleKeepsAll() {
		// Without repeat nothing wraps: selectPrev at index 0 and selectNext at index 2 return
		// false, and select(3) on three tracks is refused, so the index stays 2.
		MyPlaylist pl = new MyPlaylist(tracks("a", "b", "c"));
		assertFalse(pl.selectPrev());
		assertEquals(0, pl.getSelectedIndex());
		assertTrue(pl.select(2));
		assertFalse(pl.selectNext());
		assertFalse(pl.select(3));
		assertEquals(2, pl.getSelectedIndex());
		// With repeat on, next from index 2 wraps to 0 and prev from 0 wraps back to 2, the track
		// named c.
		pl.setRepeat(true);
		assertTrue(pl.selectNext());
		assertEquals(0, pl.getSelectedIndex());
		assertTrue(pl.selectPrev());
		assertEquals("c", pl.getSelectedTrack().getName());

		pl.select(1);
		pl.shuffle();
		assertEquals("b", pl.getSelectedTrack().getName());
		assertEquals("[a, b, c]", names(pl));
		assertEquals(null, new MyPlaylist().getSelectedTrack());
	}

	@Test
	public void engineMovesOnStopsAtEndAndReportsMissingFile() {
		// Gives ShadowMediaPlayer media info for the track files the engine opens.
		ShadowMediaPlayer.setMediaInfoProvider(MediaScanner.mediaInfoProvider(MyApp.getInstance()));
		final StringBuilder log = new StringBuilder();
		MyPlayerEngine engine = new MyPlayerEngine();
		engine.setListener(new MyPlayerEngineListener() {
			public void onTrackChanged(Track track) { log.append(track.getName()).append(' '); }
			public void onTrackProgress(int seconds) { }
			public void onTrackBuffering(int percent) { }
			public void onTrackStop() { log.append("stop "); }
			public boolean onTrackStart() { return true; }
			public void onTrackPause() { }
			public void onTrackStreamError() { log.append("error "); }
		});
		engine.setPlaylist(new MyPlaylist(tracks("Rock/one.mp3", "Jazz/three.mp3")));
		// The first call moves from index 0 to the second track and reports it; the second call is
		// already at the end of a playlist without repeat and logs nothing.
		engine.nextTrack(false);
		engine.nextTrack(false);
		assertEquals("Jazz/three.mp3 ", log.toString());
		engine.prevTrack(false);
		// Twenty seconds of main looper time let the players run out: one.mp3 ends, the engine
		// moves on to three.mp3, and when that last track ends it reports stop and is no longer
		// playing.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("Jazz/three.mp3 Rock/one.mp3 Jazz/three.mp3 stop ", log.toString());
		assertFalse(engine.isPlaying());

		log.setLength(0);
		// No file exists at Rock/gone.mp3, so playTrack reports a stream error rather than a track
		// change.
		engine.setPlaylist(new MyPlaylist(tracks("Rock/gone.mp3")));
		engine.playTrack();
		assertEquals("error ", log.toString());
		assertFalse(engine.isPlaying());
	}

	@Test
	public void serviceModeTogglesCycleEvenBeforeAnythingPlayed() {
		ShadowMediaPlayer.setMediaInfoProvider(MediaScanner.mediaInfoProvider(MyApp.getInstance()));
		ServiceController<MyPlayerService> service = Robolectric.buildService(MyPlayerService.class).create();
		MyPlayerEngine engine = MyApp.getInstance().getPlayerEngine();
		// Pairs of an action and the expected mode name. Each intent flips one flag, so the modes
		// go SHUFFLE, SHUFFLE_AND_REPEAT, REPEAT, then back to NORMAL, all before anything has
		// played.
		String[] steps = { Constant.ACTION_SHUFFLE, "SHUFFLE", Constant.ACTION_REPEAT, "SHUFFLE_AND_REPEAT",
				Constant.ACTION_SHUFFLE, "REPEAT", Constant.ACTION_REPEAT, "NORMAL" };
		for (int i = 0; i < steps.length; i += 2) {
			service.withIntent(new Intent(steps[i])).startCommand(0, 1);
			assertEquals(steps[i + 1], engine.getPlaybackMode().name());
			// The playlist's repeat flag is true exactly for the two mode names that end in
			// REPEAT.
			assertEquals(steps[i + 1].endsWith("REPEAT"), engine.getPlaylist().isRepeat());
		}

		// Shuffling while a track plays keeps it playing and keeps every track.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the latest MediaPlayer created, so assertSame can show that
		// shuffling built no new player.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		engine.setPlaylist(new MyPlaylist(tracks("Rock/one.mp3", "Rock/two.mp3", "Jazz/three.mp3")));
		engine.skipToTrack(1);
		ShadowMediaPlayer playing = player[0];
		service.withIntent(new Intent(Constant.ACTION_SHUFFLE)).startCommand(0, 1);
		assertSame(playing, player[0]);
		assertTrue(engine.isPlaying());
		assertEquals("Rock/two.mp3", engine.getPlaylist().getSelectedTrack().getName());
		assertEquals("[Jazz/three.mp3, Rock/one.mp3, Rock/two.mp3]", names(engine.getPlaylist()));
	}
}
