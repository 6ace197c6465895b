// Stand-in for the device's media store (Android's "media" ContentProvider), which Robolectric does not have.
package com.zenvotix.invenio.mp3.player.mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SQLite-backed provider for authority "media" that serves the media store URIs the app uses:
 * <ul>
 * <li>{@code external/audio/media}: the songs (query, insert, update, delete); {@code /#}: one
 * song (query, update). Queries go through SQLiteQueryBuilder, so a selection such as
 * {@code "is_music != 0) GROUP BY (album"} works as on a device.</li>
 * <li>{@code external/audio/media/#/genres}: the genre (_id, name) of one song.</li>
 * <li>{@code external/file}: the same rows, queried or deleted by _data.</li>
 * <li>{@code external/audio/albumart/#}: openFile gives the cover image found in the folder of
 * any song of the album (cover.jpg, cover.png, folder.jpg, folder.png).</li>
 * </ul>
 * An insert fills what a device derives from the path (title, mime type, size, date added,
 * is_* flags); a row with the same _data is updated instead. artist_id, album_id and genre_id
 * follow the artist, album and genre names: the same name keeps its id, a new name gets a new id.
 * Deleting rows does not delete files. Every change calls notifyChange so loaders reload.
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final String TAG = "MediaStoreStandIn";

	private static final String AUTHORITY = "media";

	public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

	/** Cover file names looked up in an album's folder, in this order (case ignored). */
	private static final String[] COVER_NAMES = { "cover.jpg", "cover.png", "folder.jpg", "folder.png" };

	private static final String TABLE_FILES = "files";
	private static final String TABLE_ARTISTS = "artists";
	private static final String TABLE_ALBUMS = "albums";
	private static final String TABLE_GENRES = "genres";
	private static final String VIEW_AUDIO_GENRES = "audio_genres";

	/** Name column, its id column and the table that numbers the names. */
	private static final String[][] NAME_IDS = {
			{ MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ARTIST_ID, TABLE_ARTISTS },
			{ MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID, TABLE_ALBUMS },
			{ MediaStore.Audio.AudioColumns.GENRE, MediaStore.Audio.AudioColumns.GENRE_ID, TABLE_GENRES } };

	private static final int AUDIO_MEDIA = 1;
	private static final int AUDIO_MEDIA_ID = 2;
	private static final int AUDIO_MEDIA_ID_GENRES = 3;
	private static final int FILES = 4;
	private static final int ALBUMART_ID = 5;

	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media", AUDIO_MEDIA);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media/#", AUDIO_MEDIA_ID);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media/#/genres", AUDIO_MEDIA_ID_GENRES);
		sUriMatcher.addURI(AUTHORITY, "external/file", FILES);
		sUriMatcher.addURI(AUTHORITY, "external/audio/albumart/#", ALBUMART_ID);
	}

	private static volatile MediaStoreStandIn sInstance;

	private MediaDB mDatabase;

	/**
	 * Registers a new stand-in under "media" for the given context. Safe to call from
	 * Application.onCreate (it does not ask Robolectric for the application).
	 */
	public static MediaStoreStandIn register(Context context) {
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.name = MediaStoreStandIn.class.getName();
		info.packageName = context.getPackageName();
		info.exported = true;
		info.grantUriPermissions = true;
		MediaStoreStandIn provider = new MediaStoreStandIn();
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
		Log.i(TAG, "registered for " + context.getPackageName());
		return provider;
	}

	/** The stand-in created last, or null. */
	public static MediaStoreStandIn get() {
		return sInstance;
	}

	/** The provider's database, for tests that check the store directly. */
	public SQLiteDatabase getDatabase() {
		return mDatabase.getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		// In-memory database: each registered stand-in starts empty.
		mDatabase = new MediaDB(getContext());
		sInstance = this;
		return true;
	}

	/**
	 * A device's media store answers with each URI's MIME type; this one always gives null.
	 */
	@Override
	public String getType(Uri uri) {
		// Nothing asks this store for MIME types.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] args = selectionArgs;
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
		case FILES:
			qb.setTables(TABLE_FILES);
			break;
		case AUDIO_MEDIA_ID:
			qb.setTables(TABLE_FILES);
			qb.appendWhere("_id = ?");
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case AUDIO_MEDIA_ID_GENRES:
			qb.setTables(VIEW_AUDIO_GENRES);
			qb.appendWhere("audio_id = ?");
			args = prepend(uri.getPathSegments().get(3), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The builder wraps the selection in parentheses, as a device does, so the app's
		// "... ) GROUP BY (album" selections group the rows.
		Cursor cursor = qb.query(getDatabase(), projection, selection, args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {
		// Only the song list takes inserts here; a device's store also takes them on other media
		// URIs.
		if (sUriMatcher.match(uri) != AUDIO_MEDIA) {
			throw new IllegalArgumentException("Cannot insert into URI: " + uri);
		}
		ContentValues values = new ContentValues(initialValues);
		SQLiteDatabase db = getDatabase();
		fillDefaults(values);
		resolveIds(db, values);
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		// One row per file: a row with the same _data is updated and keeps its id.
		long id = -1;
		Cursor c = db.query(TABLE_FILES, new String[] { "_id" }, MediaStore.MediaColumns.DATA + " = ?",
				new String[] { data }, null, null, null);
		if (c.moveToFirst()) {
			id = c.getLong(0);
		}
		c.close();
		if (id >= 0) {
			values.remove(MediaStore.MediaColumns.DATE_ADDED);
			db.update(TABLE_FILES, values, "_id = ?", new String[] { String.valueOf(id) });
		} else {
			id = db.insertOrThrow(TABLE_FILES, null, values);
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(AUDIO_URI, id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues initialValues, String selection,
			String[] selectionArgs) {
		String where = selection;
		String[] args = selectionArgs;
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
			break;
		case AUDIO_MEDIA_ID:
			where = TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot update URI: " + uri);
		}
		ContentValues values = new ContentValues(initialValues);
		SQLiteDatabase db = getDatabase();
		resolveIds(db, values);
		int count = db.update(TABLE_FILES, values, where, args);
		Log.i(TAG, "update " + uri + " where " + where + ": " + count);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
		case FILES:
			break;
		default:
			throw new IllegalArgumentException("Cannot delete URI: " + uri);
		}
		// Only the rows go; the files stay where they are.
		int count = getDatabase().delete(TABLE_FILES, selection, selectionArgs);
		Log.i(TAG, "delete " + uri + " where " + selection + ": " + count);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (sUriMatcher.match(uri) != ALBUMART_ID) {
			throw new FileNotFoundException("No file for " + uri);
		}
		// Only cover files beside the songs count; a device also gives art embedded in the audio
		// file's tags.
		File cover = findCover(ContentUris.parseId(uri));
		if (cover == null) {
			throw new FileNotFoundException("No album art for " + uri);
		}
		return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * The cover image of an album: the first of COVER_NAMES (case ignored) in the folder of any
	 * of its songs, or null.
	 */
	private File findCover(long albumId) {
		Set<String> dirs = new LinkedHashSet<String>();
		Cursor c = getDatabase().query(TABLE_FILES, new String[] { MediaStore.MediaColumns.DATA },
				MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?", new String[] { String.valueOf(albumId) },
				null, null, "_id");
		while (c.moveToNext()) {
			String parent = new File(c.getString(0)).getParent();
			if (parent != null) {
				dirs.add(parent);
			}
		}
		c.close();
		for (String name : COVER_NAMES) {
			for (String dir : dirs) {
				String[] list = new File(dir).list();
				if (list == null) {
					continue;
				}
				for (String entry : list) {
					File f = new File(dir, entry);
					if (entry.equalsIgnoreCase(name) && f.isFile() && f.canRead()) {
						return f;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Fills what a device derives from the path: title (when the tags gave none), unknown artist
	 * and album, mime type, size, date added, and the is_* flags from the folder names in the
	 * path (Ringtones, Alarms, Podcasts, Notifications, case ignored): is_music is 1 only when
	 * none of them is there.
	 */
	private static void fillDefaults(ContentValues values) {
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		File file = new File(data);
		if (TextUtils.isEmpty(values.getAsString(MediaStore.MediaColumns.TITLE))) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
		}
		if (TextUtils.isEmpty(values.getAsString(MediaStore.Audio.AudioColumns.ARTIST))) {
			values.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
		}
		if (TextUtils.isEmpty(values.getAsString(MediaStore.Audio.AudioColumns.ALBUM))) {
			values.put(MediaStore.Audio.AudioColumns.ALBUM, MediaStore.UNKNOWN_STRING);
		}
		values.put(MediaStore.MediaColumns.MIME_TYPE, MediaScanner.mimeType(data));
		if (file.isFile()) {
			values.put(MediaStore.MediaColumns.SIZE, file.length());
		}
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		String p = data.toLowerCase(Locale.ROOT);
		boolean ringtone = p.contains("/ringtones/");
		boolean alarm = p.contains("/alarms/");
		boolean podcast = p.contains("/podcasts/");
		boolean music = !ringtone && !alarm && !podcast && !p.contains("/notifications/");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, alarm ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_PODCAST, podcast ? 1 : 0);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, music ? 1 : 0);
	}

	/**
	 * Sets artist_id, album_id and genre_id for the artist, album and genre names in values (the
	 * same name keeps its id, a new name gets a new one).
	 */
	private static void resolveIds(SQLiteDatabase db, ContentValues values) {
		for (String[] n : NAME_IDS) {
			if (values.containsKey(n[0])) {
				values.put(n[1], nameId(db, n[2], values.getAsString(n[0])));
			}
		}
	}

	/** The id of a name in the artists, albums or genres table, added when new. */
	private static long nameId(SQLiteDatabase db, String table, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		Cursor c = db.query(table, new String[] { "_id" }, "name = ?", new String[] { name }, null, null, null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	/** Notifies the changed URI and, when it is not under it, the song list, so loaders reload. */
	private void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(uri, null);
		if (!uri.getPath().startsWith(AUDIO_URI.getPath())) {
			cr.notifyChange(AUDIO_URI, null);
		}
	}

	private static String[] prepend(String first, String[] rest) {
		int n = rest == null ? 0 : rest.length;
		String[] args = new String[n + 1];
		args[0] = first;
		if (n > 0) {
			System.arraycopy(rest, 0, args, 1, n);
		}
		return args;
	}

	/** The tables: files (the songs), artists, albums and genres, and the genres of each song. */
	private static class MediaDB extends SQLiteOpenHelper {

		MediaDB(Context context) {
			// A null name gives an in-memory database.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_FILES + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "_data TEXT, "
					+ "_size INTEGER, "
					+ "mime_type TEXT, "
					+ "title TEXT, "
					+ "artist TEXT, "
					+ "artist_id INTEGER, "
					+ "album TEXT, "
					+ "album_id INTEGER, "
					+ "genre TEXT, "
					+ "genre_id INTEGER, "
					+ "year INTEGER, "
					+ "duration INTEGER, "
					+ "date_added INTEGER, "
					+ "is_music INTEGER NOT NULL DEFAULT 0, "
					+ "is_ringtone INTEGER NOT NULL DEFAULT 0, "
					+ "is_alarm INTEGER NOT NULL DEFAULT 0, "
					+ "is_podcast INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE INDEX files_data ON " + TABLE_FILES + " (_data)");
			db.execSQL("CREATE TABLE " + TABLE_ARTISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + TABLE_GENRES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE VIEW " + VIEW_AUDIO_GENRES + " AS SELECT genre_id AS _id, genre AS name, "
					+ "_id AS audio_id FROM " + TABLE_FILES + " WHERE genre_id IS NOT NULL");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
