/*
 * Lists music tracks outside the RECORDER album and plays or selects them on tap; the podcast,
 * recorder and ringtone lists extend it and replace only getNames and getCursorLoader. initList
 * builds a MusicCursorAdapter from the favourite flag and playlist name fields, starts the loader,
 * and wires the taps. A normal tap either toggles the row in selection mode or builds the track
 * list and passes it to runPlayer. A long press hands the row to the adapter's long-click
 * selection.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.MusicCursorAdapter;
import com.zenvotix.invenio.mp3.player.model.Track;

import java.util.ArrayList;

public class SongsMedia extends BaseMusic{
    /**
     * This album name separates recordings from music: the song queries exclude it and
     * RecorderMedia requires it.
     */
    public static final String RECORDER = "Recorder";
    /**
     * One loader id per list class, so lists that share the activity's LoaderManager keep their
     * own queries.
     */
    protected final int LOADER_ID = getClass().getName().hashCode();
    /**
     * The adapter reads this and mIsFavorite only when it is built, so both must be set before
     * initList runs.
     */
    protected String mPlaylistName = "";
    protected boolean mIsFavorite;
    
    @Override
    protected void initList() {
        String[] uiBindFrom = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        int[] uiBindTo = { R.id.title, R.id.desc };
        mAdapter = new MusicCursorAdapter(getActivity(), 
        		uiBindFrom, uiBindTo, mIsFavorite, mPlaylistName);
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String partialItemName = null;
                if(constraint != null){
                   partialItemName = constraint.toString();
                }
                return getNames(partialItemName);
            }
        });
        grid.setAdapter(mAdapter);
        grid.setTextFilterEnabled(true);        
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);	
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// In selection mode a tap toggles the row instead of starting playback.
    			if(mAdapter.isSelectedMode()){
    				mAdapter.setSelectedRowOnClick(view);
    			}else{
	    			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
	    			// The tapped position goes both to getTracks and to runPlayer, so playback
	    			// starts at the row that was tapped.
	    			ArrayList<Track> tracks = getTracks(position, cursor);
					runPlayer(tracks, position);
    			}
    		}
    	});
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) {
    			mAdapter.setSelectedRowOnLongClick(view);
    			// Returning false reports the long press as not consumed.
    			return false;
    		}
		});
	}
	
    Cursor getNames(final String partialName) {
        // The query needs the music flag and excludes the RECORDER album. Typing "love" gives the
        // arguments "%love%" and "Recorder".
        final String select = "is_music != 0 AND title LIKE ? AND album != ?";
        final String[] projection = null;
        final String[] selArg = { "%" + partialName + "%", RECORDER};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.query(uri, projection, select, selArg, getSortMusic());
    }
    
    @Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// These are the same conditions as getNames without the title match, so the full list and
		// the filtered list differ only by the typed text.
		final String select = "is_music != 0 AND album != ?";
		String[] selArg = { RECORDER };
		return 
				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				select, selArg, getSortMusic());
	}
	/**
	 * The empty body gives the song list no sub menu action, and subclasses inherit that unless
	 * they override it.
	 */
	public void showSubMenu(){}
}
