/*
 * Checks that a fresh MainActivity opens on the music page, with MainMusic in the main container
 * and a grid that lists all three songs of the copied music folder.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.music.MainMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {

	@Test
	public void opensOnMusicListingTheSongs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the launch work settle before the fragment and grid are read.
		Launch.idleUntilSettled();
		assertEquals(MainMusic.class, activity.getFragmentManager().findFragmentById(R.id.main).getClass());
		AbsListView grid = (AbsListView) activity.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
	}
}
