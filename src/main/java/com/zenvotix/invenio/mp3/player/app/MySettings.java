/*
 * Mirrors user preferences in static fields so the rest of the app can read them without a
 * Context. init copies each stored value, or its default, into the fields; each setter updates the
 * field first and then writes the same key back with commit, so field and stored value agree after
 * the call. init must run before the fields are read, otherwise they keep Java's zero and false
 * instead of the defaults given here, for example layoutFolders would be 0 rather than 1.
 */
package com.zenvotix.invenio.mp3.player.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySettings {

	/**
	 * The single instance; the constructor is private, and all stored values live in static
	 * fields.
	 */
	public static MySettings instance = new MySettings();
	public static int ITEMS_COUNT = 50;
	public static int sortPositionMusic;
	public static int sortPositionFiles;
	public static int sortPositionFolder;
	public static int layoutMusic;
	public static int layoutFolders;
	public static boolean isPortraitMode;
	public static boolean isSleepMode;
	private static int playerVolumes;
	private static int playerVolumesVideo;
	public static int takePicturesMenuPosition;

	private MySettings() {
	}

	private SharedPreferences getPref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public void init(MyApp ctx) {
		// These key strings must match the ones the setters write, or a saved value would not be
		// read back.
		isPortraitMode = getPref(ctx).getBoolean("portrait_mode_off", false);
		isSleepMode = getPref(ctx).getBoolean("sleep_mode_off", false);
		playerVolumes = getPref(ctx).getInt("player_volum", 100);
		playerVolumesVideo = getPref(ctx).getInt("player_volum_video", 100);

		layoutMusic = getPref(ctx).getInt("pref_layout_music", 0);
		layoutFolders = getPref(ctx).getInt("pref_layout_folders", 1);

		sortPositionMusic = getPref(ctx).getInt("sort_position_music", 0);
		sortPositionFiles = getPref(ctx).getInt("sort_position_files", 0);
		sortPositionFolder = getPref(ctx).getInt("sort_position_folder", 0);
		// Default 1 applies until a value is stored; this class has no setter for this key.
		takePicturesMenuPosition = getPref(ctx).getInt(
				"take_pictures_menu_position", 1);
	}

	public void setCurrentSortMusic(Activity ctx, int value) {
		MySettings.sortPositionMusic = value;
		// commit writes synchronously and returns only after the preference file is updated.
		getPref(ctx).edit().putInt("sort_position_music", value).commit();
	}

	public void setCurrentSortFolder(Activity ctx, int value) {
		MySettings.sortPositionFolder = value;
		getPref(ctx).edit().putInt("sort_position_folder", value).commit();
	}

	public void setCurrentLayoutMusic(Activity ctx, int value) {
		MySettings.layoutMusic = value;
		getPref(ctx).edit().putInt("pref_layout_music", value).commit();
	}

	public void setCurrentLayoutFolders(Activity ctx, int value) {
		MySettings.layoutFolders = value;
		getPref(ctx).edit().putInt("pref_layout_folders", value).commit();
	}

	public void setSleepMode(Context ctx, Boolean newValue) {
		isSleepMode = newValue;
		getPref(ctx.getApplicationContext()).edit()
				.putBoolean("sleep_mode_off", newValue).commit();
	}

	public static int getPlayerVolum() {
		return playerVolumes;
	}

	public static int getPlayerVolumVideo() {
		return playerVolumesVideo;
	}

	public void setPlayerVolum(Context c, int progress) {
		playerVolumes = progress;
		getPref(c.getApplicationContext()).edit()
				.putInt("player_volum", progress).commit();
	}

	public void setPlayerVolumVideo(Context c, int progress) {
		playerVolumesVideo = progress;

		getPref(c.getApplicationContext()).edit()
				.putInt("player_volum_video", progress).commit();
	}

	public void setPortraitMode(Context ctx, Boolean newValue) {
		isPortraitMode = newValue;
		getPref(ctx.getApplicationContext()).edit()
				.putBoolean("portrait_mode_off", newValue).commit();
	}
}
