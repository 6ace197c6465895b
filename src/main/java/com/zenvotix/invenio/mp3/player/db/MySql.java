package com.zenvotix.invenio.mp3.player.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.layout.MoveToPlaylistBatchActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.MultiSelectInfo;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that handle the sql commands
 * 
 * 
 */
public class MySql {

	/**
	 * Delete the physical file
	 * 
	 * @param path
	 *            - the full path to file
	 * @return true if succeeded
	 */
	private static boolean deleteFile(String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * Remove the specified media.
	 * 
	 * @param context
	 * @param mediaType
	 * @param id
	 * @param data
	 * @return true if succeeded
	 */
	public static boolean removeMedia(Context context, MediaType mediaType, String id, String data) {
		boolean success = false;
		Uri lastUri = null;
		String key_id = MediaStore.MediaColumns._ID;

		// Only the external audio table is used, whatever mediaType is passed, so the null check
		// below always passes.
		lastUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		if (lastUri != null) {
			// The file is deleted before the MediaStore row. If the row delete then removes
			// nothing, the file stays deleted but the result is false.
			success = deleteFile(data);
			if (success) {
				// The id is concatenated into the selection, so it has to be a bare numeric id
				// string.
				int cnt = context.getContentResolver().delete(lastUri, key_id + "=" + id, null);
				success = cnt > 0;
				if (success) {
					// Passing a null playlist name removes the track from every playlist, not just
					// one.
					removeFavorite(context, id, null, mediaType.name());
					// This flag tells the folder views to reload the next time they read it.
					MyUtils.putGlobalPrefBoolean(context, Constant.ACTION_UPDATE_FOLDERS, true);
				}
			}
		}
		return success;
	}

	/**
	 * For a given track rename it (update database)
	 * 
	 * @param context
	 * @param mType
	 *            - the media type
	 * @param id
	 *            - the id like in track
	 * @param newTitle
	 *            - the new title to be set
	 * @param newFilename
	 *            - the new filename (only the name must be set not the full
	 *            path) - in case the isRenameFile paramater is true then the
	 *            file is renamed
	 * @param data
	 *            - the full path of the file like in track
	 * @param isRenameFile
	 *            - to know if hard file rename should be done
	 * @return true if succeeded
	 */
	public static boolean renameMedia(Context context, MediaType mType, String id, String newTitle, String newFilename,
			String data, boolean isRenameFile) {

		Uri lastUri = null;
		String key_id = MediaStore.MediaColumns._ID;
		String key_title = MediaStore.MediaColumns.TITLE;
		String key_data = MediaStore.MediaColumns.DATA;

		boolean isSuccess = false;

		lastUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		if (lastUri != null) {
			if (isRenameFile) {
				String dir = MyUtils.getFileDir(data);
				String format = MyUtils.getFileFormat(data);

				File fFrom = new File(data);
				File fTo = null;
				newTitle = MyUtils.cleanFilename(newTitle);
				newFilename = MyUtils.cleanFilename(newFilename);

				// The new file keeps the directory and extension of the old one, and only the name
				// part changes.
				fTo = new File(dir + "/" + newFilename + "." + format);
				if (fTo.exists()) {
					// If a file with the target name already exists, the current time in
					// milliseconds is appended instead of overwriting it. For example, "song"
					// becomes "song_<millis>.mp3".
					fTo = new File(dir + "/" + newFilename + "_" + System.currentTimeMillis() + "." + format);
				}

				// The MediaStore row is updated only if the file rename succeeds, so the row never
				// points at a path that was not produced.
				isSuccess = fFrom.renameTo(fTo);
				if (isSuccess) {
					ContentValues values = new ContentValues();
					values.put(key_title, newTitle);
					values.put(key_data, fTo.getAbsolutePath());

					// the result reflects the file rename; the database update is best effort
					context.getContentResolver().update(lastUri, values, key_id + "=" + id, null);
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(key_title, newTitle);

				int cnt = context.getContentResolver().update(lastUri, values, key_id + "=" + id, null);
				// Without a file rename, success means at least one MediaStore row had its title
				// changed.
				isSuccess = cnt > 0;
			}

		}

		return isSuccess;
	}

	/**
	 * For a given track rename it (update database) for music only
	 * 
	 * @param context
	 * @param mType
	 *            - the media type
	 * @param id
	 *            - the id like in track
	 * @param newTitle
	 *            - the new title to be set
	 * @param newFilename
	 *            - the new filename (only the name must be set not the full
	 *            path) - in case the isRenameFile paramater is true then the
	 *            file is renamed
	 * @param data
	 *            - the full path of the file like in track
	 * @param isRenameFile
	 *            - to know if hard file rename should be done
	 * @param artist
	 * @param album
	 * @return true if succeeded
	 */
	public static boolean renameMediaMusic(Context context, MediaType mType, String id, String newTitle,
			String newFilename, String data, boolean isRenameFile, String artist, String album) {

		Uri lastUri = null;
		String key_id = MediaStore.MediaColumns._ID;
		String key_title = MediaStore.MediaColumns.TITLE;
		String key_data = MediaStore.MediaColumns.DATA;
		String key_artist = MediaStore.Audio.AudioColumns.ARTIST;
		String key_album = MediaStore.Audio.AudioColumns.ALBUM;

		boolean isSuccess = false;

		lastUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		File fTo = null;
		// An empty filename skips the file rename, but the title, artist and album can still be
		// updated below.
		if (isRenameFile && !TextUtils.isEmpty(newFilename)) {
			Log.i("renameMediaMusic()", newFilename + "");

			String dir = MyUtils.getFileDir(data);
			String format = MyUtils.getFileFormat(data);

			File fFrom = new File(data);
			newTitle = MyUtils.cleanFilename(newTitle);
			newFilename = MyUtils.cleanFilename(newFilename);

			fTo = new File(dir + "/" + newFilename + "." + format);
			if (fTo.exists()) {
				fTo = new File(dir + "/" + newFilename + "_" + System.currentTimeMillis() + "." + format);
			}

			Log.i("renameMediaMusic()", fTo.getAbsolutePath() + "");
			Log.i("renameMediaMusic()", fFrom.getAbsolutePath() + "");

			isSuccess = fFrom.renameTo(fTo);
			Log.i("renameMediaMusic()", isSuccess + "");
		}
		boolean hasChanges = false;
		if (lastUri != null) {

			ContentValues values = new ContentValues();
			// The DATA column is rewritten only after a successful rename, so it keeps matching
			// the file on disk.
			if (isSuccess && fTo != null) {
				values.put(key_data, fTo.getAbsolutePath());
				hasChanges = true;
			}
			// Empty values are left out so that they never blank existing columns. If all are
			// empty, no update is run.
			if (!TextUtils.isEmpty(newTitle)) {
				values.put(key_title, newTitle);
				hasChanges = true;
			}
			if (!TextUtils.isEmpty(artist)) {
				values.put(key_artist, artist);
				hasChanges = true;
			}
			if (!TextUtils.isEmpty(album)) {
				values.put(key_album, album);
				hasChanges = true;
			}
			if (hasChanges) {
				String where = key_id + "=" + id;
				int cnt = context.getContentResolver().update(lastUri, values, where, null);
				// A successful file rename already counts as success, whatever the update count
				// is. Otherwise the result is whether any row changed.
				if (!isSuccess) {
					isSuccess = cnt > 0;
				}
			}
		}

		return isSuccess;

	}

	/**
	 * Rename favorite
	 * 
	 * @param context
	 * @param track
	 * @param mPlaylistName
	 * @param newTitle
	 * @return
	 */
	public static boolean renameFavorite(Context context, Track track, String mPlaylistName, String newTitle) {
		ContentValues values = new ContentValues(1);
		values.put("track_name", newTitle);
		ContentResolver cr = context.getContentResolver();
		String where = "track_id = ?";
		// Without a playlist name, the track is renamed in every playlist that holds it.
		String[] selArg = new String[] { track.getId() };
		if (!TextUtils.isEmpty(mPlaylistName)) {
			where += " AND playlist_name = ?";
			selArg = new String[] { track.getId(), mPlaylistName };
		}
		int cnt = cr.update(MyProvider.FAVORITE_URI, values, where, selArg);
		return cnt > 0;

	}

	/**
	 * Rename playlist
	 * 
	 * @param context
	 * @param oldName
	 * @param name
	 * @return true if succeeded
	 */
	public static boolean renamePlaylist(Context context, String oldName, String name) {
		boolean res = true;
		if (name != null && name.length() > 0) {
			Uri plistUri = MyProvider.PLAYLIST_URI;
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put("playlist_name", name);
			String where = "playlist_name = ?";
			String[] selArg = new String[] { oldName };
			int cnt = cr.update(plistUri, values, where, selArg);
			// Favorites are renamed only if the playlist row itself was renamed. The result then
			// depends on the favorites update, so a playlist with no favorites reports false.
			if (cnt > 0) {
				cnt = cr.update(MyProvider.FAVORITE_URI, values, where, selArg);
			}
			res = cnt > 0;

		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Remove from playlist (Remove specified id from favorite)
	 * 
	 * @param context
	 * @param id
	 * @param playlistName
	 * @param type
	 * @return true if succeeded
	 */
	public static boolean removeFavorite(Context context, String id, String playlistName, String type) {
		ContentResolver cr = context.getContentResolver();
		String where = "track_id = ?";
		ArrayList<String> selargs = new ArrayList<String>();

		selargs.add(id);

		if (!TextUtils.isEmpty(playlistName)) {
			where += " AND playlist_name = ?";
			selargs.add(playlistName);
		}

		// Only after rows are actually deleted are the in-memory favorite map and the main
		// favorite screen updated.
		int cnt = cr.delete(MyProvider.FAVORITE_URI, where, selargs.toArray(new String[0]));
		if (cnt > 0) {
			MyApp.getInstance().removeFromFavoriteMap(id);
			context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		}

		return cnt > 0;
	}

	/**
	 * Remove specified batch from favorites
	 * 
	 * @param context
	 * @param idsBuilder
	 *            - sql IN comma string
	 * @param playlistName
	 * @param type
	 * @return true if succeeded
	 */
	public static boolean removeFavoriteBatch(Context context, String idsBuilder, String playlistName, String type) {
		Log.i("removeFavoriteBatch", idsBuilder);
		int cnt = 0;

		ContentResolver cr = context.getContentResolver();
		// idsBuilder goes straight into the IN clause, so it must be a comma-separated list of ids
		// such as "3,7,9". Only the playlist name is bound as an argument.
		String where = "track_id IN (" + idsBuilder + ")";
		ArrayList<String> selargs = new ArrayList<String>();

		if (!TextUtils.isEmpty(playlistName)) {
			where += " AND playlist_name = ?";
			selargs.add(playlistName);
		}

		cnt = cr.delete(MyProvider.FAVORITE_URI, where, selargs.toArray(new String[0]));

		if (cnt > 0) {
			try {
				MyApp app = MyApp.getInstance();
				// Ids are split on commas and trimmed, so "3, 7" still clears both entries from
				// the map. A failure on one id does not stop the others.
				String[] split = idsBuilder.split(",");
				for (String _id : split) {
					try {
						app.removeFromFavoriteMap(_id.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		}

		return cnt > 0;
	}

	/**
	 * Remove playlist
	 * 
	 * @param context
	 * @param name
	 * @return true if succeeded
	 */
	public static boolean removePlaylist(Context context, String name) {
		boolean res = false;
		if (!TextUtils.isEmpty(name)) {
			ContentResolver cr = context.getContentResolver();
			String where = "playlist_name = ? ";
			String[] selargs = new String[] { name };
			// Favorites are deleted only after their playlist row was deleted. As with renaming,
			// an empty playlist reports false.
			int cnt = cr.delete(MyProvider.PLAYLIST_URI, where, selargs);
			if (cnt > 0) {
				cnt = cr.delete(MyProvider.FAVORITE_URI, where, selargs);
			}
			res = cnt > 0;
		}

		return res;
	}

	/**
	 * Remove the playlist and detach its favorites from it
	 * 
	 * @param context
	 * @param name
	 * @return true if succeeded
	 */
	public static boolean removePlaylistWithoutElements(Context context, String name) {
		boolean res = false;
		if (!TextUtils.isEmpty(name)) {
			ContentResolver cr = context.getContentResolver();
			String where = "playlist_name = ? ";
			String[] selargs = new String[] { name };
			// The playlist row is looked up before it is deleted, so its favorites can be detached.
			Cursor c = cr.query(MyProvider.PLAYLIST_URI, null, where, selargs, null);
			boolean found = c != null && c.moveToFirst();
			// The result first reflects the playlist delete, and is then overwritten by each
			// favorites update below.
			int cnt = cr.delete(MyProvider.PLAYLIST_URI, where, selargs);
			res = cnt > 0;

			if (found) {
				try {
					do {
						ContentValues values = new ContentValues();
						// Favorites are kept but cleared of their playlist name instead of being
						// deleted.
						values.put("playlist_name", "");

						cnt = cr.update(MyProvider.FAVORITE_URI, values, where, selargs);
						res = cnt > 0;
					} while (c.moveToNext());
				} catch (Exception e) {
				}
			}
			if (c != null) {
				c.close();
			}

		}

		return res;
	}

	/**
	 * Create a new playlist
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static boolean createPlaylist(Context context, String name) {
		boolean result = false;
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", name);
		try {
			// Errors from the provider, for example a duplicate name, are swallowed and reported
			// as false.
			Uri uri = cr.insert(MyProvider.PLAYLIST_URI, values);
			result = uri != null;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Remove selected medias to though threads
	 * 
	 * @param ctx
	 * @param info
	 */
	public static void removeMedia(final Context ctx, final MultiSelectInfo info) {

		// This runs on its own thread so that the deletes stay off the caller's thread. Exceptions
		// are only printed, and the caller gets no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaType type = info.getmMediaType();
					// Keys are media ids and values are file paths. Only the paths are used for
					// the file deletes below.
					HashMap<String, String> set = info.getmSelectedIds();
					StringBuilder sb = new StringBuilder();
					int i = 0;
					int setSize = set.size();
					// This joins the keys with commas and no trailing comma, so three ids give
					// "3,7,9".
					for (String key : set.keySet()) {
						i++;
						sb.append(key);
						if (i != setSize) {
							sb.append(",");
						}
					}
					String idsBuilder = sb.toString();
					Log.i("removeMedia", idsBuilder);
					String key_id = MediaStore.MediaColumns._ID;
					String where = key_id + " IN (" + idsBuilder + ")";
					boolean isFavorite = info.ismIsFavorite();
					if (isFavorite) {
						// Favorites are removed before the MediaStore delete, and again after it
						// succeeds.
						removeFavoriteBatch(ctx, idsBuilder, info.getmPlaylistName(), type.name());
					}
					Uri lastUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					// Files are deleted only if at least one MediaStore row was removed.
					// Individual file delete results are ignored.
					int cnt = ctx.getContentResolver().delete(lastUri, where, null);
					if (cnt > 0) {

						for (String path : set.values()) {
							deleteFile(path);
						}
						if (isFavorite) {
							removeFavoriteBatch(ctx, idsBuilder, info.getmPlaylistName(), type.name());
						}
						MyUtils.putGlobalPrefBoolean(ctx, Constant.ACTION_UPDATE_FOLDERS, true);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Remove from favorite/add to favorite batch (selected medias)
	 * 
	 * @param ctx
	 * @param info
	 */
	public static void removeAddFavoriteBatch(final Context ctx, final MultiSelectInfo info) {
		// In favorite mode this confirms and then removes the favorites. Otherwise it opens the
		// batch move screen with the selected ids.
		try {
			MediaType type = info.getmMediaType();
			HashMap<String, String> set = info.getmSelectedIds();
			StringBuilder sb = new StringBuilder();
			int i = 0;
			int setSize = set.size();
			for (String key : set.keySet()) {
				i++;
				sb.append(key);
				if (i != setSize) {
					sb.append(",");
				}
			}
			final String idsBuilder = sb.toString();
			Log.i("removeMedia", idsBuilder);

			boolean isFavorite = info.ismIsFavorite();
			if (isFavorite) {
				// ctx is used to build an AlertDialog, so it must be a context that can show a
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				String title = ctx.getString(R.string.remove_from_favorite);
				builder.setTitle(title);
				builder.setMessage(title + " " + set.size() + " " + ctx.getString(R.string.items) + " ?");

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The application context is passed to the worker thread so that
								// it does not rely on the dialog's context after the click.
								removeFavoriteBatch(ctx.getApplicationContext(), idsBuilder, info.getmPlaylistName(),
										type.name());
							}
						}).start();

					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				ArrayList<String> list = new ArrayList<String>();
				for (String _id : set.keySet()) {
					list.add(_id);
				}
				// EXTRA_TRACK carries the selected ids as an ArrayList, and EXTRA_TYPE carries the
				// media type name.
				ctx.startActivity(new Intent(ctx, MoveToPlaylistBatchActivity.class).putExtra(Constant.EXTRA_TRACK, list)
						.putExtra(Constant.EXTRA_TYPE, type.name()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Move to a different playlist
	 * 
	 * @param context
	 * @param track
	 * @param playlistName
	 * @return true if succeeded
	 */
	public static boolean moveToPlaylist(Context context, Track track, String playlistName) {
		boolean res = true;

		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		String where = "track_id = ?";
		String[] arg = new String[] { track.getId() };
		try {
			// Every favorite row of this track moves to the new playlist, whichever playlist it
			// was in before.
			int cnt = cr.update(MyProvider.FAVORITE_URI, values, where, arg);
			if (cnt > 0) {
				context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
			}
			res = cnt > 0;
		} catch (Exception e) {
			res = false;
		}

		return res;
	}

	/**
	 * Batch move to a different playlist
	 * 
	 * @param context
	 * @param idsBuilder
	 * @param playlistName
	 * @return true if succeeded
	 */
	public static boolean moveToPlaylistBatch(Context context, String idsBuilder, String type, String playlistName) {
		boolean res = false;
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		// idsBuilder is concatenated into the IN clause just as in removeFavoriteBatch, with the
		// same comma-separated format.
		String where = "track_id IN (" + idsBuilder + ")";
		try {
			int cnt = cr.update(MyProvider.FAVORITE_URI, values, where, null);
			if (cnt > 0) {
				context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
			}
			res = cnt > 0;
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * Add to playlist batch
	 * 
	 * @param context
	 * @param ids
	 * @param playlistName
	 * @param type
	 * @return number of inserted items
	 */
	public static int addToPlaylistBatch(Context context, List<String> ids, String playlistName, String type) {
		int count = 0;
		ContentResolver contentResolver = context.getContentResolver();
		// Each id is inserted separately. A failed insert is skipped and does not stop the rest,
		// and the broadcast is sent once at the end.
		for (String id : ids) {
			try {
				final ContentValues cv = new ContentValues(3);
				cv.put("track_id", id);
				cv.put("playlist_name", playlistName);
				putType(contentResolver, cv, id, type);
				Uri uri = contentResolver.insert(MyProvider.FAVORITE_URI, cv);
				if (uri != null) {
					count++;
					MyApp.getInstance().addToFavoriteMap(id);
				}
			} catch (Exception e) {
			}
		}
		if (count > 0) {
			context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		}
		return count;
	}

	/**
	 * Only the given type string is stored. The resolver and id parameters are not used.
	 */
	private static void putType(ContentResolver contentResolver, ContentValues cv, String id, String type) {
		cv.put("type", type);
	}

	/**
	 * Adds the given track to the specified playlist
	 * 
	 * @param context
	 * @param track
	 * @param playlistName
	 * @return true if succeeded
	 */
	public static boolean addToPlaylist(Context context, Track track, String playlistName) {
		boolean res = false;
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		values.put("track_id", track.getId());
		String type = track.getType();
		Log.i("addToPlaylist()", type + "");
		String id = track.getId();
		putType(cr, values, id, type);
		try {
			Uri uri = cr.insert(MyProvider.FAVORITE_URI, values);
			if (uri != null) {
				MyApp.getInstance().addToFavoriteMap(track.getId());
				context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Update favorite after track has been moved to specified path and the id
	 * changed
	 * 
	 * @param ctx
	 * @param track
	 * @param path
	 */
	public static void updateFavoriteAfterMovedToFolder(Activity ctx, Track track, String path) {
		ContentResolver cr = ctx.getContentResolver();
		try {

			// After a move the track has a new MediaStore id. It is looked up by its new path in
			// the Files table.
			String filter = MediaStore.MediaColumns.DATA + " = ?";
			String[] filterArg = { String.valueOf(path) };
			Cursor c = cr.query(MediaStore.Files.getContentUri("external"), new String[] { MediaStore.MediaColumns._ID },
					filter, filterArg, null);
			if (c != null && c.moveToFirst()) {
				String newId = c.getString(c.getColumnIndex(MediaStore.MediaColumns._ID));
				ContentValues values = new ContentValues();
				values.put("track_id", String.valueOf(newId));
				String where = "track_id = ?";
				String[] selargs = new String[] { String.valueOf(track.getId()) };
				// All favorite rows that still hold the old id are switched to the new one, so the
				// track stays in its playlists.
				cr.update(MyProvider.FAVORITE_URI, values, where, selargs);
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the given item has a bookmark already set
	 * 
	 * @param context
	 * @param mPage
	 * @param track
	 * @return
	 */
	public static boolean checkIfBookmarkExist(Activity context, Constant.Pages mPage, Track track) {
		boolean result = false;
		ContentResolver cr = context.getContentResolver();
		String where = "name = ? AND type = ?";
		// Item bookmarks are matched by track name and page, not by track id.
		String[] args = { track.getName(), mPage.name() };
		Cursor c = cr.query(MyProvider.BOOKMARK_URI, null, where, args, null);
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}

		return result;
	}

	/**
	 * Check if the given folder has a bookmark already set
	 * 
	 * @param context
	 * @param fm
	 * @return
	 */
	public static boolean checkIfBookmarkFolderExist(Activity context, FolderModel fm) {
		boolean result = false;
		String type = fm.getType().name();
		// Folder bookmarks are always stored and looked up under FOLDER_MUSIC, whatever the
		// folder's own type is.
		String typeName = Constant.Pages.FOLDER_MUSIC.name();

		ContentResolver cr = context.getContentResolver();
		String where = "id = ? AND type = ?";
		// The folder's data value acts as the bookmark id.
		String[] args = { fm.getData(), typeName };
		Cursor c = cr.query(MyProvider.BOOKMARK_URI, null, where, args, null);
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}

		return result;
	}

	/**
	 * Add to bookmark readable item
	 * 
	 * @param context
	 * @param mPage
	 * @param track
	 * @return
	 */
	public static boolean addToBookmark(Activity context, Constant.Pages mPage, Track track) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", String.valueOf(track.getName()));
		values.put("id", String.valueOf(track.getId()));
		values.put("type", mPage.name());

		return cr.insert(MyProvider.BOOKMARK_URI, values) != null;
	}

	/**
	 * Add to bookmark folder
	 * 
	 * @param context
	 * @param fm
	 * @return
	 */
	public static boolean addToBookmarkFolder(Activity context, FolderModel fm) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", String.valueOf(fm.getName()));
		values.put("id", String.valueOf(fm.getData()));
		String type = fm.getType().name();
		String typeName = Constant.Pages.FOLDER_MUSIC.name();
		values.put("type", typeName);
		// "other" stores the folder's ids value as text.
		values.put("other", String.valueOf(fm.getIds()));
		return cr.insert(MyProvider.BOOKMARK_URI, values) != null;
	}

	/**
	 * Remove from bookmark the given readable item
	 * 
	 * @param context
	 * @param type
	 * @param fileName
	 * @return
	 */
	public static boolean removeFromBookmark(Context context, String type, String fileName) {
		ContentResolver cr = context.getContentResolver();
		String where = "type = ? AND name = ?";
		String[] args = { type, fileName };
		// Deletes every bookmark with this type and name, and reports whether any was found.
		int deleted = cr.delete(MyProvider.BOOKMARK_URI, where, args);
		return deleted > 0;
	}

	/**
	 * Remove the folder from the bookmark
	 * 
	 * @param context
	 * @param typeName
	 * @param id
	 * @return
	 */
	public static boolean removeFromBookmarkFolder(Context context, String typeName, String id) {
		ContentResolver cr = context.getContentResolver();
		String where = "type = ? AND id = ?";
		String[] args = { typeName, id };
		int deleted = cr.delete(MyProvider.BOOKMARK_URI, where, args);
		return deleted > 0;
	}

	/**
	 * Get Track from the favorite list by given track id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static Track getFavorite(Activity context, String id) {
		Track track = null;
		ContentResolver cr = context.getContentResolver();

		String where = "track_id = ?";
		String[] args = { id };
		Cursor c = cr.query(MyProvider.FAVORITE_URI, null, where, args, null);
		if (c != null) {
			if (c.getCount() > 0) {
				// Only the first matching row is read. The returned Track holds the playlist name
				// in its name field, not the track name.
				if (c.moveToFirst()) {
					String oldId = c.getString(c.getColumnIndex("track_id"));
					String playlist_name = c.getString(c.getColumnIndex("playlist_name"));
					String type = c.getString(c.getColumnIndex("type"));
					track = new Track();
					track.setId(oldId);
					track.setName(playlist_name);
					track.setType(type);
				}
			}
			c.close();
		}
		// Returns null when the id is not in any playlist, or when the query returns no cursor.
		return track;
	}
}
