package com.zenvotix.invenio.mp3.player.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist;

import java.util.ArrayList;

/**
 * Base of the app's fragments: opens a page for a track and starts playback of a list.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * The page and the track travel as extras. The fade runs in place of the default animation for
	 * this start.
	 */
	protected void startPage(Constant.Pages page, Track track) {
		Activity ctx = getActivity();
		startActivity(new Intent(ctx, NewWindowActivity.class).putExtra(Constant.EXTRA_TRACK, track)
				.putExtra(Constant.EXTRA_PAGE, page));
		ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Hands the list to the player engine with the tapped track selected and asks the service to
	 * play it.
	 */
	protected void runPlayer(ArrayList<Track> tracks, int position) {
		// An out-of-range position leaves the first track selected. In a shuffle mode the engine
		// moves the selected track to the front.
		Activity ctx = getActivity();
		MyPlaylist playlist = new MyPlaylist(tracks);
		playlist.select(position);
		MyApp.getInstance().getPlayerEngine().setPlaylist(playlist);
		ctx.startService(new Intent(ctx, MyPlayerService.class).setAction(Constant.ACTION_PLAY));
	}
}
