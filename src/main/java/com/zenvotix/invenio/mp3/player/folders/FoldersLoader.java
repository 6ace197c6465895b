/*
 * Scans the shared audio store in the background and groups every track by the directory part of
 * its file path, producing one FolderModel per directory. The store is queried for track ids and
 * file paths only, and each row is added to the model for its directory, which is created on first
 * sight. Each model then receives the media type, the full directory path and the last path
 * segment as its name. The list is sorted according to the saved folder sort setting. Rows that
 * fail to parse and failed sorts are logged and skipped rather than ending the load.
 */
package com.zenvotix.invenio.mp3.player.folders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FoldersLoader {
    protected static final String TAG = "FoldersLoader";

    private FoldersLoader() {
    }

    /**
     * Nothing here starts loading; ctx and type are captured by the anonymous loader, and
     * BaseFolders calls forceLoad after initLoader.
     */
    public static Loader<ArrayList<FolderModel>> init(final Context ctx, final MediaType type) {
        return new AsyncTaskLoader<ArrayList<FolderModel>>(ctx) {

            @Override
            public ArrayList<FolderModel> loadInBackground() {
                ContentResolver cr = ctx.getContentResolver();
                String data = Media.DATA;
                String id = Media._ID;

                String[] proj = { id, data };
                // With no selection and no sort order, every row of the external audio table is
                // read.
                Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

                // group track ids by their parent directory
                HashMap<String, FolderModel> map = new HashMap<String, FolderModel>();
                if (c != null && c.moveToFirst()) {
                    do {
                        try {
                            String path = c.getString(c.getColumnIndex(data));
                            String trackId = c.getString(c.getColumnIndex(id));

                            // For example, "/sdcard/Music/Rock/a.mp3" gives folderPath
                            // "/sdcard/Music/Rock". A path with no separator, or a null path,
                            // throws here and the catch below skips that row.
                            int index = path.lastIndexOf(File.separator);
                            String folderPath = path.substring(0, index);

                            // Tracks in the same directory share one model, so its ids accumulate
                            // in cursor order.
                            if (map.containsKey(folderPath)) {
                                FolderModel fm = map.get(folderPath);
                                fm.addId(trackId, path);
                            } else {
                                FolderModel fm = new FolderModel();
                                fm.addId(trackId, path);
                                map.put(folderPath, fm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (c.moveToNext());
                }
                // Closed after the loop, so the cursor is released even when it held no rows.
                if (c != null) {
                    c.close();
                }

                ArrayList<FolderModel> list = new ArrayList<FolderModel>();

                // HashMap iteration order is unspecified, so the list order before sorting is
                // arbitrary.
                for (Map.Entry<String, FolderModel> entry : map.entrySet()) {
                    FolderModel folder = entry.getValue();
                    folder.setType(type);
                    String key = entry.getKey();
                    folder.setData(key);
                    // Continuing the example, the key "/sdcard/Music/Rock" yields the name "Rock".
                    int fromIndex = key.lastIndexOf(File.separator);

                    String name = key.substring(fromIndex + 1, key.length());
                    folder.setName(name);

                    list.add(folder);
                }

                try {
                    // Values 0 and 1 sort by name ignoring case, ascending and descending. Values
                    // 2 and 3 sort by name length and 4 and 5 by getCount(). Any other value
                    // leaves the map's order.
                    switch (MySettings.sortPositionFolder) {
                        case 0:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    return (one.getName().compareToIgnoreCase(two.getName()));
                                }
                            });
                            break;
                        case 1:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    return (two.getName().compareToIgnoreCase(one.getName()));
                                }
                            });
                            break;
                        case 2:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    // Shorter names come first: "Pop" (3) sorts before "Classical"
                                    // (9). Equal lengths keep their relative order because
                                    // Collections.sort is stable.
                                    return Integer.valueOf(one.getName().length()).compareTo(
                                            two.getName().length());
                                }
                            });
                            break;
                        case 3:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    return Integer.valueOf(two.getName().length()).compareTo(
                                            one.getName().length());
                                }
                            });
                            break;
                        case 4:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    return Integer.valueOf(one.getCount()).compareTo(
                                            two.getCount());
                                }
                            });
                            break;
                        case 5:
                            Collections.sort(list, new Comparator<FolderModel>() {

                                @Override
                                public int compare(FolderModel one, FolderModel two) {
                                    return Integer.valueOf(two.getCount()).compareTo(
                                            one.getCount());
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // A failing comparison is logged and the list is still returned, in an order
                    // that need not match the setting.
                    e.printStackTrace();
                }
                return list;
            }
        };
    }
}
