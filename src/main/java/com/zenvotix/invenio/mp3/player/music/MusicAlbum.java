/*
 * Lists one row per album from external audio media, showing the album and artist names, and opens
 * an album page when a row is tapped. An activity-level loader fills the adapter through
 * getCursorLoader and onLoadFinished. Typed text filters the list by running getNames through the
 * adapter's filter query provider. initList needs grid, which onCreateView finds first, because it
 * attaches the adapter to grid and starts the loader.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.MusicAlbumCursorAdapter;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

public class MusicAlbum extends BaseMusic{
    /**
     * The loader key is hashed from a fixed string, so it differs from the keys of other lists
     * that use the activity's LoaderManager.
     */
    protected static int LOADER_ID = "MusicAlbum".hashCode();
	private MusicAlbumCursorAdapter mAdapter;

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor, or an adapter not built yet, leaves the current rows in place.
		if(mAdapter != null && cursor != null){
			mAdapter.swapCursor(cursor);
			Log.i("onLoadFinished", String.valueOf(cursor.getCount()));
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layout = R.layout.fragment_list;
		View rootView = inflater.inflate(layout, container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}
	
    @Override
	public void filter(String string) {
		if(mAdapter != null){
			Log.i("filter", String.valueOf(string));
			mAdapter.getFilter().filter( string );
		}
	}
    
    /**
     * Matches the typed text anywhere in the album name: "ro" becomes the argument "%ro%". A null
     * name is concatenated as text, giving "%null%".
     */
    Cursor getNames(final String partialName) {
        // The closing/opening parentheses let the selection carry a GROUP BY clause
        final String select = "album LIKE ? ) GROUP BY (album";
        // Filtered results are sorted by artist in descending order, while the loader passes no
        // sort and gets the provider's default order.
        final String sort = "artist DESC";
        final String[] projection = null;
        final String[] selArg = { "%" + partialName + "%"};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.query(uri, projection, select, selArg, sort);
    }
    
    @Override
    protected void initList() {       
        // Columns pair with view ids by index: album goes to R.id.title and artist to R.id.desc.
        String[] uiBindFrom = { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        int[] uiBindTo = { R.id.title, R.id.desc };
        // The adapter starts with no cursor, and rows appear only once the loader delivers one.
        mAdapter = new MusicAlbumCursorAdapter(getActivity(), 
        		R.layout.row_music_album_artist, null, uiBindFrom, uiBindTo);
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
        // restartLoader discards any earlier result under this id, so each newly built view runs a
        // fresh query.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);	
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
    			// The album id serves as both the album id and the track id, and the album name as
    			// both names, so the album page gets one Track that describes the album.
    			String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
    			String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
    			Track track = new Track();
    			track.setAlbumId(albumId);
    			track.setId(albumId);
    			track.setAlbumName(albumName);
    			track.setName(albumName);
    			startPage(Constant.Pages.MEDIA_ALBUM, track);
    		}
    	});
	}
    
	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// The same parenthesis trick as in getNames keeps only music rows, one per album, in the
		// provider's default order.
		final String select = "is_music != 0) GROUP BY (album";
		return 
				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				select, null, null);
	}
}
