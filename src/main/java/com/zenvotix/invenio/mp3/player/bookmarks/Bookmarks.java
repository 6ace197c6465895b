/*
 * Lists bookmark rows from the app's content provider whose type is album, artist, genre or music
 * folder, and opens the matching page when a row is tapped. A loader supplies the full list
 * through getCursorLoader and onLoadFinished. Text filtering runs getNames through the adapter's
 * FilterQueryProvider, querying the same provider with a name match. Both paths sort by type and
 * feed one BookmarksCursorAdapter, which initList must create before either path can change the
 * list.
 */
package com.zenvotix.invenio.mp3.player.bookmarks;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.BookmarksCursorAdapter;
import com.zenvotix.invenio.mp3.player.base.DBFragment;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

public class Bookmarks extends DBFragment {
	
	/**
	 * Loader id is the hash of a fixed string and is static. It is registered with the activity's
	 * LoaderManager, so every Bookmarks instance uses the same id.
	 */
	protected static int LOADER_ID = "Bookmarks".hashCode();
  	
  @Override
  public void onLoadFinished(Loader<Cursor> lastLoader, Cursor data) {
  		// Until initList has created the adapter, a finished load is dropped.
  		if (mAdapter != null) {
  			// A null cursor leaves the adapter holding its previous data. The replaced cursor, a
  			// filter's own one included, is closed.
  			if(data == null) return;
  			mAdapter.changeCursor(data);
  			Log.i("onLoadFinished", data.getCount()+"");
		}
  }
  

  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // grid must be assigned before initList, which attaches the adapter and click listener to
	    // it.
	    View rootView = inflater.inflate((R.layout.fragment_list), container, false);
	    grid = (AbsListView) rootView.findViewById(R.id.grid);
	    initList();
	    return rootView;
  }


  private BookmarksCursorAdapter mAdapter;
	

	@Override
	public  void filter(String keyword) {
		if (mAdapter != null) {
			Log.i("filter", keyword+"");
			mAdapter.getFilter().filter(keyword);
		}
	}
	
	/**
	 * Wraps the keyword in wildcards: "rock" becomes "%rock%", and an empty keyword gives "%%",
	 * which matches every non-null name. Only the four page types are kept, ordered by type.
	 */
	Cursor getNames(String filterName) {
		String selection = "name LIKE ? AND (type = ? OR type = ? OR type = ? OR type = ?)";
		String[] selectionArgs = new String[] { "%"+filterName+"%", Constant.Pages.MEDIA_ALBUM.name(), Constant.Pages.MEDIA_ARTIST.name(), Constant.Pages.MEDIA_GENRE.name() , Constant.Pages.FOLDER_MUSIC.name()};
		return getActivity().getContentResolver().query(MyProvider.BOOKMARK_URI, null, selection, selectionArgs, "type");
	}

	protected void initList() {
		String[] uiBindFrom = {  "name" };
        int[] uiBindTo = { R.id.title };
        
        // The adapter starts with no cursor; the loader started below supplies the first one.
        mAdapter = new BookmarksCursorAdapter(getActivity(), R.layout.row_bookmarks, null, uiBindFrom, uiBindTo);
        
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				String filterName = "";
				if (constraint != null) {
					filterName = constraint.toString();
				}
				return getNames(filterName);
			}
		});
		grid.setAdapter(mAdapter);
		grid.setTextFilterEnabled(true);
		// restartLoader drops any earlier loader with this id, so every creation of the view runs
		// a fresh query.
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The item at the position is the adapter's cursor moved to that row. Its id
				// column is read as a string and used both as the page id and as the artist or
				// album id.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				String ids = "" + cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				
				// The type column picks the page, and an empty or unmatched type does nothing.
				// Artist and album rows also fill the artist or album fields, while genre and
				// folder rows set only id and name.
				if(!TextUtils.isEmpty(type)) {
					if(Constant.Pages.MEDIA_ARTIST.name().equals(type)) {
						Track track = new Track();
						track.setArtistId(ids);
						track.setId(ids);
						track.setArtistName(name);
						track.setName(name);
						startPage(Constant.Pages.MEDIA_ARTIST, track);
					} else if(Constant.Pages.MEDIA_ALBUM.name().equals(type)) {
						Track track = new Track();
						track.setAlbumId(ids);
						track.setId(ids);
						track.setAlbumName(name);
						track.setName(name);
						startPage(Constant.Pages.MEDIA_ALBUM, track);
					} else if(Constant.Pages.MEDIA_GENRE.name().equals(type)) {
						Track track = new Track();
						track.setId(ids);
						track.setName(name);
						startPage(Constant.Pages.MEDIA_GENRE, track);
						
					} else if(Constant.Pages.FOLDER_MUSIC.name().equals(type)) {
						Track track = new Track();
						track.setId(ids);
						track.setName(name);
						startPage(Constant.Pages.FOLDER_MUSIC, track);
						
					}
				}
			}
		});
	}

	
    @Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
    	// Same type filter as getNames but with no name condition, so the loader returns every
    	// bookmark of the four types.
    	String selection = " type = ? OR type = ? OR type = ? OR type = ?"; 
	    String[] selectionArgs = new String[] {Constant.Pages.MEDIA_ALBUM.name(), Constant.Pages.MEDIA_ARTIST.name(), Constant.Pages.MEDIA_GENRE.name(), Constant.Pages.FOLDER_MUSIC.name()};
	    return new CursorLoader(getActivity(), MyProvider.BOOKMARK_URI, null, selection, selectionArgs, "type");
	}

}
