/*
 * Does two jobs on one background thread per start. First it refills MyApp's favorite map from the
 * favorite table. Then it writes a PNG cover for each music album that has no cached file yet.
 * After that it broadcasts ACTION_UPDATE_PLAYING_ROW and stops itself with its start id. Albums
 * whose artwork cannot be read are put in the image util's failed map. onBind returns null, so the
 * service can only be started.
 */
package com.zenvotix.invenio.mp3.player.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.db.MyProvider;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads the favorite track ids into MyApp's favorite map and caches each music album's cover as a
 * PNG in the covers folder, off the main thread, then asks the lists to redraw and stops.
 */
public class SetupService extends Service {

	private static final String TAG = "SetupService";
	/**
	 * Width and height passed to getArtworkAudio for every cover.
	 */
	private static final int COVER_SIZE = 200;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The work runs off the main thread, and START_NOT_STICKY means a killed service is not
		// restarted to redo it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadFavorites();
				cacheCovers();
				sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYING_ROW));
				// Stopping with this start id leaves the service running if a newer start arrived
				// in the meantime.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void loadFavorites() {
		MyApp app = MyApp.getInstance();
		// Cleared first so that track ids removed from the table since the last load drop out of
		// the map.
		app.clearFavoriteMap();
		Cursor cursor = getContentResolver().query(MyProvider.FAVORITE_URI, new String[] { "track_id" }, null,
				null, null);
		// A null cursor leaves the map empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				app.addToFavoriteMap(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
	}

	private void cacheCovers() {
		MyImageUtil imageUtil = MyApp.getInstance().getMyImageUtil();
		// The selection closes the WHERE parenthesis early so GROUP BY album gives one row per album.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ALBUM_ID }, "is_music != 0) GROUP BY (album", null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				long albumId = cursor.getLong(0);
				String fn = MyImageUtil.getAudioFilename(albumId);
				File file = imageUtil.getFileCovers(fn);
				// A cover file that already exists is never rewritten, so it is kept even if the
				// album's artwork later changes.
				if (file.exists()) {
					continue;
				}
				Bitmap bitmap = MyImageUtil.getArtworkAudio(this, albumId, COVER_SIZE, COVER_SIZE);
				if (bitmap == null) {
					// Marks the album's filename in the failed map with an empty value; no file is
					// written for it.
					imageUtil.getmFaildedImage().put(fn, "");
					continue;
				}
				try {
					// PNG is lossless, so the quality of 100 has no effect; a failed write is only
					// logged and the loop moves on to the next album.
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					Log.i(TAG, "cannot save " + fn, e);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes the file at full size with BitmapFactory, using no options.
	 */
	public static Bitmap retrieveData(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
