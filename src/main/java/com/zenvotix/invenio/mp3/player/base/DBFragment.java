package com.zenvotix.invenio.mp3.player.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AbsListView;

import com.zenvotix.invenio.mp3.player.adapter.MultiplySelectableCursorAdapter;
import com.zenvotix.invenio.mp3.player.app.MySettings;

/**
 * Base of the lists loaded from a content provider: the loader fills the adapter's cursor and the
 * filter row narrows it.
 */
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Subclasses set mAdapter. Until they do, filter and the loader callbacks do nothing.
	 */
	protected AbsListView grid;
	protected MultiplySelectableCursorAdapter mAdapter;
	protected int mLayoutPosition;

	protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

	public MultiplySelectableCursorAdapter getAdapter() {
		return mAdapter;
	}

	public void filter(String text) {
		if (mAdapter != null) {
			mAdapter.getFilter().filter(text);
		}
	}

	/**
	 * The media store order for the sort chosen in the sort dialog, in the order of
	 * entries_media_sort_music.
	 */
	protected String getSortMusic() {
		// The value 0, or any value not listed, gives the newest files first.
		switch (MySettings.sortPositionMusic) {
		case 1:
			return MediaStore.Audio.Media.DATE_ADDED + " ASC";
		case 2:
			return MediaStore.Audio.Media.TITLE + " ASC";
		case 3:
			return MediaStore.Audio.Media.TITLE + " DESC";
		case 4:
			return MediaStore.Audio.Media.ARTIST + " ASC";
		case 5:
			return MediaStore.Audio.Media.DURATION + " DESC";
		default:
			return MediaStore.Audio.Media.DATE_ADDED + " DESC";
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored, so the rows already shown stay.
		if (mAdapter != null && cursor != null) {
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			// swapCursor does not close the old cursor, which the loader owns. Passing null drops
			// the adapter's hold on it before the loader closes it.
			mAdapter.swapCursor(null);
		}
	}
}
