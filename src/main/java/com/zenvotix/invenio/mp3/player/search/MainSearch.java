/*
 * Builds the search page around an AutoCompleteTextView backed by SearchCursorAdapter. As the user
 * types, the adapter's filter provider queries MediaStore music rows by title and offers the
 * titles as suggestions. Picking a suggestion or pressing the keyboard's search action sends the
 * text to search. search saves it as the last query and, when it is not empty, hides the keyboard
 * and switches to a SearchMedia page. SearchMedia keeps the query in its arguments and matches it
 * against title, artist or album. Each onCreateView restores the saved query and searches it
 * again.
 */
package com.zenvotix.invenio.mp3.player.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.SearchCursorAdapter;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.music.SongsMedia;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

/**
 * Search page: the box suggests songs by title; a chosen suggestion or the keyboard's search
 * action lists the songs whose title, artist or album contains the text.
 */
public class MainSearch extends MainBase {

	/**
	 * The click and editor-action listeners read their text from this box, and search hides the
	 * keyboard from it.
	 */
	private AutoCompleteTextView mSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mLayout is set before the base onCreateView is called, and mLogo is touched only after
		// that call returns.
		mLayout = R.layout.fragment_main_search;
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mLogo.setText(R.string.search);

		mSearch = (AutoCompleteTextView) rootView.findViewById(R.id.search);
		String[] uiBindFrom = { MediaStore.Audio.Media.TITLE };
		int[] uiBindTo = { R.id.title };
		// Starts with no cursor; every cursor comes from the filter provider below, and its TITLE
		// column is bound to the row's title view.
		SearchCursorAdapter adapter = new SearchCursorAdapter(getActivity(), null, uiBindFrom, uiBindTo);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// A null constraint becomes the pattern "%%", which matches every music title; for
				// "love" the argument is "%love%", so any title containing love matches.
				String text = constraint == null ? "" : constraint.toString();
				return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						"is_music != 0 AND title LIKE ?", new String[] { "%" + text + "%" }, "title ASC");
			}
		});
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// The title returned here is the text put into the box when a suggestion is
				// picked.
				return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			}
		});
		mSearch.setAdapter(adapter);
		mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the box rather than the clicked row, because the converter above has
				// already written the chosen title into it.
				search(mSearch.getText().toString());
			}
		});
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false leaves every other action to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(v.getText().toString());
					return true;
				}
				return false;
			}
		});

		String lastQuery = MyUtils.getPrefString(getActivity(), Constant.SEARCH_LAST_QUERY, "");
		// Passing false keeps the restored text from triggering filtering, so no suggestion list
		// pops up.
		mSearch.setText(lastQuery, false);
		// With the default empty query, search only writes the empty string back and changes no
		// page.
		search(lastQuery);
		return rootView;
	}

	private void search(String query) {
		// The query is saved before the emptiness check, so searching with an empty box also
		// clears the saved query.
		MyUtils.putPrefString(getActivity(), Constant.SEARCH_LAST_QUERY, query);
		if (!TextUtils.isEmpty(query)) {
			MyUtils.hideQwuerty(getActivity(), mSearch);
			changePage(SearchMedia.createInstance(query));
		}
	}

	/**
	 * Empty body, so calling showSort on this page does nothing.
	 */
	@Override
	protected void showSort() {
	}

	/**
	 * The songs found, listed, played and selected like any songs list.
	 */
	public static class SearchMedia extends SongsMedia {

		/**
		 * Passes the query through the fragment arguments so that getCursorLoader can read it when
		 * the list loads.
		 */
		public static SearchMedia createInstance(String query) {
			Bundle bundle = new Bundle();
			bundle.putString(Constant.EXTRA_QUERY, query);
			SearchMedia f = new SearchMedia();
			f.setArguments(bundle);
			return f;
		}

		@Override
		protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
			// The same pattern fills all three placeholders; for "rain" a song matches if its
			// title, artist or album contains rain.
			String like = "%" + getArguments().getString(Constant.EXTRA_QUERY) + "%";
			return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					"is_music != 0 AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)",
					new String[] { like, like, like }, getSortMusic());
		}
	}
}
