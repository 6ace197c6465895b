/*
 * Tests the settings screen. One test sets preferences and checks that the MainActivity the
 * settings screen starts on its way out applies them. The other drives the recorder menu item
 * through a missing recorder, an empty result and a recording that gets renamed. tap sends clicks
 * into the list held in mPrefs, and row reads values straight from the MediaStore audio table.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.base.SettingsActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SettingsTest {

	/**
	 * Preference list of the settings fragment; it must be set before tap is called.
	 */
	private ListView mPrefs;

	/** Taps the preference row at pos; a list preference then gets its entry choice tapped. */
	private void tap(int pos, int choice) {
		mPrefs.performItemClick(mPrefs.getAdapter().getView(pos, null, mPrefs), pos, pos);
		Launch.idleUntilSettled();
		// A negative choice means the row opens no dialog to answer, as with rows 0 and 1 below.
		if (choice >= 0) {
			ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
			l.performItemClick(l.getAdapter().getView(choice, null, l), choice, choice);
			Launch.idleUntilSettled();
		}
	}

	@Test
	public void modesAndLayoutsApplyToANewMainActivityAfterRestart() {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		c.recreate(); // as on a rotation: the framework restores the settings fragment
		Launch.idleUntilSettled();
		PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		// Looked up after recreate, so the taps reach the fragment that is now showing.
		mPrefs = (ListView) f.getView().findViewById(android.R.id.list);
		tap(0, -1);
		tap(1, -1);
		// Rows 2 and 3 are list preferences answered with entries 2 and 3; the grids later show 3
		// and 4 columns.
		tap(2, 2);
		tap(3, 3);
		assertTrue(MySettings.isSleepMode && MySettings.isPortraitMode);
		c.pause().stop().destroy();
		// Destroying the settings screen starts MainActivity, and that intent builds the next
		// activity.
		Intent restart = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(new ComponentName(c.get(), MainActivity.class), restart.getComponent());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		Launch.idleUntilSettled();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals(3, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
		main.findViewById(R.id.menuButton).performClick();
		main.findViewById(R.id.menuFolders).performClick();
		Launch.idleUntilSettled();
		// The folders page shows 4 columns while the music page shows 3, so the two list choices
		// set different pages.
		assertEquals(4, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
	}

	/**
	 * Reads one column, which may be an SQL expression, from the first matching external audio
	 * row; where must match at least one row.
	 */
	private static String row(Activity a, String where, String column) {
		Cursor q = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { column }, where, null, null);
		q.moveToFirst();
		String s = q.getString(0);
		q.close();
		return s;
	}

	@Test
	public void recordingIsNamedOrErrorWithoutRecorder() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.recorder);
		// Nothing resolves the record-sound action yet, so the menu item only shows an Error
		// toast.
		assertEquals("Error", ShadowToast.getTextOfLatestToast());

		Intent rec = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		// Any resolver for the action lets the item start the recorder for a result.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(rec, new ResolveInfo());
		shadowOf(a).clickMenuItem(R.id.recorder);
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, sent.getAction());
		// a recorder that answers RESULT_OK without an intent gives nothing to name
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Answers with First Song's MediaStore URI as the new recording, so the name dialog starts
		// with that title.
		Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row(a, "title = 'First Song'", "_id"));
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(uri));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) d.findViewById(R.id.name);
		assertEquals("First Song", name.getText().toString());
		name.setText("Memo");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idleUntilSettled();
		// Saving renames the row to Memo and sets its artist and album to My and Recorder.
		assertEquals("Memo|My|Recorder", row(a, "_id = " + uri.getLastPathSegment(), "title || '|' || artist || '|' || album"));
	}
}
