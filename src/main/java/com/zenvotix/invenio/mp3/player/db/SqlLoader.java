/*
 * Relates music tracks in the device MediaStore to their genres. One scan builds a map from audio
 * id to genre name, and another collects the tracks whose genre equals a given name. Both walk
 * every music row and run a separate genre query for each audio id, keeping only the first genre
 * row. The two loader factories wrap these scans in AsyncTaskLoader so they run off the calling
 * thread. initTrack turns the outer cursor's current media row into a Track, so that cursor must
 * still be on the matching row and must carry all media columns.
 */
package com.zenvotix.invenio.mp3.player.db;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static helpers; the private constructor stops any instance from being made.
 */
public class SqlLoader {
    private SqlLoader() {
    }

    protected final static String TAG = "SqlLoader";

    /**
     * Builds a map from audio id (as a string) to its trimmed genre name, querying the genres
     * table once per music track. Only the first genre row per track is kept, and tracks with no
     * or empty genre are left out. Any exception stops the scan, is logged and returns whatever was
     * collected so far; the broadcast is sent either way.
     */
    public static HashMap<String, String> getGenresMap(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String[] uiBindFrom = {MediaStore.Audio.Media._ID, MediaStore.Audio.Genres.NAME};
            int musicId;
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] idProjection = {MediaStore.Audio.Media._ID};
            Cursor cursor = ctx.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    idProjection, selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The _ID column is read as text and parsed because getContentUriForAudioId
                    // takes an int; a NumberFormatException here is caught below and ends the
                    // whole scan.
                    musicId = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID)));
                    // The "external" volume name matches EXTERNAL_CONTENT_URI used for the outer
                    // query, so the ids refer to the same table.
                    Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", musicId);
                    Cursor c = ctx.getContentResolver().query(uri, uiBindFrom, null, null, null);
                    if (c != null) {
                        // If the genre cursor lacks the NAME column this throws, and the catch
                        // block ends the scan with the partial map.
                        int genre_column_index = c.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                        if (c.moveToFirst()) {
                            String s = c.getString(genre_column_index);
                            if (!TextUtils.isEmpty(s)) {
                                // Keys are decimal strings of the id, so id 42 with genre " Rock "
                                // is stored as "42" -> "Rock".
                                map.put(String.valueOf(musicId), s.trim());
                            }
                        }
                        // Each inner cursor is closed before the outer cursor moves on, so at most
                        // two cursors are open at once.
                        c.close();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getGenresMap", e);
        }
        // The broadcast sits outside the try, so listeners are told the scan finished even when it
        // failed part way.
        ctx.sendBroadcast(new Intent(
                Constant.ACTION_UPDATE_MAIN_GENRES));
        return map;
    }

    /**
     * Wraps getGenresMap so its per-track genre queries run in loadInBackground; the captured ctx
     * is used for both the queries and the broadcast.
     */
    public static Loader<HashMap<String, String>> initGenresMap(Context ctx) {
        AsyncTaskLoader<HashMap<String, String>> loader = new AsyncTaskLoader<HashMap<String, String>>(
                ctx) {
            @Override
            public HashMap<String, String> loadInBackground() {
                return SqlLoader.getGenresMap(ctx);
            }
        };
        return loader;
    }

    /**
     * Loads every music track whose first genre equals genre after trimming both sides. The full
     * media row is requested (null projection) because initTrack reads title, path, artist, album
     * and duration from it.
     */
    public static Loader<ArrayList<Track>> initGenreTracks(Context ctx, String genre) {
        AsyncTaskLoader<ArrayList<Track>> loader = new AsyncTaskLoader<ArrayList<Track>>(
                ctx) {
            @Override
            public ArrayList<Track> loadInBackground() {
                Log.i("|||", "initGenreTracks()"
                        );
                ArrayList<Track> list = new ArrayList<>();
                String[] uiBindFrom = {MediaStore.Audio.Media._ID, MediaStore.Audio.Genres.NAME};
                int musicId;
                String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                // No sort order is given, so the result list follows the provider's default row
                // order.
                Cursor cursor = ctx.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, selection, null, null);

                // Unlike getGenresMap, nothing here catches exceptions, so a failed parse or
                // column lookup propagates out of loadInBackground.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        musicId = Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID)));
                        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", musicId);
                        Cursor c = ctx.getContentResolver().query(uri, uiBindFrom, null, null, null);
                        if (c != null) {
                            int genre_column_index = c.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                            if (c.moveToFirst()) {
                                String s = c.getString(genre_column_index);
                                // A genre row without a name matches no genre.
                                if(s != null && genre.trim().equals(s.trim())) {
                                    Log.i("initGenreTracks", genre+" - "+s );
                                    // initTrack reads the outer cursor's current row, so it has to
                                    // run before moveToNext advances it.
                                    list.add(SqlLoader.initTrack(cursor, s));
                                }
                            }
                            c.close();
                        }

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return list;
            }
        };
        return loader;
    }

    /**
     * getColumnIndex returns -1 for a missing column, so the cursor passed in must hold every
     * column read here, which a null projection gives.
     */
    private static Track initTrack(Cursor cursor, String genre) {
        Track track = new Track();
        String trackName = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.TITLE));
        String trackPath = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.DATA));
        String trackId = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media._ID));
        String artistName = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String albumId = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String albumName = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
        // DURATION is in milliseconds and integer division truncates, so 215900 ms becomes 215 s
        // before formatting.
        int duration = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;
        track.setId(trackId);
        track.setName(trackName);
        track.setArtistName(artistName);
        track.setAlbumName(albumName);
        track.setAlbumId(albumId);
        track.setStreamUrl(trackPath);
        track.setDuration(MyUtils.secondsToString(duration));
        // Tags every track built here with the MUSIC media type name.
        track.setType(MediaType.MUSIC.name());
        return track;
    }
}
