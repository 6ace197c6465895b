package com.zenvotix.invenio.mp3.player.player_music;

import android.util.Log;

import com.zenvotix.invenio.mp3.player.model.Track;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The tracks the engine plays and which of them is selected. With repeat on, moving past either
 * end wraps around; with repeat off the selection stops at the ends.
 */
public class MyPlaylist {

	private static final String TAG = "MyPlaylist";

	/**
	 * The engine reads shuffle from SHUFFLE and SHUFFLE_AND_REPEAT, and repeat from REPEAT and
	 * SHUFFLE_AND_REPEAT.
	 */
	public enum PlaylistPlaybackMode {
		NORMAL, SHUFFLE, REPEAT, SHUFFLE_AND_REPEAT
	}

	private ArrayList<Track> mTracks;

	/**
	 * Index of the selected track, -1 while the playlist is empty.
	 */
	private int mSelected = -1;

	private boolean mRepeat = false;

	/**
	 * An empty playlist, as the engine holds before anything was chosen.
	 */
	public MyPlaylist() {
		this(new ArrayList<Track>());
	}

	/**
	 * Copies the tracks, so shuffling never reorders the caller's list. The first track is
	 * selected; call select before handing the playlist to the engine to choose another.
	 */
	public MyPlaylist(ArrayList<Track> tracks) {
		// The list is copied, but the Track objects in it are shared with the caller.
		mTracks = new ArrayList<Track>(tracks);
		if (!mTracks.isEmpty()) {
			mSelected = 0;
		}
	}

	/**
	 * Returns null when the playlist is empty.
	 */
	public Track getSelectedTrack() {
		// mSelected is -1 only while empty and otherwise a valid index.
		return mSelected < 0 ? null : mTracks.get(mSelected);
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public ArrayList<Track> getTracks() {
		// Returns the playlist's own list, not a copy. Its size bounds mSelected.
		return mTracks;
	}

	/**
	 * Returns false and keeps the selection when the index is out of range.
	 */
	public boolean select(int index) {
		if (index < 0 || index >= mTracks.size()) {
			Log.i(TAG, "select() out of range: " + index);
			return false;
		}
		mSelected = index;
		return true;
	}

	/**
	 * Moves to the next track. At the last track it wraps to the first with repeat on, and
	 * otherwise returns false without moving.
	 */
	public boolean selectNext() {
		if (mTracks.isEmpty()) {
			return false;
		}
		// For example, with 3 tracks, index 2 is the last one.
		if (mSelected < mTracks.size() - 1) {
			mSelected++;
			return true;
		}
		if (mRepeat) {
			mSelected = 0;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous track. At the first track it wraps to the last with repeat on, and
	 * otherwise returns false without moving.
	 */
	public boolean selectPrev() {
		if (mTracks.isEmpty()) {
			return false;
		}
		if (mSelected > 0) {
			mSelected--;
			return true;
		}
		if (mRepeat) {
			mSelected = mTracks.size() - 1;
			return true;
		}
		return false;
	}

	/**
	 * Puts the tracks in random order. The selected track stays selected and becomes the first
	 * entry, so every other track still follows it before the end of the list.
	 */
	public void shuffle() {
		// Required, because mSelected is -1 here and remove would throw.
		if (mTracks.isEmpty()) {
			return;
		}
		// For example, [A, B, C, D] with C selected becomes C followed by A, B and D in random
		// order, and mSelected becomes 0.
		Track selected = mTracks.remove(mSelected);
		Collections.shuffle(mTracks);
		mTracks.add(0, selected);
		mSelected = 0;
	}

	public void setRepeat(boolean repeat) {
		mRepeat = repeat;
	}

	public boolean isRepeat() {
		return mRepeat;
	}
}
