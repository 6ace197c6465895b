/*
 * Lists one row per artist from external audio media and opens an artist page on tap, binding only
 * the artist name. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * redraws the adapter when the ACTION_UPDATE_MAIN_GENRES action arrives. The loader fills the list
 * through getCursorLoader and onLoadFinished, and typed text narrows it through getNames. initList
 * relies on grid, which onCreateView finds before calling it.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenvotix.invenio.mp3.player.adapter.MusicArtistCursorAdapter;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

public class MusicArtist extends BaseMusic{
    protected static int LOADER_ID = "MusicArtist".hashCode();
	private MusicArtistCursorAdapter mAdapter;

    /**
     * Receiving this action only redraws the rows already loaded; it runs no new query.
     */
    private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
    		Constant.ACTION_UPDATE_MAIN_GENRES);

	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checking the activity and the adapter means a broadcast that arrives before
			// initList, or after the fragment is detached, does nothing.
			Activity ctx = getActivity();
			if(ctx != null && mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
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
    public void onDestroy() {
    	// This pairs with the registration in onCreate; without it, the receiver would stay
    	// registered on the activity after this fragment is gone.
    	getActivity().unregisterReceiver(mOnResponceRequestUpdate);
    	super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The fragment is not retained across configuration changes, so each new instance
    	// registers its own receiver in the next line.
    	setRetainInstance(false);
		getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
    }
    
    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(mAdapter != null && cursor != null){
			mAdapter.swapCursor(cursor);
			Log.i("onLoadFinished", String.valueOf(cursor.getCount()));
		}
	}
    
    @Override
	public void filter(String string) {
		if(mAdapter != null){
			Log.i("filter", String.valueOf(string));
			mAdapter.getFilter().filter( string );
		}
	}
    
    Cursor getNames(final String partialName) {
        // The closing/opening parentheses let the selection carry a GROUP BY clause
        final String select = "artist LIKE ? ) GROUP BY (artist";  
        // With no sort order, filtered artists come back in the provider's default order.
        final String sort = null;
        final String[] projection = null;
        // The typed text is matched anywhere in the artist name: "be" becomes "%be%".
        final String[] selArg = { "%" + partialName + "%"};
        final Activity ctx = getActivity();
        final ContentResolver contentResolver = ctx.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return 
        		contentResolver.query(uri, projection, select, selArg, sort);
    }
    
    @Override
    protected void initList() {       

        // Only the artist name is bound, to R.id.title.
        String[] uiBindFrom = { MediaStore.Audio.Media.ARTIST };
        int[] uiBindTo = { R.id.title };
        mAdapter = new MusicArtistCursorAdapter(getActivity(), 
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
        // LOADER_ID is this class's own static field, hashed from a different string than
        // MusicAlbum's, so the two lists keep separate loaders.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);	
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
    			// The artist id serves as both the artist id and the track id, and the artist name
    			// as both names, so the artist page gets one Track that stands for the artist.
    			String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
    			String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
    			Track track = new Track();
    			track.setArtistId(artistId);
    			track.setArtistName(artistName);
    			track.setName(artistName);
    			track.setId(artistId);
    			startPage(Constant.Pages.MEDIA_ARTIST, track);
    		}
    	});
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Keeps only music rows, one per artist, using the same parenthesis trick as getNames.
		final String select = "is_music != 0) GROUP BY (artist";
		return 
				new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				select, null, null);
	}
}
