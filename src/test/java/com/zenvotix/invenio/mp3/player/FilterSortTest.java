/*
 * Checks the filter row and the sort dialog on the Music and Folders pages of MainActivity. start
 * chooses the page by writing SELECTED_PAGE before setup, then every step polls the list in the
 * R.id.conteiner fragment until it reaches the expected row count, since loads and filtering
 * finish in the background. filter types into filterEdit and waits; sort taps an entry of the
 * dialog opened by sortButton, checks that the dialog closed and waits again. names reads the rows
 * back as song titles or folder names so an order can be compared as one string.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FilterSortTest {

	/** Starts on Music (page 0) or Folders (page 1) and waits for its n rows. */
	private static Activity start(int page, int n) {
		// The activity exists before setup, so the page preference is written before onCreate can
		// read it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		MyUtils.putPrefInt(c.get(), Constant.SELECTED_PAGE, page);
		Activity a = c.setup().get();
		await(a, n);
		return a;
	}

	private static AbsListView list(Activity a) {
		// Searching inside the container fragment's view finds its grid even though the sort
		// dialog also has a view with the R.id.grid id.
		return (AbsListView) a.getFragmentManager().findFragmentById(R.id.conteiner).getView().findViewById(R.id.grid);
	}

	/** Idles until the list shows n rows (loaders and filters run in the background). */
	private static void await(Activity a, int n) {
		// At most 50 idle passes; a null adapter means the fragment has not bound data yet. If the
		// count never matches, the assertion reports the last count seen.
		for (int i = 0; i < 50 && (list(a).getAdapter() == null || list(a).getCount() != n); i++) {
			Launch.idleUntilSettled();
		}
		assertEquals(n, list(a).getCount());
	}

	private static void filter(Activity a, String text, int n) {
		((TextView) a.findViewById(R.id.filterEdit)).setText(text);
		await(a, n);
	}

	/** The songs' titles or the folders' names, in list order. */
	private static String names(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < list(a).getCount(); k++) {
			// Song rows are cursors read by their title column; any other item is cast to
			// FolderModel, so this fits only the two pages tested here.
			Object o = list(a).getItemAtPosition(k);
			sb.append(o instanceof Cursor ? ((Cursor) o).getString(((Cursor) o).getColumnIndex("title"))
					: ((FolderModel) o).getName()).append(';');
		}
		return sb.toString();
	}

	/** Taps sortButton and returns the dialog's choice list. */
	private static ListView sortList(Activity a) {
		a.findViewById(R.id.sortButton).performClick();
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
	}

	private static void sort(Activity a, int position, int n) {
		ListView l = sortList(a);
		// A single click must close the dialog by itself; idling then lets the reordered load run
		// before the row count is awaited.
		l.performItemClick(null, position, position);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Launch.idleUntilSettled();
		await(a, n);
	}

	@Test
	public void filterRowNarrowsSongs() {
		Activity a = start(0, 3);
		a.findViewById(R.id.filterButton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.filterSec).getVisibility());
		// Filtering matches part of a title without regard to case: second finds only Second Song,
		// and clearing the text brings back all three.
		filter(a, "second", 1);
		assertEquals("Second Song;", names(a));
		filter(a, "no such song", 0);
		filter(a, "", 3);
	}

	@Test
	public void filterRowNarrowsFoldersIgnoringCase() {
		Activity a = start(1, 2);
		a.findViewById(R.id.filterButton).performClick();
		// jAZ in mixed case still matches Jazz, the only one of the two folders containing it.
		filter(a, "jAZ", 1);
		assertEquals("Jazz;", names(a));
		filter(a, "", 2);
	}

	@Test
	public void sortDialogReordersSongsAndKeepsChoice() {
		// A stale stored position beyond the 6 entries: newest first, nothing checked.
		MySettings.sortPositionMusic = 9;
		Activity a = start(0, 3);
		assertEquals(AbsListView.INVALID_POSITION, sortList(a).getCheckedItemPosition());
		// Dismissed without a choice so that the next sortList call opens a new dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Position 3 puts Third Song first and position 2 reverses that; the last choice is saved
		// under sort_position_music and is checked when the dialog reopens.
		sort(a, 3, 3);
		assertEquals("Third Song;Second Song;First Song;", names(a));
		sort(a, 2, 3);
		assertEquals("First Song;Second Song;Third Song;", names(a));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(a).getInt("sort_position_music", 0));
		assertEquals(2, sortList(a).getCheckedItemPosition());
	}

	@Test
	public void folderSortDialogReordersFolders() {
		Activity a = start(1, 2);
		// The default folder order is Jazz then Rock; position 1 reverses it and is saved under
		// sort_position_folder.
		assertEquals("Jazz;Rock;", names(a));
		sort(a, 1, 2);
		assertEquals("Rock;Jazz;", names(a));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("sort_position_folder", 0));
		assertEquals(1, sortList(a).getCheckedItemPosition());
	}
}
