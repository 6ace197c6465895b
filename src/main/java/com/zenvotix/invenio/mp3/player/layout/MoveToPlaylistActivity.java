/*
 * Writes the track to the chosen playlist on a worker thread. It then posts back through handler
 * to toast, set the result and finish.
 */
package com.zenvotix.invenio.mp3.player.layout;

import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.db.MySql;

/**
 * The playlist picker of "add to favorites": the chosen playlist gets the track.
 */
public class MoveToPlaylistActivity extends MoveToOtherPlaylistActivity {

	@Override
	protected void addToPlaylist(final String playlistName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database write runs on this worker thread, away from the main thread.
				final boolean isAdded = MySql.addToPlaylist(getApplicationContext(), track, playlistName);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// RESULT_OK and the toast come only when MySql reports the track added.
						// Otherwise the caller gets RESULT_CANCELED with no toast.
						if (isAdded) {
							Toast.makeText(MoveToPlaylistActivity.this,
									track.getName() + " " + getResources().getString(R.string.added_to_playlist)
											+ " " + playlistName, Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
						} else
							setResult(RESULT_CANCELED);
						finish();
					}
				});
			}
		}).start();
	}
}
