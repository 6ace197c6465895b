/*
 * Drives MainActivity's search screen, which openSearch reaches through the menu. A query
 * submitted with the search IME action fills the grid under R.id.conteiner, and the field's own
 * adapter offers suggestions as the text changes. Results are read as cursor rows through titles,
 * and every step that starts work is followed by Launch.idleUntilSettled before anything is
 * checked.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.search.MainSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SearchTest {

	/**
	 * Reads the title column of every cursor row in the adapter and returns the titles sorted, so
	 * the checks do not depend on result order.
	 */
	private static String titles(ListAdapter a) {
		TreeSet<String> set = new TreeSet<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Cursor c = (Cursor) a.getItem(i);
			set.add(c.getString(c.getColumnIndex("title")));
		}
		return set.toString();
	}

	private static AutoCompleteTextView openSearch(Activity a) {
		a.findViewById(R.id.menuButton).performClick();
		a.findViewById(R.id.menuSearch).performClick();
		Launch.idleUntilSettled();
		// Fails early if the menu did not put MainSearch in the main container.
		assertEquals(MainSearch.class, a.getFragmentManager().findFragmentById(R.id.main).getClass());
		return (AutoCompleteTextView) a.findViewById(R.id.search);
	}

	@Test
	public void artistSearchListsPlaysAndIsKeptForReopen() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		AutoCompleteTextView search = openSearch(a);
		search.setText("band");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Launch.idleUntilSettled();
		AbsListView grid = (AbsListView) a.findViewById(R.id.conteiner).findViewById(R.id.grid);
		assertEquals("[First Song, Second Song]", titles(grid.getAdapter()));

		// Clears services started earlier, so getNextStartedService returns the one the item click
		// starts.
		shadowOf(MyApp.getInstance()).clearStartedServices();
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The expected title comes from the clicked row itself, because this test does not fix the
		// grid's order.
		Cursor c = (Cursor) grid.getAdapter().getItem(1);
		assertEquals(Constant.ACTION_PLAY, shadowOf(MyApp.getInstance()).getNextStartedService().getAction());
		assertEquals(c.getString(c.getColumnIndex("title")), MyApp.getInstance().getPlayerEngine().getPlaylist().getSelectedTrack().getName());

		// A second MainActivity must show the last query and its two results again without any
		// typing.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		assertEquals("band", ((AutoCompleteTextView) a.findViewById(R.id.search)).getText().toString());
		grid = (AbsListView) a.findViewById(R.id.conteiner).findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void suggestionsMatchTitlesAndEmptyQueryListsNothing() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		AutoCompleteTextView search = openSearch(a);
		// Submitting an empty query adds no result view to the container.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Launch.idleUntilSettled();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.conteiner)).getChildCount());

		search.setText("band");
		Launch.idleUntilSettled();
		// Suggestions match titles only: band appears in no title, while sec matches Second Song.
		assertEquals(0, search.getAdapter().getCount());
		search.setText("sec");
		Launch.idleUntilSettled();
		assertEquals("[Second Song]", titles(search.getAdapter()));
		search.showDropDown(); // no window focus here, so it does not open by itself
		// Tap the first row of the drop-down (its list is not laid out under Robolectric).
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		((ListPopupWindow) popup.get(search)).performItemClick(0);
		Launch.idleUntilSettled();
		// Choosing a suggestion puts its title in the field and runs that search, so the grid
		// lists only that song.
		assertEquals("Second Song", search.getText().toString());
		AbsListView grid = (AbsListView) a.findViewById(R.id.conteiner).findViewById(R.id.grid);
		assertEquals("[Second Song]", titles(grid.getAdapter()));
	}
}
