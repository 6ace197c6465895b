/*
 * Lets the user choose a playlist to move one track into. The track arrives as a parcelable extra.
 * A CursorLoader over MyProvider.PLAYLIST_URI fills the list through CustomCursorAdapter. Tapping
 * a row runs MySql.moveToPlaylist on a worker thread, then posts back through handler to toast,
 * set the result and finish. The new-playlist button starts MakePlaylistActivity for a result. A
 * returned name is created with MySql.createPlaylist off the main thread, and on success loader
 * 12345 restarts so the new row appears.
 */
package com.zenvotix.invenio.mp3.player.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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
import com.zenvotix.invenio.mp3.player.model.Track;

public class MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * Matched in onActivityResult to recognise the reply from MakePlaylistActivity.
	 */
	protected static final int REQUEST_CREATE_PLAYLIST = 3340;
	protected CustomCursorAdapter adapter;
	protected ListView list;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	protected Handler handler = new Handler();
	protected Track track;
	protected String mMediaType;
	protected ImageView mNew;
	protected LinearLayout mPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		track = getIntent().getParcelableExtra(Constant.EXTRA_TRACK);
		// The return stops onCreate before any layout is set or the loader is started.
		if (track == null) {
			finish();
			return;
		}

		mMediaType = track.getType();

		setContentView(R.layout.activity_move_to_other_playlist);
		list = (ListView) findViewById(R.id.grid);
		mPrompt = (LinearLayout) findViewById(R.id.promptSec);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		// MyTheme.currentColor is a static shared colour; the header and every row title use it.
		mPrompt.setBackgroundColor(MyTheme.currentColor);

		mNew = (ImageView) findViewById(R.id.newButton);
		mNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MoveToOtherPlaylistActivity.this, MakePlaylistActivity.class);
				startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
			}
		});
		initList();
	}

	protected void initList() {
		String[] uiBindFrom = { "playlist_name" };
		int[] uiBindTo = { R.id.title };
		// The adapter starts with no cursor; rows appear only after onLoadFinished swaps in the
		// loader's cursor, binding column playlist_name to R.id.title.
		adapter = new CustomCursorAdapter(MoveToOtherPlaylistActivity.this, R.layout.row_add_to_playlist, null,
				uiBindFrom, uiBindTo, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// For a cursor adapter, the item at a position is the shared cursor moved to that
				// row, so the name is read immediately.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				if (cursor != null) {
					String playlistName = cursor
							.getString(cursor.getColumnIndex("playlist_name"));
					addToPlaylist(playlistName);
				}
			}
		});
		// Id 12345 must match the restartLoader call in onActivityResult, or the list would not
		// refresh after a playlist is created.
		getLoaderManager().initLoader(12345, null, this);
	}

	protected void addToPlaylist(final String playlistName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database move runs off the UI thread; the outcome is kept in a final local
				// so the posted runnable can read it.
				final boolean isMoved = MySql.moveToPlaylist(getApplicationContext(), track, playlistName);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isMoved) {
							Toast.makeText(
									MoveToOtherPlaylistActivity.this,
									track.getName() + " " + getResources().getString(R.string.moved_to_playlist)
											+ " " + playlistName, Toast.LENGTH_SHORT).show();
							// The caller gets RESULT_OK only when the move succeeded; the activity
							// finishes in both cases.
							MoveToOtherPlaylistActivity.this.setResult(RESULT_OK);
						} else
							MoveToOtherPlaylistActivity.this.setResult(RESULT_CANCELED);
						MoveToOtherPlaylistActivity.this.finish();
					}
				});
			}
		}).start();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = MyProvider.PLAYLIST_URI;
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is ignored, so the list keeps whatever it showed before.
		if (adapter != null && data != null) {
			adapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from using a cursor the loader is about to
		// close; swapCursor does not close the old one itself.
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
			// The superclass fills the title text, and the colour is applied on every bind because
			// row views are recycled.
			super.bindView(view, context, cursor);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(MyTheme.currentColor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed, because the create screen returns no result when cancelled.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_PLAYLIST) {
			final String name = data.getStringExtra(Constant.EXTRA_ALBUM_TITLE);
			final Context activity = this;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Creating the playlist is database work, so it runs on a worker thread and
					// reports back through handler.
					final boolean result = MySql.createPlaylist(getApplicationContext(), name);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (result) {
								// Restarting reruns the playlist query, so the new playlist shows
								// up in the list.
								getLoaderManager().restartLoader(12345, null, MoveToOtherPlaylistActivity.this);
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
