package com.zenvotix.invenio.mp3.player.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

import java.util.ArrayList;

/**
 * Shows the player engine's current playlist with the playing track highlighted. Tapping a row
 * asks MyPlayerService to skip to that track and closes the screen.
 */
public class TracksListActivity extends Activity {

	private static final String TAG = "TracksListActivity";

	private ListView mList;
	private ArrayAdapter<Track> mAdapter;
	private MyImageUtil mMyImageUtil;
	private MyApp mApp;

	/**
	 * Index of the playing track in the list shown, -1 when there is none.
	 */
	private int mSelectedIndex = -1;

	/**
	 * Paired with the receiver below.
	 */
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(Constant.ACTION_UPDATE_PLAYING_ROW);

	/**
	 * Reloads the list when the playing track changes, so the highlight follows it.
	 */
	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivered on the main thread, so the adapter can be changed here directly.
			loadPlaylist();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);

		mApp = MyApp.getInstance();
		mMyImageUtil = mApp.getMyImageUtil();
		mList = (ListView) findViewById(R.id.grid);

		// The adapter works on its own copy of the tracks, so clearing it never touches the
		// engine's playlist.
		mAdapter = new ArrayAdapter<Track>(this, R.layout.row_search, new ArrayList<Track>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					// Inflated into the parent but not attached, which ListView requires.
					row = LayoutInflater.from(getContext()).inflate(R.layout.row_search, parent, false);
					// The layout's own background is kept to restore it on recycled rows.
					row.setTag(row.getBackground());
				}
				Track track = getItem(position);
				TextView title = (TextView) row.findViewById(R.id.title);
				ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
				title.setText(track.getName());
				// The thumbnail is fetched again on every bind, by album id.
				image.setImageBitmap(mMyImageUtil.getThumbAudio(track.getAlbumId()));
				// Both branches set the background. A recycled row would otherwise keep the
				// highlight of the row it last showed.
				if (position == mSelectedIndex) {
					row.setBackgroundResource(R.drawable.drop_shadow_row);
				} else {
					row.setBackground((Drawable) row.getTag());
				}
				return row;
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is an index into the list as last loaded, and the engine ignores an
				// index out of range.
				Log.i(TAG, "skip to " + position);
				startService(new Intent(TracksListActivity.this, MyPlayerService.class)
						.setAction(Constant.ACTION_SKIP_TO)
						.putExtra(Constant.EXTRA_INDEX, position));
				// Closes right away, without waiting for the service to act.
				finish();
			}
		});

		// Must run before setSelection, because it sets mSelectedIndex.
		loadPlaylist();
		if (mSelectedIndex >= 0) {
			mList.setSelection(mSelectedIndex);
		}
		// Paired with the unregister in onDestroy.
		registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
	}

	@Override
	protected void onDestroy() {
		// Matches the register in onCreate. Without it the receiver would outlive the screen.
		unregisterReceiver(mOnResponceRequestUpdate);
		super.onDestroy();
	}

	private void loadPlaylist() {
		MyPlaylist playlist = mApp.getPlayerEngine().getPlaylist();
		// An empty playlist gives -1, so no row is highlighted.
		mSelectedIndex = playlist.getSelectedIndex();
		// Notifying stays off during clear and addAll, so the list is redrawn once.
		// notifyDataSetChanged turns it back on.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		mAdapter.addAll(playlist.getTracks());
		mAdapter.notifyDataSetChanged();
	}
}
