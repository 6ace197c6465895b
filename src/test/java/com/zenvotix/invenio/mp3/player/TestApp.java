package com.zenvotix.invenio.mp3.player;

import com.zenvotix.invenio.mp3.player.mediastore.Launch;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.file.Files;

/**
 * The start class's application on a fresh copy of the project's music folder for each test, so
 * tests that move, rename or delete files leave the folder as it was.
 */
public class TestApp extends Launch.App {

	/**
	 * Set in onCreate, so it can be read only after the application has been created.
	 */
	public static File sMusic;

	@Override
	public void onCreate() {
		try {
			sMusic = Files.createTempDirectory("music").toFile();
			FileUtils.copyDirectory(new File(Launch.DEFAULT_MUSIC), sMusic);
		} catch (Exception e) {
			// A failed copy stops the test instead of letting it run on the shared project folder.
			throw new RuntimeException(e);
		}
		// Points the app at the copy. It is set before super.onCreate runs.
		System.setProperty(Launch.MUSIC_PROPERTY, sMusic.getPath());
		super.onCreate();
	}
}
