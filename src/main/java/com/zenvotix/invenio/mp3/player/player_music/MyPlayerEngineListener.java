package com.zenvotix.invenio.mp3.player.player_music;

import com.zenvotix.invenio.mp3.player.model.Track;

/**
 * Playback events reported by MyPlayerEngine. All callbacks arrive on the main thread.
 */
public interface MyPlayerEngineListener {

	/**
	 * A new track was opened and started; the engine never passes null here.
	 */
	public void onTrackChanged(Track track);

	/**
	 * Position of the playing track in whole seconds, reported about once a second.
	 */
	public void onTrackProgress(int seconds);

	/**
	 * Buffered part of the track in percent (0 to 100).
	 */
	public void onTrackBuffering(int percent);

	/**
	 * Playback stopped and the player was released.
	 */
	public void onTrackStop();

	/**
	 * Called before playback starts or resumes; returning false vetoes it.
	 */
	public boolean onTrackStart();

	/**
	 * Called on every pauseTrack, even when nothing was playing. Progress reports have already
	 * stopped by then.
	 */
	public void onTrackPause();

	/**
	 * The track could not be opened or the player failed while playing.
	 */
	public void onTrackStreamError();
}
