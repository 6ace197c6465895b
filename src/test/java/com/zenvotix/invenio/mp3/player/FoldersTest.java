/*
 * Covers the folders page: reaching it from the menu, its grid and list layouts, opening one
 * folder's songs, and the loader that groups media files by parent directory. The UI tests poll
 * the list in the R.id.conteiner fragment until it shows the expected rows, then read row texts
 * from views built by the adapter. The loader test empties the files table, inserts paths by hand
 * and calls loadInBackground directly for each of six sort positions, so grouping and order are
 * checked without any UI.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.base.NewWindowActivity;
import com.zenvotix.invenio.mp3.player.folders.FoldersLoader;
import com.zenvotix.invenio.mp3.player.folders.FoldersMusic;
import com.zenvotix.invenio.mp3.player.folders.MainFolders;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.mediastore.MediaStoreStandIn;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FoldersTest {

	private static AbsListView list(Activity a) {
		return (AbsListView) a.getFragmentManager().findFragmentById(R.id.conteiner).getView().findViewById(R.id.grid);
	}

	/** Idles until the list shows n rows (the folders load in the background). */
	private static AbsListView await(Activity a, int n) {
		// Up to 50 idle passes; the adapter stays null until the fragment binds its first result.
		for (int i = 0; i < 50 && (list(a).getAdapter() == null || list(a).getCount() != n); i++) {
			Launch.idleUntilSettled();
		}
		assertEquals(n, list(a).getCount());
		return list(a);
	}

	/** The texts a folder row shows: title, count (and path in the list layout). */
	private static String row(AbsListView l, int k, int id) {
		// getView without a convertView builds a new row bound to position k; id chooses which
		// text view is read.
		View v = l.getAdapter().getView(k, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensFoldersGridAndAFolderOpensItsSongs() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Launch.idleUntilSettled();
		a.findViewById(R.id.menuButton).performClick();
		a.findViewById(R.id.menuFolders).performClick();
		Launch.idleUntilSettled();
		// The menu replaces the fragment in R.id.main with MainFolders and saves page 1 in
		// SELECTED_PAGE.
		assertEquals(MainFolders.class, a.getFragmentManager().findFragmentById(R.id.main).getClass());
		assertEquals(1, MyUtils.getPrefInt(a, Constant.SELECTED_PAGE, 0));
		AbsListView l = await(a, 2);
		// The default folders layout is a grid; setting layout 0, as the next test does, gives a
		// ListView instead.
		assertTrue(l instanceof GridView);
		assertEquals("Rock", row(l, 1, R.id.title));
		assertEquals("2", row(l, 1, R.id.number));
		// Tapping Rock records an intent with page FOLDER_MUSIC and a Track named after the
		// folder; the intent is replayed below to build NewWindowActivity.
		l.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Constant.Pages.FOLDER_MUSIC, i.getSerializableExtra(Constant.EXTRA_PAGE));
		assertEquals("Rock", ((Track) i.getParcelableExtra(Constant.EXTRA_TRACK)).getName());
		Activity w = Robolectric.buildActivity(NewWindowActivity.class, i).setup().get();
		Launch.idleUntilSettled();
		assertEquals(FoldersMusic.class, w.getFragmentManager().findFragmentById(R.id.conteiner).getClass());
		// The folder window is expected to list Rock's 2 songs, the same count its grid row
		// showed, and to show the folder name as its logo.
		await(w, 2);
		assertEquals("Rock", ((TextView) w.findViewById(R.id.logo)).getText().toString());
	}

	@Test
	public void listLayoutShowsCountsAndPaths() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		// Page and layout are both stored before setup so the first load already uses the list
		// layout.
		MyUtils.putPrefInt(c.get(), Constant.SELECTED_PAGE, 1);
		MySettings.instance.setCurrentLayoutFolders(c.get(), 0);
		AbsListView l = await(c.setup().get(), 2);
		assertTrue(l instanceof ListView);
		assertEquals("Jazz", row(l, 0, R.id.title));
		assertEquals("1", row(l, 0, R.id.number));
		// The description holds the folder's path, built from the music directory's canonical path
		// plus /Jazz.
		assertEquals(TestApp.sMusic.getCanonicalPath() + "/Jazz", row(l, 0, R.id.desc));
	}

	@Test
	public void loaderGroupsByFolderAndSortsSixWays() {
		ContentResolver cr = MyApp.getInstance().getContentResolver();
		// Deleting every row first means only the paths inserted below are loaded.
		cr.delete(MediaStoreStandIn.FILES_URI, null, null);
		// A path without a separator is skipped; the other rows still load.
		String[] paths = { "/m/Pop/1.mp3", "/m/Ambient/1.mp3", "/m/Ambient/2.mp3", "/m/Rock/1.mp3", "/m/Rock/2.mp3",
				"/m/Rock/3.mp3", "bad.mp3" };
		for (String p : paths) {
			ContentValues cv = new ContentValues();
			cv.put(MediaStore.MediaColumns.DATA, p);
			// Only DATA is set, so the grouping checked below comes from the paths alone.
			cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
		}
		// One expected order of the same three folders for each sort position 0 to 5; position 0
		// is name ascending and 1 name descending.
		String[] orders = { "Ambient Pop Rock", "Rock Pop Ambient", "Pop Rock Ambient", "Ambient Rock Pop",
				"Pop Ambient Rock", "Rock Ambient Pop" };
		ArrayList<FolderModel> folders = null;
		for (int s = 0; s < 6; s++) {
			// The loader built on the next line is expected to read this static setting, so each
			// pass uses a new loader.
			MySettings.sortPositionFolder = s;
			// Calling loadInBackground directly runs the load on the test thread and returns its
			// list without a loader manager.
			folders = ((AsyncTaskLoader<ArrayList<FolderModel>>) FoldersLoader.init(
					MyApp.getInstance(), MediaType.MUSIC)).loadInBackground();
			String names = "";
			for (FolderModel f : folders) {
				names += (names.isEmpty() ? "" : " ") + f.getName();
			}
			assertEquals(orders[s], names);
		}
		// After the loop the list is in position 5 order, Rock Ambient Pop, so index 0 is Rock;
		// its data is the directory path and its ids hold the three Rock songs, comma separated.
		FolderModel rock = folders.get(0);
		assertEquals("/m/Rock", rock.getData());
		assertEquals(3, rock.getIds().split(",").length);
		assertEquals(MediaType.MUSIC, rock.getType());
	}
}
