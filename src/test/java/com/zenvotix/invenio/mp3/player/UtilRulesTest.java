/*
 * Checks utility rules of the app under Robolectric with TestApp: time and size formatting,
 * zipping files flat under their names, unzipping that drops entries escaping the target folder,
 * the image in a menu adapter row, and cache trimming once the cache folder reaches its cap. The
 * zip tests read from and write to TestApp.sMusic, which holds Rock/one.mp3 and Jazz/three.mp3.
 */
package com.zenvotix.invenio.mp3.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvotix.invenio.mp3.player.adapter.MenuAdapter;
import com.zenvotix.invenio.mp3.player.mediastore.Launch;
import com.zenvotix.invenio.mp3.player.util.CacheManager;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UtilRulesTest {

	private final Context mCtx = RuntimeEnvironment.getApplication();

	@Test
	public void formatsTimesAndSizes() {
		assertEquals("2:05", MyUtils.secondsToString(125));
		// The string form accepts several inputs: "59" becomes "0:59", an already formatted "2:05"
		// passes through unchanged, an empty string gives "00:00", and "abc" is returned as it is.
		assertEquals("0:59|2:05|2:05|00:00|abc", MyUtils.secondsToString("59") + "|" + MyUtils.secondsToString("125")
				+ "|" + MyUtils.secondsToString("2:05") + "|" + MyUtils.secondsToString("") + "|"
				+ MyUtils.secondsToString("abc"));
		// Hours appear only when present: 3725 s is 1 h 2 min 5 s, giving "1:02:05", while 65 s
		// gives "01:05" with two-digit minutes.
		assertEquals("1:02:05|01:05", MyUtils.secondsToStringVideo(3725) + "|" + MyUtils.secondsToStringVideo(65));
		// Below 1024 the size stays in bytes; 1536 / 1024 = 1.5 gives "1.5 KB" and 1048576 = 1024
		// * 1024 gives "1.0 MB".
		assertEquals("1023 B|1.5 KB|1.0 MB", MyUtils.getFileSizeString(1023) + "|" + MyUtils.getFileSizeString(1536)
				+ "|" + MyUtils.getFileSizeString(1048576));
	}

	@Test
	public void zipKeepsEachFileUnderItsName() throws Exception {
		File one = new File(TestApp.sMusic, "Rock/one.mp3");
		File three = new File(TestApp.sMusic, "Jazz/three.mp3");
		File dest = new File(TestApp.sMusic, "a.zip");
		// The two files come from different folders, yet each entry is named by its file name
		// alone, so the zip holds exactly two entries.
		assertTrue(MyUtils.zip("a", new ArrayList<String>(Arrays.asList(one.getPath(), three.getPath())), dest.getPath()));
		ZipFile zip = new ZipFile(dest);
		assertEquals(2, zip.size());
		assertArrayEquals(FileUtils.readFileToByteArray(one), zip.getInputStream(zip.getEntry("one.mp3")).readAllBytes());
		assertArrayEquals(FileUtils.readFileToByteArray(three), zip.getInputStream(zip.getEntry("three.mp3")).readAllBytes());
		zip.close();
	}

	@Test
	public void unZipSkipsEntriesOutsideTheTargetFolder() throws Exception {
		File zip = new File(TestApp.sMusic, "slip.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Each entry's content is its own name, so reading a file back shows which entry produced
		// it; the two "../" names would resolve outside the target folder.
		for (String name : new String[] { "in/ok.txt", "../evil.txt", "../out2/x.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
		}
		out.close();
		File target = new File(TestApp.sMusic, "out");
		MyUtils.unZip(mCtx, target.getPath(), zip.getPath());
		// Lets work posted to the main looper run, so the completion toast exists before it is
		// checked.
		Launch.idleUntilSettled();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mCtx.getString(R.string.unzip_completed)));
		assertEquals("in/ok.txt", FileUtils.readFileToString(new File(target, "in/ok.txt"), "UTF-8"));
		assertFalse(new File(TestApp.sMusic, "evil.txt").exists());
		assertFalse(new File(TestApp.sMusic, "out2").exists());

		// An empty target path is expected to give the cannot_unzip_files toast instead.
		MyUtils.unZip(mCtx, "", zip.getPath());
		assertEquals(mCtx.getString(R.string.cannot_unzip_files), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuAdapterShowsEachImage() {
		MenuAdapter menu = new MenuAdapter(mCtx);
		menu.add(R.drawable.ic_launcher);
		View row = menu.getView(0, null, new FrameLayout(mCtx));
		ImageView image = (ImageView) row.findViewById(R.id.image);
		assertEquals(R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cacheTrimsOnlyPastItsCap() throws Exception {
		CacheManager cache = new CacheManager(mCtx);
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File small = new File(mCtx.getCacheDir(), "small");
		FileUtils.writeStringToFile(small, "x", "UTF-8");
		// The key "album/1" is stored as "album_1", and isExistOnCache finds it under either form.
		cache.cacheData(bitmap, "album/1");
		assertTrue(small.exists() && cache.isExistOnCache("album_1") && cache.isExistOnCache("album/1"));

		RandomAccessFile big = new RandomAccessFile(new File(mCtx.getCacheDir(), "big"), "rw");
		big.setLength(10242880L); // the cap
		big.close();
		// The cache folder is now at its cap, so this call trims it, removing "big" while still
		// storing the new entry.
		cache.cacheData(bitmap, "album/2");
		assertFalse(new File(mCtx.getCacheDir(), "big").exists());
		assertTrue(cache.isExistOnCache("album_2"));
	}
}
