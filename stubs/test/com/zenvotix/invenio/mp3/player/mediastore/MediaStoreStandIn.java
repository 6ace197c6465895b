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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite-backed provider for authority "media" that serves the media store URIs the app uses:
 * <ul>
 * <li>{@code external/audio/media} and {@code /#}: the songs (query, insert, update, delete,
 * openFile of the song's file). Queries go through SQLiteQueryBuilder, so a selection such as
 * {@code "is_music != 0) GROUP BY (album"} works as on a device.</li>
 * <li>{@code external/audio/media/#/genres}: the genres (_id, name) of one song.</li>
 * <li>{@code external/audio/genres}, {@code /#} and {@code /#/members}: genres that have songs,
 * and the songs of one genre.</li>
 * <li>{@code external/file} and {@code /#}: every row (songs and any other file) by _data.</li>
 * <li>{@code external/audio/albumart/#}: openFile gives the cover image found in the folder of
 * any song of the album (cover.jpg, cover.png, folder.jpg, folder.png).</li>
 * </ul>
 * artist_id and album_id follow the artist and album names: the same name keeps its id, a new
 * name gets a new id. A "genre" value in an insert or update links the song to that genre.
 * Deleting rows does not delete files. Every change calls notifyChange so loaders reload.
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final String TAG = "MediaStoreStandIn";

	public static final String AUTHORITY = "media";

	public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
	public static final Uri GENRES_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	public static final Uri ALBUMART_URI = Uri.parse("content://media/external/audio/albumart");

	/** Cover file names looked up in an album's folder, in this order (case ignored). */
	public static final String[] COVER_NAMES = { "cover.jpg", "cover.png", "folder.jpg", "folder.png" };

	/** The "genre" column (MediaStore.Audio.AudioColumns.GENRE). */
	public static final String GENRE = "genre";

	private static final String TABLE_FILES = "files";
	private static final String VIEW_AUDIO = "audio";
	private static final String TABLE_ARTISTS = "artists";
	private static final String TABLE_ALBUMS = "albums";
	private static final String TABLE_GENRES = "genres";
	private static final String TABLE_GENRES_MAP = "audio_genres_map";
	private static final String VIEW_AUDIO_GENRES = "audio_genres";
	private static final String VIEW_GENRE_LIST = "genre_list";
	private static final String VIEW_GENRE_MEMBERS = "genre_members";

	private static final String WHERE_AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
			+ MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

	private static final int AUDIO_MEDIA = 1;
	private static final int AUDIO_MEDIA_ID = 2;
	private static final int AUDIO_MEDIA_ID_GENRES = 3;
	private static final int AUDIO_GENRES = 4;
	private static final int AUDIO_GENRES_ID = 5;
	private static final int AUDIO_GENRES_ID_MEMBERS = 6;
	private static final int FILES = 7;
	private static final int FILES_ID = 8;
	private static final int ALBUMART_ID = 9;

	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media", AUDIO_MEDIA);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media/#", AUDIO_MEDIA_ID);
		sUriMatcher.addURI(AUTHORITY, "external/audio/media/#/genres", AUDIO_MEDIA_ID_GENRES);
		sUriMatcher.addURI(AUTHORITY, "external/audio/genres", AUDIO_GENRES);
		sUriMatcher.addURI(AUTHORITY, "external/audio/genres/#", AUDIO_GENRES_ID);
		sUriMatcher.addURI(AUTHORITY, "external/audio/genres/#/members", AUDIO_GENRES_ID_MEMBERS);
		sUriMatcher.addURI(AUTHORITY, "external/file", FILES);
		sUriMatcher.addURI(AUTHORITY, "external/file/#", FILES_ID);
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

	/**
	 * Registers a new stand-in under "media" through Robolectric, for tests whose application is
	 * already created (not from inside Application.onCreate).
	 */
	public static MediaStoreStandIn register() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, AUTHORITY);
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

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
		case AUDIO_GENRES_ID_MEMBERS:
			return "vnd.android.cursor.dir/audio";
		case AUDIO_MEDIA_ID:
		case FILES_ID: {
			String mime = null;
			Cursor c = getDatabase().query(TABLE_FILES, new String[] { MediaStore.MediaColumns.MIME_TYPE },
					"_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
			if (c.moveToFirst()) {
				mime = c.getString(0);
			}
			c.close();
			return mime;
		}
		case AUDIO_MEDIA_ID_GENRES:
		case AUDIO_GENRES:
			return "vnd.android.cursor.dir/genre";
		case AUDIO_GENRES_ID:
			return "vnd.android.cursor.item/genre";
		case FILES:
			return "vnd.android.cursor.dir/file";
		case ALBUMART_ID:
			return "image/*";
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] args = selectionArgs;
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
			qb.setTables(VIEW_AUDIO);
			break;
		case AUDIO_MEDIA_ID:
			qb.setTables(VIEW_AUDIO);
			qb.appendWhere("_id = ?");
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case AUDIO_MEDIA_ID_GENRES:
			qb.setTables(VIEW_AUDIO_GENRES);
			qb.appendWhere("audio_id = ?");
			args = prepend(uri.getPathSegments().get(3), selectionArgs);
			break;
		case AUDIO_GENRES:
			qb.setTables(VIEW_GENRE_LIST);
			break;
		case AUDIO_GENRES_ID:
			qb.setTables(VIEW_GENRE_LIST);
			qb.appendWhere("_id = ?");
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case AUDIO_GENRES_ID_MEMBERS:
			qb.setTables(VIEW_GENRE_MEMBERS);
			qb.appendWhere("genre_id = ?");
			args = prepend(uri.getPathSegments().get(3), selectionArgs);
			break;
		case FILES:
			qb.setTables(TABLE_FILES);
			break;
		case FILES_ID:
			qb.setTables(TABLE_FILES);
			qb.appendWhere("_id = ?");
			args = prepend(uri.getLastPathSegment(), selectionArgs);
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
		ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
		SQLiteDatabase db = getDatabase();
		Uri result;
		boolean genresChanged = false;
		db.beginTransaction();
		try {
			switch (sUriMatcher.match(uri)) {
			case AUDIO_MEDIA:
				values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
				genresChanged = values.containsKey(GENRE);
				result = ContentUris.withAppendedId(AUDIO_URI, insertFile(db, values));
				break;
			case FILES: {
				genresChanged = values.containsKey(GENRE);
				long id = insertFile(db, values);
				result = ContentUris.withAppendedId(FILES_URI, id);
				break;
			}
			case AUDIO_GENRES: {
				String name = values.getAsString(MediaStore.Audio.Genres.NAME);
				if (TextUtils.isEmpty(name)) {
					throw new IllegalArgumentException("A genre needs a name");
				}
				result = ContentUris.withAppendedId(GENRES_URI, genreId(db, name.trim()));
				genresChanged = true;
				break;
			}
			case AUDIO_GENRES_ID_MEMBERS: {
				long genreId = Long.parseLong(uri.getPathSegments().get(3));
				Long audioId = values.getAsLong(MediaStore.Audio.Genres.Members.AUDIO_ID);
				if (audioId == null) {
					throw new IllegalArgumentException("A genre member needs audio_id");
				}
				ContentValues map = new ContentValues();
				map.put("audio_id", audioId);
				map.put("genre_id", genreId);
				long id = db.insertWithOnConflict(TABLE_GENRES_MAP, null, map, SQLiteDatabase.CONFLICT_IGNORE);
				db.execSQL("UPDATE " + TABLE_FILES + " SET " + GENRE
						+ " = (SELECT name FROM " + TABLE_GENRES + " WHERE _id = ?) WHERE _id = ? AND "
						+ GENRE + " IS NULL", new Object[] { genreId, audioId });
				result = ContentUris.withAppendedId(uri, id);
				genresChanged = true;
				break;
			}
			default:
				throw new IllegalArgumentException("Cannot insert into URI: " + uri);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(uri, genresChanged);
		return result;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues initialValues, String selection,
			String[] selectionArgs) {
		if (initialValues == null || initialValues.size() == 0) {
			return 0;
		}
		ContentValues values = new ContentValues(initialValues);
		String where;
		String[] args = selectionArgs;
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
			where = combine(WHERE_AUDIO, selection);
			break;
		case AUDIO_MEDIA_ID:
			where = combine(WHERE_AUDIO + " AND _id = ?", selection);
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case FILES:
			where = selection;
			break;
		case FILES_ID:
			where = combine("_id = ?", selection);
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot update URI: " + uri);
		}
		SQLiteDatabase db = getDatabase();
		int count;
		boolean genresChanged = values.containsKey(GENRE);
		db.beginTransaction();
		try {
			// The ids are read first: a genre change is linked per row after the update.
			List<Long> ids = new ArrayList<Long>();
			Cursor c = db.query(TABLE_FILES, new String[] { "_id" }, where, args, null, null, null);
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			c.close();
			resolveIds(db, values, false);
			String genre = values.getAsString(GENRE);
			String data = values.getAsString(MediaStore.MediaColumns.DATA);
			if (data != null && !values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(data).getName());
			}
			count = db.update(TABLE_FILES, values, where, args);
			if (genresChanged) {
				for (Long id : ids) {
					linkGenre(db, id, genre);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.i(TAG, "update " + uri + " where " + where + ": " + count);
		if (count > 0) {
			notifyChange(uri, genresChanged);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String where;
		String[] args = selectionArgs;
		switch (sUriMatcher.match(uri)) {
		case AUDIO_MEDIA:
			where = combine(WHERE_AUDIO, selection);
			break;
		case AUDIO_MEDIA_ID:
			where = combine(WHERE_AUDIO + " AND _id = ?", selection);
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case FILES:
			where = selection;
			break;
		case FILES_ID:
			where = combine("_id = ?", selection);
			args = prepend(uri.getLastPathSegment(), selectionArgs);
			break;
		case AUDIO_GENRES_ID_MEMBERS:
			where = combine("genre_id = ?", selection);
			args = prepend(uri.getPathSegments().get(3), selectionArgs);
			int cnt = getDatabase().delete(TABLE_GENRES_MAP, where, args);
			if (cnt > 0) {
				notifyChange(uri, true);
			}
			return cnt;
		default:
			throw new IllegalArgumentException("Cannot delete URI: " + uri);
		}
		// Only the rows go; the files stay where they are. A trigger drops their genre links.
		int count = getDatabase().delete(TABLE_FILES, where, args);
		Log.i(TAG, "delete " + uri + " where " + where + ": " + count);
		if (count > 0) {
			notifyChange(uri, true);
		}
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		switch (sUriMatcher.match(uri)) {
		case ALBUMART_ID: {
			File cover = findCover(ContentUris.parseId(uri));
			if (cover == null) {
				throw new FileNotFoundException("No album art for " + uri);
			}
			return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		case AUDIO_MEDIA_ID:
		case FILES_ID: {
			String data = null;
			Cursor c = getDatabase().query(TABLE_FILES, new String[] { MediaStore.MediaColumns.DATA },
					"_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
			if (c.moveToFirst()) {
				data = c.getString(0);
			}
			c.close();
			if (data == null) {
				throw new FileNotFoundException("No row for " + uri);
			}
			return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
		}
		default:
			throw new FileNotFoundException("No file for " + uri);
		}
	}

	/**
	 * The cover image of an album: the first of COVER_NAMES (case ignored) in the folder of any
	 * of its songs, or null.
	 */
	public File findCover(long albumId) {
		Set<String> dirs = new LinkedHashSet<String>();
		Cursor c = getDatabase().query(VIEW_AUDIO, new String[] { MediaStore.MediaColumns.DATA },
				MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?", new String[] { String.valueOf(albumId) },
				null, null, "_id");
		while (c.moveToNext()) {
			String data = c.getString(0);
			if (data != null && new File(data).getParent() != null) {
				dirs.add(new File(data).getParent());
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
	 * Inserts one row into files; a row with the same _data is updated instead (one row per
	 * file). Missing values are filled in from the path, as a device does.
	 */
	private long insertFile(SQLiteDatabase db, ContentValues values) {
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		if (!values.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
			boolean audio = data != null && MediaScanner.mimeType(data) != null;
			values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, audio
					? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
		}
		boolean isAudio = values.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE)
				== MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
		fillDefaults(values, isAudio);
		resolveIds(db, values, isAudio);
		String genre = values.getAsString(GENRE);
		boolean hasGenre = values.containsKey(GENRE);

		long id = -1;
		if (data != null) {
			Cursor c = db.query(TABLE_FILES, new String[] { "_id" }, MediaStore.MediaColumns.DATA + " = ?",
					new String[] { data }, null, null, null);
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
			c.close();
		}
		if (id >= 0) {
			values.remove(MediaStore.MediaColumns.DATE_ADDED);
			db.update(TABLE_FILES, values, "_id = ?", new String[] { String.valueOf(id) });
		} else {
			id = db.insertOrThrow(TABLE_FILES, null, values);
		}
		if (hasGenre) {
			linkGenre(db, id, genre);
		}
		return id;
	}

	/** Fills what a device derives from the path: names, mime type, size, dates, flags. */
	private static void fillDefaults(ContentValues values, boolean isAudio) {
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		File file = data == null ? null : new File(data);
		if (file != null) {
			String name = file.getName();
			if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			}
			if (TextUtils.isEmpty(values.getAsString(MediaStore.MediaColumns.TITLE))) {
				int dot = name.lastIndexOf('.');
				values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
			}
			if (!values.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
				values.put(MediaStore.MediaColumns.MIME_TYPE, MediaScanner.mimeType(data));
			}
			if (file.isFile()) {
				if (!values.containsKey(MediaStore.MediaColumns.SIZE)) {
					values.put(MediaStore.MediaColumns.SIZE, file.length());
				}
				if (!values.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
					values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
				}
			}
		}
		if (!values.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
			values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		}
		if (isAudio) {
			if (TextUtils.isEmpty(values.getAsString(MediaStore.Audio.AudioColumns.ARTIST))) {
				values.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
			}
			if (TextUtils.isEmpty(values.getAsString(MediaStore.Audio.AudioColumns.ALBUM))) {
				values.put(MediaStore.Audio.AudioColumns.ALBUM, MediaStore.UNKNOWN_STRING);
			}
			if (data != null && !values.containsKey(MediaStore.Audio.AudioColumns.IS_MUSIC)
					&& !values.containsKey(MediaStore.Audio.AudioColumns.IS_RINGTONE)
					&& !values.containsKey(MediaStore.Audio.AudioColumns.IS_ALARM)
					&& !values.containsKey(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)
					&& !values.containsKey(MediaStore.Audio.AudioColumns.IS_PODCAST)) {
				MediaScanner.putPathFlags(values, data);
			}
		}
	}

	/**
	 * Sets artist_id and album_id from the artist and album names in values (the same name keeps
	 * its id, a new name gets a new one). With forceBoth, both are set even if only defaults.
	 */
	private static void resolveIds(SQLiteDatabase db, ContentValues values, boolean forceBoth) {
		if (values.containsKey(MediaStore.Audio.AudioColumns.ARTIST) || forceBoth) {
			String artist = values.getAsString(MediaStore.Audio.AudioColumns.ARTIST);
			if (TextUtils.isEmpty(artist)) {
				artist = MediaStore.UNKNOWN_STRING;
				values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
			}
			values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, nameId(db, TABLE_ARTISTS, artist));
		}
		if (values.containsKey(MediaStore.Audio.AudioColumns.ALBUM) || forceBoth) {
			String album = values.getAsString(MediaStore.Audio.AudioColumns.ALBUM);
			if (TextUtils.isEmpty(album)) {
				album = MediaStore.UNKNOWN_STRING;
				values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
			}
			values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, nameId(db, TABLE_ALBUMS, album));
		}
	}

	/** The id of a name in the artists or albums table, added when new. */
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

	private static long genreId(SQLiteDatabase db, String name) {
		return nameId(db, TABLE_GENRES, name);
	}

	/** Makes genre the only genre of the song (an empty genre removes it). */
	private static void linkGenre(SQLiteDatabase db, long audioId, String genre) {
		db.delete(TABLE_GENRES_MAP, "audio_id = ?", new String[] { String.valueOf(audioId) });
		if (genre != null && genre.trim().length() > 0) {
			ContentValues map = new ContentValues();
			map.put("audio_id", audioId);
			map.put("genre_id", genreId(db, genre.trim()));
			db.insertWithOnConflict(TABLE_GENRES_MAP, null, map, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * Notifies the changed URI and the song and file lists (the same rows), and the genres when
	 * they changed. A URI under one already notified is covered by it.
	 */
	private void notifyChange(Uri uri, boolean genres) {
		ContentResolver cr = getContext().getContentResolver();
		List<Uri> uris = new ArrayList<Uri>(Arrays.asList(uri, AUDIO_URI, FILES_URI));
		if (genres) {
			uris.add(GENRES_URI);
		}
		List<Uri> done = new ArrayList<Uri>();
		for (Uri u : uris) {
			boolean covered = false;
			for (Uri d : done) {
				if (u.getPath().startsWith(d.getPath())) {
					covered = true;
				}
			}
			if (!covered) {
				done.add(u);
				cr.notifyChange(u, null);
			}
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

	private static String combine(String where, String selection) {
		if (TextUtils.isEmpty(selection)) {
			return where;
		}
		return where + " AND (" + selection + ")";
	}

	/** The tables: files (all rows), the audio view, artists, albums and genres. */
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
					+ "_display_name TEXT, "
					+ "_size INTEGER, "
					+ "mime_type TEXT, "
					+ "media_type INTEGER NOT NULL DEFAULT 0, "
					+ "title TEXT, "
					+ "artist TEXT, "
					+ "artist_id INTEGER, "
					+ "album TEXT, "
					+ "album_id INTEGER, "
					+ "album_artist TEXT, "
					+ "composer TEXT, "
					+ "genre TEXT, "
					+ "track INTEGER, "
					+ "year INTEGER, "
					+ "duration INTEGER, "
					+ "bookmark INTEGER, "
					+ "date_added INTEGER, "
					+ "date_modified INTEGER, "
					+ "is_music INTEGER NOT NULL DEFAULT 0, "
					+ "is_ringtone INTEGER NOT NULL DEFAULT 0, "
					+ "is_alarm INTEGER NOT NULL DEFAULT 0, "
					+ "is_notification INTEGER NOT NULL DEFAULT 0, "
					+ "is_podcast INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE INDEX files_data ON " + TABLE_FILES + " (_data)");
			db.execSQL("CREATE VIEW " + VIEW_AUDIO + " AS SELECT * FROM " + TABLE_FILES + " WHERE " + WHERE_AUDIO);
			db.execSQL("CREATE TABLE " + TABLE_ARTISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + TABLE_GENRES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
			db.execSQL("CREATE TABLE " + TABLE_GENRES_MAP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "audio_id INTEGER NOT NULL, genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id))");
			db.execSQL("CREATE TRIGGER files_cleanup AFTER DELETE ON " + TABLE_FILES + " BEGIN "
					+ "DELETE FROM " + TABLE_GENRES_MAP + " WHERE audio_id = old._id; END");
			db.execSQL("CREATE VIEW " + VIEW_AUDIO_GENRES + " AS SELECT g._id AS _id, g.name AS name, "
					+ "m.audio_id AS audio_id FROM " + TABLE_GENRES + " g JOIN " + TABLE_GENRES_MAP
					+ " m ON g._id = m.genre_id");
			db.execSQL("CREATE VIEW " + VIEW_GENRE_LIST + " AS SELECT _id, name FROM " + TABLE_GENRES
					+ " WHERE _id IN (SELECT m.genre_id FROM " + TABLE_GENRES_MAP + " m JOIN " + VIEW_AUDIO
					+ " a ON a._id = m.audio_id)");
			db.execSQL("CREATE VIEW " + VIEW_GENRE_MEMBERS + " AS SELECT a.*, a._id AS audio_id, "
					+ "m.genre_id AS genre_id FROM " + VIEW_AUDIO + " a JOIN " + TABLE_GENRES_MAP
					+ " m ON a._id = m.audio_id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
