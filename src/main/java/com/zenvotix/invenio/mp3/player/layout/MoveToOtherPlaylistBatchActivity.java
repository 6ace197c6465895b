/*
 * Moves a group of tracks into a playlist picked from a list. The tracks come as the string extras
 * "ids", "type" and "size". A CursorLoader over MyProvider.PLAYLIST_URI feeds CustomCursorAdapter.
 * A tapped row runs MySql.moveToPlaylistBatch on a worker thread, then posts through handler to
 * toast, set RESULT_OK or RESULT_CANCELED and finish. A new playlist can be named through
 * MakePlaylistActivity; its name is created with MySql.createPlaylist in the background, and on
 * success the loader restarts to show the new playlist.
 */
package com.zenvotix.invenio.mp3.player.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.model.Constant;

public class MoveToOtherPlaylistBatchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * Request code that onActivityResult uses to pick out the reply from MakePlaylistActivity.
	 */
	protected static final int REQUEST_CREATE_PLAYLIST = 3340;
	protected CustomCursorAdapter adapter;
	protected ListView list;
	/**
	 * Bound to the main thread's looper when the activity is constructed, so work posted from
	 * background threads updates the UI safely on that thread.
	 */
	protected Handler handler = new Handler();
	protected ImageView mNew;
	protected LinearLayout mPrompt;
	/**
	 * All three arrive as strings: trackList and type are passed unchanged to
	 * MySql.moveToPlaylistBatch, and size only appears in the toast text.
	 */
	private String trackList, type, size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		trackList = getIntent().getStringExtra("ids");
		type = getIntent().getStringExtra("type");
		size = getIntent().getStringExtra("size");
		if (trackList == null)
			finish();

		setContentView(R.layout.activity_move_to_other_playlist);
		list = (ListView) findViewById(R.id.grid);
		mPrompt = (LinearLayout) findViewById(R.id.promptSec);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		mPrompt.setBackgroundColor(MyTheme.currentColor);

		mNew = (ImageView) findViewById(R.id.newButton);
		mNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MoveToOtherPlaylistBatchActivity.this, MakePlaylistActivity.class);
				startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
			}
		});

		initList();
	}

	protected void addToPlaylist(final String playlistName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Resources are read on the worker thread and captured as a final local for the
				// posted runnable.
				final Resources r = getResources();
				// The whole batch is moved in one database call and yields a single success flag
				// for all tracks.
				final boolean isMoved = MySql.moveToPlaylistBatch(getApplicationContext(), trackList, type, playlistName);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isMoved) {
							// For example, size "3" and playlist Rock give "3 <items>
							// <moved_to_playlist> Rock", built from the two string resources.
							Toast.makeText(
									MoveToOtherPlaylistBatchActivity.this,
									size + " " + r.getString(R.string.items) + " "
											+ r.getString(R.string.moved_to_playlist) + " " + playlistName,
									Toast.LENGTH_SHORT).show();
							// RESULT_OK is set only after a successful move; otherwise
							// RESULT_CANCELED is set, and the activity finishes either way.
							MoveToOtherPlaylistBatchActivity.this.setResult(RESULT_OK);
						} else
							MoveToOtherPlaylistBatchActivity.this.setResult(RESULT_CANCELED);
						MoveToOtherPlaylistBatchActivity.this.finish();
					}
				});
			}
		}).start();
	}

	protected void initList() {
		String[] uiBindFrom = { "playlist_name" };
		int[] uiBindTo = { R.id.title };
		// The adapter begins empty and binds playlist_name to R.id.title once the loader delivers
		// a cursor.
		adapter = new CustomCursorAdapter(MoveToOtherPlaylistBatchActivity.this, R.layout.row_add_to_playlist, null,
				uiBindFrom, uiBindTo, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// The item returned for a position is the adapter's cursor moved to that row.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				if (cursor != null) {
					String playlistName = cursor
							.getString(cursor.getColumnIndex("playlist_name"));
					addToPlaylist(playlistName);
				}
			}
		});
		// Loader id 12345 is reused by restartLoader after a playlist is created; the two ids must
		// stay equal.
		getLoaderManager().initLoader(12345, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = MyProvider.PLAYLIST_URI;
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is skipped, so the current rows stay on screen.
		if (adapter != null && data != null) {
			adapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releasing the cursor before the loader closes it keeps the list from reading a closed
		// cursor.
		if (adapter != null)
			adapter.swapCursor(null);
	}

	protected class CustomCursorAdapter extends SimpleCursorAdapter {

		public CustomCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo, int flags) {
			super(context, row, c, uiBindFrom, uiBindTo, flags);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			layoutInflater.inflate(row, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Row titles are recoloured with the theme colour on each bind, since recycled views
			// keep their old state.
			super.bindView(view, context, cursor);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(MyTheme.currentColor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled create screen returns no result, so both the result code and the request
		// code are checked before reading the name.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_PLAYLIST) {
			final String name = data.getStringExtra(Constant.EXTRA_ALBUM_TITLE);
			final Context activity = this;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The playlist is inserted on a worker thread, and the boolean outcome is
					// handed to the UI thread.
					final boolean result = MySql.createPlaylist(getApplicationContext(), name);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (result) {
								// The loader is restarted rather than reinitialised, so the query
								// runs again and the new playlist appears.
								getLoaderManager().restartLoader(12345, null, MoveToOtherPlaylistBatchActivity.this);
							} else {
								Toast.makeText(activity, R.string.playlist_created_fail, Toast.LENGTH_LONG)
										.show();
							}

						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			addToPlaylist("");
			break;
		}
	}
}
