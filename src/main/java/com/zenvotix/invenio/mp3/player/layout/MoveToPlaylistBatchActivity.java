/*
 * Turns the selected id list into the extras the batch picker reads. It then writes every id to
 * the chosen playlist off the main thread and reports how many were added.
 */
package com.zenvotix.invenio.mp3.player.layout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.model.Constant;

import java.util.ArrayList;

/**
 * The playlist picker of a multi-select like: the chosen playlist gets every selected id.
 */
public class MoveToPlaylistBatchActivity extends MoveToOtherPlaylistBatchActivity {

	/**
	 * Selected ids from EXTRA_TRACK. It is null when the extra is missing, and then no joined
	 * extras are put.
	 */
	private ArrayList<String> mIds;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mIds = intent.getStringArrayListExtra(Constant.EXTRA_TRACK);
		mType = intent.getStringExtra(Constant.EXTRA_TYPE);
		// The batch screen reads the selection as a joined id string.
		if (mIds != null) {
			// The extras are put before super.onCreate so they are present when the superclass
			// reads the intent. Example: ids 12 and 40 give "12,40" and size "2".
			intent.putExtra("ids", TextUtils.join(",", mIds)).putExtra("type", mType)
					.putExtra("size", String.valueOf(mIds.size()));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addToPlaylist(final String playlistName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// count is the number MySql reports added. The toast shows it even when it is 0.
				final int count = MySql.addToPlaylistBatch(getApplicationContext(), mIds, playlistName, mType);
				handler.post(new Runnable() {

					@Override
					public void run() {
						Resources r = getResources();
						Toast.makeText(MoveToPlaylistBatchActivity.this,
								count + " " + r.getString(R.string.items) + " "
										+ r.getString(R.string.added_to_playlist) + " " + playlistName,
								Toast.LENGTH_SHORT).show();
						// Zero added ends with RESULT_CANCELED, and any positive count ends with
						// RESULT_OK.
						setResult(count > 0 ? RESULT_OK : RESULT_CANCELED);
						finish();
					}
				});
			}
		}).start();
	}
}
