package com.zenvotix.invenio.mp3.player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Exposes the bookmark, favorite and playlist tables of one SQLite database through content URIs,
 * with a plain and a "/#" form for each table.
 */
public class MyProvider extends ContentProvider {

	private static final String TAG = "AppProvider";
	private AppDB mDatabase;

	private static final String TABLE_BOOKMARK = "table_bookmark";
	private static final String TABLE_FAVORITE = "table_favorite";
	private static final String TABLE_PLAYLIST = "table_playlist";
	private static final String _ID = "_id";

	// authority is the symbolic name for our
	// content provider
	public static final String AUTHORITY = "com.zenvotix.invenio.mp3.player.authorities_my_provider";

	// create content URIs from the authority by appending path to database
	// table
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/");
	/**
	 * Clients use these per-table URIs. The insert result is built on CONTENT_URI instead, so it
	 * carries no table name.
	 */
	public static final Uri PLAYLIST_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_PLAYLIST);
	public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_FAVORITE);
	public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_BOOKMARK);

	// a content URI pattern matches content URIs using wildcard characters:
	// *: Matches a string of any valid characters of any length.
	// #: Matches a string of numeric characters of any length.

	public static final int ALL_FAVORITE = 1;
	public static final int SINGLE_FAVORITE = 2;
	public static final int ALL_PLAYLIST = 3;
	public static final int SINGLE_PLAYLIST = 4;
	public static final int ALL_BOOKMARK = 5;
	public static final int SINGLE_BOOKMARK = 6;

	// UriMatcher is a utility class that helps you match content URIs against
	// content URI patterns

	private static final UriMatcher sUriMatcher;
	static {
		// URIs that match no pattern yield UriMatcher.NO_MATCH
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// we create a content:// pattern for getting multiple records
		sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE, ALL_FAVORITE);
		// we create a content:// pattern for getting individual record by #
		sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE + "/#", SINGLE_FAVORITE);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST, ALL_PLAYLIST);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST + "/#", SINGLE_PLAYLIST);

		sUriMatcher.addURI(AUTHORITY, TABLE_BOOKMARK, ALL_BOOKMARK);
		sUriMatcher.addURI(AUTHORITY, TABLE_BOOKMARK + "/#", SINGLE_BOOKMARK);
	}

	// System calls callback methods defined by contract for ContentProvider
	// interface

	// Return the MIME type corresponding to a content URI
	@Override
	public String getType(Uri uri) {

		// Any URI that matched no pattern in the static block ends in IllegalArgumentException,
		// not a null type.
		switch (sUriMatcher.match(uri)) {
		// Return list type mime for multiple tables
		case ALL_FAVORITE:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";

		// Return one record with mime type
		case SINGLE_FAVORITE:
			return "vnd.android.cursor.item/vnd.endcodedev.single_favorite";

		case ALL_PLAYLIST:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";

		// Return one record with mime type
		case SINGLE_PLAYLIST:
			return "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
		case ALL_BOOKMARK:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";

		// Return one record with mime type
		case SINGLE_BOOKMARK:
			return "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

	}

	// Perform a delete on one or more rows.
	// Returns the number of rows affected

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// SINGLE_FAVORITE has no case here, so deleting through a favorite row URI throws like an
		// unknown URI.
		String tableName = null;
		// check for valid content URI
		switch (sUriMatcher.match(uri)) {
		case ALL_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;
		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			String playlistId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// The "#" pattern only matches digits, so the appended segment is always numeric.
				// For ".../table_playlist/3" this gives "_id = 3".
				selection = _ID + " = " + playlistId;
			} else {
				// A caller's selection is kept and narrowed with AND, so the row key always
				// applies. selectionArgs still bind only to the caller's "?" marks.
				selection = selection + " AND " + _ID + " = " + playlistId;
			}
			break;
		case ALL_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			break;
		case SINGLE_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			String bookmarkId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// Bookmark row URIs are keyed on the autoincrement _id column.
				selection = _ID + " = " + bookmarkId;
			} else {
				selection = selection + " AND " + _ID + " = " + bookmarkId;
			}
			break;
		default:
			// Unknown URIs are rejected
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = mDatabase.getWritableDatabase();

		int cnt = db.delete(tableName, selection, selectionArgs);
		// Observers of the given URI are notified even when cnt is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

	// Initialize your provider

	// The system calls this once it has instantiated the provider

	@Override
	public boolean onCreate() {
		Log.d(TAG, "on create DB");
		// Building the helper does not open the file. The database is created or upgraded on the
		// first getWritableDatabase or getReadableDatabase call.
		mDatabase = new AppDB(getContext());
		return true;
	}

	// Insert a new record into the provider
	// The values parameter contains a set of column_name/value pairs
	// Return the content URI of the newly inserted row
	// @param uri
	// @param values
	// @return content URI for the newly inserted row

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		Uri returnUri = null;
		String tableName = null;

		// Rejects a null values map before a database is opened.
		if (values == null) {
			throw new NullPointerException();
		}

		SQLiteDatabase db = mDatabase.getWritableDatabase();

		// Row URIs are accepted here, but their trailing number is ignored. The row goes into the
		// table with a fresh _id.
		switch (sUriMatcher.match(uri)) {
		case ALL_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;
		case SINGLE_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;
		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;
		case ALL_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			break;
		case SINGLE_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		// SQLiteDatabase.insert returns -1 on failure, for example a duplicate playlist_name, or a
		// repeated track_id and type pair in the favorite table.
		id = db.insert(tableName, null, values);

		// On failure the method returns null and sends no notification.
		if (id > 0) {
			returnUri = ContentUris.withAppendedId(CONTENT_URI, id);
			getContext().getContentResolver().notifyChange(uri, null);
			Log.d(TAG, "INSERTED");
		} else {
			Log.d(TAG, "NOT INSERTED");
		}
		return returnUri;
	}

	// A client will call the provider’s query( ) method with a content URI.
	// Return a cursor object, or an exception if there is an error.
	// Query the provider for access to data represented by a URI.
	// @param uri
	// @param projection
	// @param selection
	// @param selectionArgs
	// @param sortOrder
	// @return Cursor: A Cursor.
	// A Projection is a list of columns that
	// Return columns for each row that the provider returns.

	// A Selection is a filter declaring which rows to return,
	// formatted as an SQL WHERE clause (excluding the WHERE itself).

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Favorite is the default table, so the two favorite cases need no assignment.
		String tableName = TABLE_FAVORITE;
		String groupBy = null;

		// check for valid content URI
		switch (sUriMatcher.match(uri)) {
		case ALL_FAVORITE:
			// Grouping by track_id returns one row per track even when it is favorited under
			// several types.
			groupBy = "track_id";
			break;
		// If the incoming URI was for a single row
		case SINGLE_FAVORITE:
			tableName = TABLE_FAVORITE;
			// If the incoming URI is for a single row, you also modify the
			// query to append the id value
			String idValue = uri.getLastPathSegment();
			// appendWhere is combined with the caller's selection using AND, so both filters
			// apply. As in update, a favorite row URI carries a track_id.
			queryBuilder.appendWhere("track_id =" + idValue);
			break;
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;
		// If the incoming URI was for a single row
		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			// If the incoming URI is for a single row, you also modify the
			// query to append the id value
			String playlistId = uri.getLastPathSegment();
			// Playlist row URIs are keyed on _id, as in delete and update.
			queryBuilder.appendWhere(_ID + " =" + playlistId);
			break;
		case ALL_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			break;
		// If the incoming URI was for a single row
		case SINGLE_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			// If the incoming URI is for a single row, you also modify the
			// query to append the _ID value
			String bookmarkId = uri.getLastPathSegment();
			queryBuilder.appendWhere(_ID + " =" + bookmarkId);
			break;

		default:
			// If the URI doesn't match any of the known patterns, throw an
			// exception.
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		// The table is set only after the switch, once every path has chosen its tableName.
		queryBuilder.setTables(tableName);
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		Cursor cursor = queryBuilder
				.query(db, projection, selection, selectionArgs, groupBy, null,sortOrder);

		// If the query ran successfully, then a Cursor object is returned. If
		// the Cursor’s contents do
		// change, you want the query to be run again.
		// tell the Cursor what URI to watch,
		// so it knows when its source data changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * A client calls the update( ) method with the content URI of a specific
	 * row or a set of rows to update, a ContentValues object containing the
	 * updated (column name/value) pairs, and selection and selection arguments
	 * (like those in delete( ) which specifies what rows to update. You can
	 * leave selection and selection arguments null to update all rows There’s
	 * no guarantee to the order in which the update is performed.
	 */
	// you update rows identified by a selection criterion.
	// @param uri
	// @param values
	// @param selection
	// @param selectionArgs
	// @return int value: The number of rows updated

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Favorite is the default table here too, so ALL_FAVORITE only breaks.
		String tableName = TABLE_FAVORITE;
		// check for valid content URI
		switch (sUriMatcher.match(uri)) {
		case ALL_FAVORITE:
			break;
		// If the incoming URI was for a single row
		case SINGLE_FAVORITE:
			// If the incoming URI is for a single row, you also modify the
			// selection to match the track id
			String trackId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// Favorite row URIs carry a track_id rather than _id. For ".../table_favorite/42"
				// this gives "track_id = 42", which can update rows of several types.
				selection = "track_id = " + trackId;
			} else {
				selection = selection + " AND track_id = " + trackId;
			}
			break;
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;

		// If the incoming URI was for a single row
		case SINGLE_PLAYLIST:
			// If the incoming URI is for a single row
			tableName = TABLE_PLAYLIST;
			String playlistId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + playlistId;
			} else {
				selection = selection + " AND " + _ID + " = " + playlistId;
			}
			break;
		case ALL_BOOKMARK:
			tableName = TABLE_BOOKMARK;
			break;
		// If the incoming URI was for a single row
		case SINGLE_BOOKMARK:
			// If the incoming URI is for a single row
			tableName = TABLE_BOOKMARK;
			String bookmarkId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + bookmarkId;
			} else {
				selection = selection + " AND " + _ID + " = " + bookmarkId;
			}
			break;
		default:
			// Unknown URIs are rejected
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = mDatabase.getWritableDatabase();
		// The count can be 0 when nothing matched, and notification still follows.
		int cnt = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

	// A helper class to help create or open the database if necessary.

	private static class AppDB extends SQLiteOpenHelper {
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
		 */
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "tricode_media_music_player_db";

		// Constructor
		// Create a helper object to create, open, and/or manage a database

		public AppDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Called when the database is created for the first time.
		// This is where the creation of tables and the initial population
		// of the tables should happen.

		// Create the database and data tables
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create bookmark table
			String bookmarkTable = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK
					+ " ( "
					+ _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "id INTEGER VARCHAR, name VARCHAR, desc VARCHAR, other VARCHAR, type name"
					+ " );";

			db.execSQL(bookmarkTable);

			// Create playlist Table
			String playlistTable = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST
					+ " ( "
					+ _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "playlist_name VARCHAR UNIQUE);";

			db.execSQL(playlistTable);

			// Create favourite Table
			String favouriteTable = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE
					+ " ( "
					+ _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "playlist_name VARCHAR, other VARCHAR, type VARCHAR,"
					+ " track_id VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP,"
					+ "UNIQUE (track_id,type));";

			db.execSQL(favouriteTable);

		}

		// Called when there is a database version mismatch.
		// This allows you to update the database without
		// destroying the data.
		// (because onCreate is not called when the database already exists)

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "on upgrade table");
			// Every CREATE uses IF NOT EXISTS. Existing tables, data and columns stay as they are,
			// and only missing tables are added.
			onCreate(db);
		}

	}

}
