package com.zenvotix.invenio.mp3.player.player_music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvotix.invenio.mp3.player.model.Track;

import java.io.IOException;

/**
 * Plays the selected track of its playlist with a MediaPlayer and reports playback events to one
 * listener. The engine always holds a playlist, an empty one until a list is chosen.
 */
public class MyPlayerEngine {

	private static final String TAG = "MyPlayerEngine";

	private MediaPlayer mPlayer;

	/**
	 * The track mPlayer was opened for; a different selected track needs a new player.
	 */
	private Track mCurrentTrack;

	/**
	 * True once mPlayer is prepared, so start, pause and seek are allowed.
	 */
	private boolean mPrepared = false;

	private MyPlaylist mPlaylist = new MyPlaylist();

	private MyPlaylist.PlaylistPlaybackMode mPlaybackMode = MyPlaylist.PlaylistPlaybackMode.NORMAL;

	private MyPlayerEngineListener mListener;

	/**
	 * Volume from 0 to 1, kept so a new player starts at the chosen volume.
	 */
	private float mVolume = 1f;

	/**
	 * Progress is reported on the main thread, whichever thread created the engine.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Each run reschedules itself one second later, and only while playing, so the loop ends by
	 * itself after a pause or stop. For example, 65432 ms is reported as 65.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (isPlaying()) {
				if (mListener != null) {
					mListener.onTrackProgress(mPlayer.getCurrentPosition() / 1000);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "onCompletion()");
			nextTrack(true);
		}
	};

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "onError() what=" + what + " extra=" + extra);
			streamError();
			// Handled here, so the player does not also report a completion.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mListener != null) {
				mListener.onTrackBuffering(percent);
			}
		}
	};

	public void setListener(MyPlayerEngineListener listener) {
		mListener = listener;
	}

	public MyPlaylist getPlaylist() {
		return mPlaylist;
	}

	/**
	 * Replaces the playlist. The current playback mode is applied to it:
	 * its repeat flag is set and in a shuffle mode it is shuffled, keeping its selected track
	 * first. The track that is playing goes on until playTrack or a skip opens the new selection.
	 */
	public void setPlaylist(MyPlaylist playlist) {
		mPlaylist = playlist;
		// The repeat flag belongs to the playlist, so each new playlist must be given it.
		mPlaylist.setRepeat(isRepeatMode(mPlaybackMode));
		if (isShuffleMode(mPlaybackMode)) {
			mPlaylist.shuffle();
		}
	}

	public MyPlaylist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaybackMode;
	}

	/**
	 * Sets the repeat flag of the playlist to match the mode, and shuffles the playlist when the
	 * mode turns shuffle on.
	 */
	public void setPlaybackMode(MyPlaylist.PlaylistPlaybackMode mode) {
		// Shuffles only when shuffle goes from off to on. A switch between SHUFFLE and
		// SHUFFLE_AND_REPEAT keeps the order, and turning shuffle off does not restore it.
		boolean shuffleWasOn = isShuffleMode(mPlaybackMode);
		mPlaybackMode = mode;
		mPlaylist.setRepeat(isRepeatMode(mode));
		if (isShuffleMode(mode) && !shuffleWasOn) {
			mPlaylist.shuffle();
		}
	}

	private static boolean isShuffleMode(MyPlaylist.PlaylistPlaybackMode mode) {
		return mode == MyPlaylist.PlaylistPlaybackMode.SHUFFLE
				|| mode == MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	private static boolean isRepeatMode(MyPlaylist.PlaylistPlaybackMode mode) {
		return mode == MyPlaylist.PlaylistPlaybackMode.REPEAT
				|| mode == MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	/**
	 * Plays the selected track. The listener may veto the start through onTrackStart. A paused
	 * player for the same track resumes where it was; otherwise the track is opened from the
	 * start and onTrackChanged reports it. Does nothing when the playlist is empty.
	 */
	public void playTrack() {
		Track track = mPlaylist.getSelectedTrack();
		if (track == null) {
			Log.i(TAG, "playTrack() no track selected");
			return;
		}
		// The veto is checked before both the resume and the open below, so it covers both.
		if (mListener != null && !mListener.onTrackStart()) {
			Log.i(TAG, "playTrack() vetoed by listener");
			return;
		}
		// Compares objects, not ids. A new playlist holding the same Track object resumes the
		// loaded player instead of reopening it.
		if (mPlayer != null && mPrepared && track == mCurrentTrack) {
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
			startProgress();
			return;
		}
		openTrack(track);
	}

	private void openTrack(Track track) {
		// Clears mCurrentTrack and mPrepared, which are set again below for the new track.
		releasePlayer();
		Log.i(TAG, "openTrack() " + track.getStreamUrl());
		mCurrentTrack = track;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		mPlayer.setOnErrorListener(mOnErrorListener);
		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		try {
			mPlayer.setDataSource(track.getStreamUrl());
			// prepare blocks the calling thread until the source is ready.
			mPlayer.prepare();
			mPrepared = true;
			// The kept volume is applied to every new player.
			mPlayer.setVolume(mVolume, mVolume);
			mPlayer.start();
		} catch (IOException e) {
			// On failure the method returns before onTrackChanged, so the listener only hears
			// onTrackStreamError.
			Log.i(TAG, "openTrack() failed: " + e);
			streamError();
			return;
		} catch (RuntimeException e) {
			// IllegalArgumentException, IllegalStateException or SecurityException from the
			// player for a path it cannot open.
			Log.i(TAG, "openTrack() failed: " + e);
			streamError();
			return;
		}
		if (mListener != null) {
			mListener.onTrackChanged(track);
		}
		startProgress();
	}

	/**
	 * Releases the player after a failure and tells the listener.
	 */
	private void streamError() {
		releasePlayer();
		if (mListener != null) {
			mListener.onTrackStreamError();
		}
	}

	private void releasePlayer() {
		stopProgress();
		if (mPlayer != null) {
			MediaPlayer player = mPlayer;
			mPlayer = null;
			mPrepared = false;
			// Cleared, so the next playTrack opens the track again rather than trying to resume a
			// released player.
			mCurrentTrack = null;
			player.release();
		}
	}

	private void startProgress() {
		// Removed before posting, so at most one progress loop runs at a time.
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
	}

	private void stopProgress() {
		mHandler.removeCallbacks(mProgressRunnable);
	}

	public void pauseTrack() {
		stopProgress();
		// Only a prepared, playing player is paused. The listener hears onTrackPause either way.
		if (isPlaying()) {
			mPlayer.pause();
		}
		if (mListener != null) {
			mListener.onTrackPause();
		}
	}

	/**
	 * Stops and releases the player; the next playTrack opens the selected track from the start.
	 */
	public void stopTrack() {
		releasePlayer();
		if (mListener != null) {
			mListener.onTrackStop();
		}
	}

	public boolean isPlaying() {
		// The MediaPlayer is asked only when it exists and is prepared.
		if (mPlayer == null || !mPrepared) {
			return false;
		}
		return mPlayer.isPlaying();
	}

	/**
	 * Plays the next track. Without repeat there is none after the last track: a finished track
	 * (fromCompletion true) then stops playback, while a user's request (false) changes nothing.
	 */
	public void nextTrack(boolean fromCompletion) {
		if (mPlaylist.selectNext()) {
			// The player is released first, so playTrack reopens the track even when the selection
			// lands on the same one. With one track and repeat on, for example, next wraps to that
			// track and it restarts.
			openTrackSelected();
		} else if (fromCompletion) {
			stopTrack();
		}
	}

	/**
	 * Plays the previous track. Without repeat there is none before the first track: then
	 * playback stops when fromCompletion is true and nothing changes when it is false.
	 */
	public void prevTrack(boolean fromCompletion) {
		if (mPlaylist.selectPrev()) {
			openTrackSelected();
		} else if (fromCompletion) {
			stopTrack();
		}
	}

	/**
	 * Selects the track at index and plays it. The track already loaded goes on playing (or
	 * resumes) rather than starting again, so reordering the list under it does not interrupt it;
	 * any other track starts from the beginning. An index out of range changes nothing.
	 */
	public void skipToTrack(int index) {
		if (mPlaylist.select(index)) {
			playTrack();
		}
	}

	private void openTrackSelected() {
		releasePlayer();
		playTrack();
	}

	/**
	 * Seeks the current track to the position in milliseconds.
	 */
	public void seekToTrack(int ms) {
		if (mPlayer != null && mPrepared) {
			// Ignored when no prepared player exists.
			mPlayer.seekTo(ms);
		}
	}

	/**
	 * Volume from 0 (mute) to 100 (full); it is kept for the tracks that follow.
	 */
	public void setVolume(int volume) {
		// For example, 50 gives 0.5 on both channels.
		mVolume = volume / 100f;
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}
}
