// Media scanner for the media store stand-in: fills it from a folder of audio files, as a device's media scanner does.
package com.zenvotix.invenio.mp3.player.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Walks a folder recursively and puts each audio file (by extension) into
 * {@code external/audio/media} through the ContentResolver: _data, and title, artist, album, year
 * and genre from the ID3v2 tag, else the ID3v1 tag (mp3agic); duration in ms from the mp3 frames,
 * or from the header of a wav, aiff or au file. The store fills the rest from the path (mime
 * type, size, date added, is_* flags). A file already in the store is refreshed under its id;
 * rows of files under the folder that are gone are removed. Hidden entries and folders with a
 * ".nomedia" file are skipped.
 * <p>
 * {@link ScannerConnectionShadow} makes the app's MediaScannerConnection.scanFile calls use this
 * scanner; {@link #mediaInfoProvider(Context)} gives ShadowMediaPlayer the stored durations.
 */
public final class MediaScanner {

	private static final String TAG = "MediaScanner";

	/** One scanned file: its row URI, path and length. */
	public static final class Scanned {
		public final Uri uri;
		public final String path;
		public final long durationMs;

		Scanned(Uri uri, String path, long durationMs) {
			this.uri = uri;
			this.path = path;
			this.durationMs = durationMs;
		}

		@Override
		public String toString() {
			return path + " (" + durationMs + " ms, " + uri + ")";
		}
	}

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("m4a", "audio/mp4");
		MIME_TYPES.put("aac", "audio/aac");
		MIME_TYPES.put("ogg", "audio/ogg");
		MIME_TYPES.put("oga", "audio/ogg");
		MIME_TYPES.put("opus", "audio/ogg");
		MIME_TYPES.put("flac", "audio/flac");
		MIME_TYPES.put("wav", "audio/x-wav");
		MIME_TYPES.put("aif", "audio/x-aiff");
		MIME_TYPES.put("aiff", "audio/x-aiff");
		MIME_TYPES.put("au", "audio/basic");
		MIME_TYPES.put("amr", "audio/amr");
		MIME_TYPES.put("awb", "audio/amr-wb");
		MIME_TYPES.put("mid", "audio/midi");
		MIME_TYPES.put("midi", "audio/midi");
		MIME_TYPES.put("wma", "audio/x-ms-wma");
		MIME_TYPES.put("mka", "audio/x-matroska");
	}

	private MediaScanner() {
	}

	/**
	 * Scans folder recursively into the store and returns the audio files found, sorted by path.
	 * A missing folder gives an empty list.
	 */
	public static List<Scanned> scan(Context context, File folder) {
		List<Scanned> list = new ArrayList<Scanned>();
		File root = canonical(folder);
		if (!root.isDirectory()) {
			Log.w(TAG, "no folder " + root);
			return list;
		}
		walk(context, root, list);
		removeMissing(context, root);
		Log.i(TAG, "scanned " + list.size() + " files in " + root);
		return list;
	}

	/** Puts one audio file into the store. */
	private static Scanned scanFile(Context context, File file) {
		File f = canonical(file);
		ContentValues values = readFile(f);
		Uri uri = context.getContentResolver().insert(MediaStoreStandIn.AUDIO_URI, values);
		return new Scanned(uri, f.getPath(), values.getAsLong(MediaStore.Audio.AudioColumns.DURATION));
	}

	/** The values the scanner reads from an audio file: _data, the tags found and duration (ms). */
	private static ContentValues readFile(File file) {
		String path = file.getPath();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, path);

		String title = null;
		String artist = null;
		String album = null;
		String year = null;
		String genre = null;
		long duration = 0;
		if ("mp3".equals(extension(path))) {
			try {
				Mp3File mp3 = new Mp3File(file);
				duration = mp3.getLengthInMilliseconds();
				if (mp3.hasId3v2Tag()) {
					ID3v2 tag = mp3.getId3v2Tag();
					title = tag.getTitle();
					artist = tag.getArtist();
					album = tag.getAlbum();
					year = tag.getYear();
					genre = tag.getGenreDescription();
				}
				if (mp3.hasId3v1Tag()) {
					ID3v1 tag = mp3.getId3v1Tag();
					title = orElse(title, tag.getTitle());
					artist = orElse(artist, tag.getArtist());
					album = orElse(album, tag.getAlbum());
					year = orElse(year, tag.getYear());
					genre = orElse(genre, tag.getGenreDescription());
				}
			} catch (Exception e) {
				Log.w(TAG, "cannot read " + path + ": " + e);
			}
		} else {
			// Only mp3 files get tags here, and only wav, aiff and au files get a duration; a
			// device's scanner reads the tags and length of the other formats too.
			duration = sampledDuration(file);
		}
		putText(v, MediaStore.MediaColumns.TITLE, title);
		putText(v, MediaStore.Audio.AudioColumns.ARTIST, artist);
		putText(v, MediaStore.Audio.AudioColumns.ALBUM, album);
		putText(v, MediaStore.Audio.AudioColumns.GENRE, genre);
		Integer y = leadingNumber(year);
		if (y != null && y > 0) {
			v.put(MediaStore.Audio.AudioColumns.YEAR, y);
		}
		v.put(MediaStore.Audio.AudioColumns.DURATION, duration);
		return v;
	}

	/** The audio mime type for a file name's extension, or null when it is not audio. */
	static String mimeType(String path) {
		return MIME_TYPES.get(extension(path));
	}

	/**
	 * A ShadowMediaPlayer media-info provider with the durations in the store: a data source
	 * that is a stored file's path (as the player sets it) gets its duration; any other gives
	 * null, so setDataSource fails as on a device.
	 */
	public static ShadowMediaPlayer.MediaInfoProvider mediaInfoProvider(final Context context) {
		return new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				Cursor c = context.getContentResolver().query(MediaStoreStandIn.AUDIO_URI,
						new String[] { MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.DURATION },
						null, null, null);
				try {
					while (c.moveToNext()) {
						if (DataSource.toDataSource(c.getString(0)).equals(dataSource)) {
							return new ShadowMediaPlayer.MediaInfo((int) c.getLong(1), 0);
						}
					}
				} finally {
					c.close();
				}
				Log.w(TAG, "no media info for " + dataSource);
				return null;
			}
		};
	}

	/**
	 * Use with {@code @Config(shadows = MediaScanner.ScannerConnectionShadow.class)}: the app's
	 * MediaScannerConnection.scanFile (always given folders) scans each folder into the store,
	 * then calls the listener with the path and a null URI, on the calling thread.
	 */
	@Implements(MediaScannerConnection.class)
	public static class ScannerConnectionShadow {

		/**
		 * On a device the listener may be null and is called later on another thread with the
		 * file's URI; here it is called at once, with no null check.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			for (String path : paths) {
				scan(context, new File(path));
				callback.onScanCompleted(path, null);
			}
		}
	}

	private static void walk(Context context, File dir, List<Scanned> out) {
		if (new File(dir, ".nomedia").exists()) {
			return;
		}
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (File f : entries) {
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				walk(context, f, out);
			} else if (mimeType(f.getName()) != null) {
				out.add(scanFile(context, f));
			}
		}
	}

	/** Drops the rows of files under root that no longer exist. */
	private static void removeMissing(Context context, File root) {
		ContentResolver cr = context.getContentResolver();
		String prefix = root.getPath() + File.separator;
		List<String> gone = new ArrayList<String>();
		Cursor c = cr.query(MediaStoreStandIn.FILES_URI, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		while (c.moveToNext()) {
			String path = c.getString(0);
			if (path.startsWith(prefix) && !new File(path).exists()) {
				gone.add(path);
			}
		}
		c.close();
		for (String path : gone) {
			cr.delete(MediaStoreStandIn.FILES_URI, MediaStore.MediaColumns.DATA + " = ?", new String[] { path });
		}
	}

	/** Length of a wav, aiff or au file from its header; 0 when unknown. */
	private static long sampledDuration(File file) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			float rate = format.getFormat().getFrameRate();
			if (format.getFrameLength() > 0 && rate > 0) {
				return (long) (format.getFrameLength() * 1000L / rate);
			}
		} catch (Exception e) {
			// not a sampled format Java knows
		}
		return 0;
	}

	private static File canonical(File f) {
		try {
			return f.getCanonicalFile();
		} catch (Exception e) {
			return f.getAbsoluteFile();
		}
	}

	private static String extension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String orElse(String first, String second) {
		return isBlank(first) ? second : first;
	}

	/** Puts s trimmed, unless it is blank (the store then fills its default). */
	private static void putText(ContentValues v, String key, String s) {
		if (!isBlank(s)) {
			v.put(key, s.trim());
		}
	}

	/** "2001-05-02" gives 2001, anything without leading digits null. */
	private static Integer leadingNumber(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		String t = s.trim();
		int i = 0;
		while (i < t.length() && Character.isDigit(t.charAt(i)) && i < 9) {
			i++;
		}
		return i == 0 ? null : Integer.valueOf(t.substring(0, i));
	}
}
