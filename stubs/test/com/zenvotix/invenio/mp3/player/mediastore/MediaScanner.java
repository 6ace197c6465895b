// Media scanner for the media store stand-in: fills it from a folder of audio files, as a device's media scanner does.
package com.zenvotix.invenio.mp3.player.mediastore;

import android.content.ContentResolver;
import android.content.ContentUris;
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
 * {@code external/audio/media} through the ContentResolver: title, artist, album, year, track
 * and genre from the ID3v2 tag, else the ID3v1 tag (mp3agic); duration in ms; mime type from the
 * extension; size and dates from the file; is_ringtone, is_alarm, is_notification or is_podcast
 * from the folder names in the path (Ringtones, Alarms, Notifications, Podcasts), else is_music.
 * A file already in the store is refreshed under its id; rows of files under the folder that are
 * gone are removed. Hidden entries and folders with a ".nomedia" file are skipped.
 * <p>
 * {@link ScannerConnectionShadow} makes the app's MediaScannerConnection.scanFile calls use this
 * scanner; {@link #mediaInfoProvider(Context)} gives ShadowMediaPlayer the stored durations.
 */
public final class MediaScanner {

	private static final String TAG = "MediaScanner";

	/** One scanned file: its row id and URI, path and length. */
	public static final class Scanned {
		public final long id;
		public final Uri uri;
		public final String path;
		public final long durationMs;

		Scanned(long id, Uri uri, String path, long durationMs) {
			this.id = id;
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

	/**
	 * Scans one file into the store; returns null (and stores nothing) for a file that is not
	 * audio or does not exist, and then drops any row it had.
	 */
	public static Scanned scanFile(Context context, File file) {
		File f = canonical(file);
		String path = f.getPath();
		ContentResolver cr = context.getContentResolver();
		if (!f.isFile() || mimeType(path) == null) {
			cr.delete(MediaStoreStandIn.FILES_URI, MediaStore.MediaColumns.DATA + " = ?", new String[] { path });
			return null;
		}
		ContentValues values = readFile(f);
		Uri uri = cr.insert(MediaStoreStandIn.AUDIO_URI, values);
		if (uri == null) {
			return null;
		}
		Long duration = values.getAsLong(MediaStore.Audio.AudioColumns.DURATION);
		return new Scanned(ContentUris.parseId(uri), uri, path, duration == null ? 0 : duration);
	}

	/**
	 * The values a device's scanner stores for an audio file: _data, _display_name, title,
	 * artist, album, year, track, genre, duration (ms), mime_type, _size, date_added,
	 * date_modified (s) and the is_* flags.
	 */
	public static ContentValues readFile(File file) {
		String path = file.getPath();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, path);
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		v.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(path));
		v.put(MediaStore.MediaColumns.SIZE, file.length());
		v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

		String title = null;
		String artist = null;
		String album = null;
		String year = null;
		String track = null;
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
					track = tag.getTrack();
					genre = tag.getGenreDescription();
				}
				if (mp3.hasId3v1Tag()) {
					ID3v1 tag = mp3.getId3v1Tag();
					title = orElse(title, tag.getTitle());
					artist = orElse(artist, tag.getArtist());
					album = orElse(album, tag.getAlbum());
					year = orElse(year, tag.getYear());
					track = orElse(track, tag.getTrack());
					genre = orElse(genre, tag.getGenreDescription());
				}
			} catch (Exception e) {
				Log.w(TAG, "cannot read " + path + ": " + e);
			}
		} else {
			duration = sampledDuration(file);
		}
		v.put(MediaStore.MediaColumns.TITLE, isBlank(title) ? (dot > 0 ? name.substring(0, dot) : name) : title.trim());
		v.put(MediaStore.Audio.AudioColumns.ARTIST, isBlank(artist) ? MediaStore.UNKNOWN_STRING : artist.trim());
		v.put(MediaStore.Audio.AudioColumns.ALBUM, isBlank(album) ? MediaStore.UNKNOWN_STRING : album.trim());
		Integer y = leadingNumber(year);
		if (y != null && y > 0) {
			v.put(MediaStore.Audio.AudioColumns.YEAR, y);
		}
		Integer t = leadingNumber(track);
		if (t != null) {
			v.put(MediaStore.Audio.AudioColumns.TRACK, t);
		}
		if (!isBlank(genre)) {
			v.put(MediaStoreStandIn.GENRE, genre.trim());
		}
		v.put(MediaStore.Audio.AudioColumns.DURATION, duration);
		putPathFlags(v, path);
		return v;
	}

	/** The audio mime type for a file name's extension, or null when it is not audio. */
	public static String mimeType(String path) {
		return MIME_TYPES.get(extension(path));
	}

	/**
	 * Sets is_ringtone, is_notification, is_alarm and is_podcast from the folder names in the
	 * path (Ringtones, Notifications, Alarms, Podcasts, case ignored); is_music is 1 only when
	 * none of them is.
	 */
	public static void putPathFlags(ContentValues values, String path) {
		String p = path.toLowerCase(Locale.ROOT);
		boolean ringtone = p.contains("/ringtones/");
		boolean notification = p.contains("/notifications/");
		boolean alarm = p.contains("/alarms/");
		boolean podcast = p.contains("/podcasts/");
		boolean music = !ringtone && !notification && !alarm && !podcast;
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, notification ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, alarm ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_PODCAST, podcast ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, music ? 1 : 0);
	}

	/**
	 * A ShadowMediaPlayer media-info provider with the durations in the store: a data source
	 * that is a stored file's path, file:// URI or content:// URI gets its duration; any other
	 * gives null, so setDataSource fails as on a device.
	 */
	public static ShadowMediaPlayer.MediaInfoProvider mediaInfoProvider(final Context context) {
		return new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				Cursor c = context.getContentResolver().query(MediaStoreStandIn.FILES_URI,
						new String[] { "_id", MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.DURATION },
						null, null, null);
				if (c == null) {
					return null;
				}
				try {
					while (c.moveToNext()) {
						long id = c.getLong(0);
						String path = c.getString(1);
						if (path != null && matches(context, dataSource, id, path)) {
							return new ShadowMediaPlayer.MediaInfo((int) c.getLong(2), 0);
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

	private static boolean matches(Context context, DataSource ds, long id, String path) {
		List<DataSource> keys = Arrays.asList(
				DataSource.toDataSource(path),
				DataSource.toDataSource("file://" + path),
				DataSource.toDataSource(context, Uri.fromFile(new File(path))),
				DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStoreStandIn.AUDIO_URI, id)),
				DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStoreStandIn.FILES_URI, id)));
		return keys.contains(ds);
	}

	/**
	 * Use with {@code @Config(shadows = MediaScanner.ScannerConnectionShadow.class)}: the app's
	 * MediaScannerConnection.scanFile scans the given files or folders into the store, then calls
	 * the listener with each path and its row URI (null for a folder or a non-audio file), on the
	 * calling thread.
	 */
	@Implements(MediaScannerConnection.class)
	public static class ScannerConnectionShadow {

		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			if (paths == null) {
				return;
			}
			for (String path : paths) {
				File f = new File(path);
				Uri uri = null;
				if (f.isDirectory()) {
					scan(context, f);
				} else {
					Scanned s = MediaScanner.scanFile(context, f);
					uri = s == null ? null : s.uri;
				}
				if (callback != null) {
					callback.onScanCompleted(path, uri);
				}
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
				Scanned s = scanFile(context, f);
				if (s != null) {
					out.add(s);
				}
			}
		}
	}

	/** Drops the rows of files under root that no longer exist. */
	private static void removeMissing(Context context, File root) {
		ContentResolver cr = context.getContentResolver();
		String prefix = root.getPath() + File.separator;
		List<String> gone = new ArrayList<String>();
		Cursor c = cr.query(MediaStoreStandIn.FILES_URI, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			String path = c.getString(0);
			if (path != null && path.startsWith(prefix) && !new File(path).exists()) {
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
		if (path == null) {
			return "";
		}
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

	/** "2001-05-02" gives 2001, "3/12" gives 3, anything without leading digits null. */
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
