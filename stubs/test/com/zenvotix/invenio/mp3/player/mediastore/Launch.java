// Start class: runs the app under Robolectric on the audio files of a folder, prints the screen's texts and saves target/screen.png.
package com.zenvotix.invenio.mp3.player.mediastore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code mvn test -Dtest=Launch -Dmusic=<folder>} (default folder: "music" in the project
 * folder). The application registers the media store stand-in and scans the folder into it
 * before MyApp starts; the test opens MainActivity on a 1080x1920 screen, lets the loaders
 * finish, prints every visible text and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launch.App.class, qualifiers = "w360dp-h640dp-xxhdpi",
		shadows = MediaScanner.ScannerConnectionShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static final String MUSIC_PROPERTY = "music";
	public static final String DEFAULT_MUSIC = "music";

	private static final int WIDTH = 1080;
	private static final int HEIGHT = 1920;

	/** MyApp on top of the media store stand-in, filled from the music folder. */
	public static class App extends MyApp {

		static List<MediaScanner.Scanned> sScanned = new ArrayList<MediaScanner.Scanned>();

		@Override
		public void onCreate() {
			MediaStoreStandIn.register(this);
			sScanned = MediaScanner.scan(this, musicFolder());
			super.onCreate();
		}
	}

	public static File musicFolder() {
		return new File(System.getProperty(MUSIC_PROPERTY, DEFAULT_MUSIC)).getAbsoluteFile();
	}

	@Test
	public void start() throws Exception {
		File folder = musicFolder();
		System.out.println("Music folder: " + folder + (folder.isDirectory() ? "" : " (not found)") + ", "
				+ App.sScanned.size() + " audio files");
		for (MediaScanner.Scanned s : App.sScanned) {
			System.out.println("  " + s);
		}
		ShadowMediaPlayer.setMediaInfoProvider(MediaScanner.mediaInfoProvider(MyApp.getInstance()));

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntilSettled();
		layout(activity);
		idleUntilSettled();
		layout(activity);

		System.out.println("--- screen ---");
		printTexts(activity.getWindow().getDecorView());
		System.out.println("--- end of screen ---");

		File png = new File("target/screen.png");
		saveScreenshot(activity, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Runs the main looper until it has stayed idle for a few rounds, giving loaders' background
	 * threads time to post their results.
	 */
	public static void idleUntilSettled() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		for (int round = 0; round < 200 && quiet < 5; round++) {
			boolean busy = !main.isIdle();
			main.idle();
			ShadowLooper.idleMainLooper();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, WIDTH, HEIGHT);
	}

	/** Prints the text of every visible TextView (list rows included), depth first. */
	public static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			Rect r = new Rect();
			if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(r)) {
				System.out.println(text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	public static void saveScreenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		layout(activity);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
