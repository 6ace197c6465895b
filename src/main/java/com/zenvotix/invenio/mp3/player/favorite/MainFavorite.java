/*
 * Hosts the favorites screen. A spinner lists an "all favorites" entry plus each playlist name
 * from the app's playlist table, and choosing an entry swaps in a FavoriteMusic page for that
 * playlist. The chosen position is saved in preferences and restored whenever the spinner is
 * rebuilt. A broadcast receiver, registered in onCreate and unregistered in onDestroy, rebuilds
 * the spinner after ACTION_UPDATE_MAIN_FAVORITE. The action button is shown only for a named
 * playlist and opens ActionFavoriteActivity with the current playlist name.
 */
package com.zenvotix.invenio.mp3.player.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter_spinner.SpinnerPlaylistAdapter;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.submenu.ActionFavoriteActivity;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import java.util.ArrayList;

public class MainFavorite extends MainBase {

	private Context mCtx;

	@Override
	public void onDestroy() {

		// Unregistering matches the registration in onCreate, and clearing all callbacks stops any
		// pending rebuild retries from running after destruction.
		getActivity().unregisterReceiver(mOnResponceRequestUpdate);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler mHandler = new Handler();
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
			Constant.ACTION_UPDATE_MAIN_FAVORITE);
	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuild the playlist spinner once the fragment is visible again
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Rebuilding touches the spinner views, so it waits until the fragment is
					// visible.
					if (isVisible()) {
						initSpinnerPlaylist();
					} else {
						// Reposts the same runnable, so it checks again every second while hidden;
						// each broadcast starts its own chain until onDestroy clears them.
						mHandler.postDelayed(this, 1000);
					}
				}
			}, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().registerReceiver(mOnResponceRequestUpdate,
				mBroadcastFilterUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = R.layout.fragment_main_favorite;
		final View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButton);

		mMenuButton.setImageResource(R.drawable.ic_like);
		mMenuButton.setOnClickListener(this);

		mTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
		mLayoutSpinner = (Spinner) rootView.findViewById(R.id.spinnerLayout);
		// Called after mLayoutSpinner is found, because it sets that spinner's adapter and
		// listener.
		initSpinnerPlaylist();

		mActionButton = (ImageButton) rootView.findViewById(R.id.actionButton);
		mActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result comes back under REQUEST_ACTION_FAVORITE, carrying the playlist
				// chosen in the spinner.
				startActivityForResult(new Intent(getActivity(),
						ActionFavoriteActivity.class).putExtra(
						Constant.EXTRA_PLAYLIST_NAME, mCurrentPlaylistName).putExtra(
						Constant.EXTRA_TYPE, mCurrentType), Constant.REQUEST_ACTION_FAVORITE);
			}
		});
		return rootView;
	}

	protected void initSpinnerPlaylist() {
		final Activity ctx = getActivity();
		ArrayList<String> list = new ArrayList<String>();
		// Position 0 is always the all-favorites entry, so playlist names start at position 1.
		list.add(getString(R.string.all_favorite));
		String[] uiBindFromPlaylist = { "playlist_name" };
		Cursor cursor = getActivity().getContentResolver().query(
				MyProvider.PLAYLIST_URI, uiBindFromPlaylist, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String playlistName = cursor.getString(cursor
						.getColumnIndex("playlist_name"));
				list.add(playlistName);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		mAdapterLayout = new SpinnerPlaylistAdapter(
				getActivity(), list);
		mAdapterLayout.setDropDownViewResource(R.layout.row_spinner_text_dropdown);
		mLayoutSpinner.setAdapter(mAdapterLayout);
		mLayoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The name stays null for position 0, so createInstance receives null and
				// FavoriteMusic shows favorites from every playlist.
				String name=null;
				if (position != 0) {
					name = (String) parent.getItemAtPosition(position);
					mCurrentPlaylistName = name;
					
					mActionButton.setVisibility(View.VISIBLE);
				} else {
					mCurrentPlaylistName = null;
					mActionButton.setVisibility(View.GONE);
				}
				// Saving the position lets the next rebuild, such as after the update broadcast,
				// reselect the same entry.
				MyUtils.putPrefInt(ctx, Constant.SPINNER_POSITION_TYPE_FAVORITE_INT,
						position);
				changePage(FavoriteMusic.createInstance(name));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		int typePosition = MyUtils.getPrefInt(ctx,
				Constant.SPINNER_POSITION_TYPE_FAVORITE_INT, 0);

		// Handles a saved position that no longer exists: with two playlists the count is 3, so a
		// saved 3 falls back to 0.
		if (typePosition < mAdapterLayout.getCount()) {
			mLayoutSpinner.setSelection(typePosition);
		} else {
			mLayoutSpinner.setSelection(0);
		}
	}
	
	private ImageButton mActionButton;
	private String mCurrentPlaylistName;
	private String mCurrentType;

	private Spinner mLayoutSpinner;

	private ArrayAdapter<String> mAdapterLayout;

	/**
	 * An empty override, so a sort request does nothing on this screen.
	 */
	@Override
	protected void showSort() {
	}
}
