/*
 * Holds the resource ids of the active theme's icons and progress drawables, plus its colour, in
 * static fields that other code reads directly. init stores the application and calls update,
 * which always selects the same blue set and sets currentThemeInt to 1, so every call to update
 * yields the same values. Only currentColor needs the Context, since it is resolved through
 * Resources.
 */
package com.zenvotix.invenio.mp3.player.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zenvotix.invenio.mp3.player.R;

public class MyTheme {
	private static final String TAG = "MyTheme";
	public static int currentThemeInt;
	public static int currentColor;
	public static int play;
	public static int pause;
	public static int stop;
	public static int prev;
	public static int next;
	public static int shuffle;
	public static int repeat;
	public static int sound;
	public static int soundOff;
	public static int playlist;
	public static int menu;
	public static int favorite;
	public static int picture;
	public static int progressDrawable;
	public static int progressThumb;
	public static int repeatAciveWhite;
	public static int shuffleAciveWhite;

	private static MyApp ctx;

	// Called on Start App
	public static void init(MyApp app) {
		ctx = app;
		update(app);
		Log.i(TAG, currentThemeInt + "");
	}

	public static void update(Context context) {

		currentThemeInt = 1;

		Resources res = context.getResources();

		shuffleAciveWhite = R.drawable.ic_shuffle_active_white;
		repeatAciveWhite = R.drawable.ic_repeat_active_white;
		// getColor returns the resolved colour value, not a resource id like the other fields, so
		// callers must use it as a colour directly.
		currentColor = res.getColor(R.color.blue);

		play = R.drawable.ic_play_blue;
		pause = R.drawable.ic_pause_blue;
		stop = R.drawable.ic_stop_blue;

		prev = R.drawable.ic_prev_blue;
		next = R.drawable.ic_next_blue;

		shuffle = R.drawable.ic_shuffle_blue;
		repeat = R.drawable.ic_repeat_blue;

		sound = R.drawable.ic_sound_blue;
		soundOff = R.drawable.ic_sound_off_blue;

		playlist = R.drawable.ic_playlist_blue;
		menu = R.drawable.ic_menu_blue;
		favorite = R.drawable.ic_like_blue;
		picture = R.drawable.ic_picture_blue;

		progressDrawable = R.drawable.blue_scrubber_progress_horizontal_holo_light;
		progressThumb = R.drawable.blue_scrubber_control_selector_holo_light;

	}
}
