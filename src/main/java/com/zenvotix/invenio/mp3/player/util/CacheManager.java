package com.zenvotix.invenio.mp3.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheManager {
    private static final String TAG = "CacheManager";
    /**
     * Cache size cap in bytes; storing a bitmap that would push the cache directory past this
     * first deletes files.
     */
    private static final long MAX_SIZE = 10242880L;
    private Context mContext;

    public CacheManager(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the bitmap as PNG in the internal cache under the given name
     *
     * @param bitmap   bitmap to store
     * @param fileName cache name, '/' is replaced by '_'
     */
    public void cacheData(final Bitmap bitmap, final String fileName) {
        final String cacheName = fileName.replaceAll("/", "_");
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] buffer = baos.toByteArray();

        final File cacheDir = mContext.getCacheDir();
        final long dirSize = getDirSize(cacheDir);

        // Size the directory would reach after this write; only top-level regular files are
        // counted.
        final long needSize = dirSize + buffer.length;

        if (needSize > MAX_SIZE) {
            Log.i(TAG, "cleanDir");
            // Only the excess over the cap is freed, so the cache ends near the cap rather than
            // empty, e.g. 10,000,000 held plus 300,000 new gives 57,120 to free.
            final long spaceNeeded = needSize - MAX_SIZE;
            //cleaning up the cache
            cleanDir(cacheDir, spaceNeeded);
        }

        // An existing entry with the same name is overwritten.
        final File file = new File(cacheDir, cacheName);
        FileOutputStream fop = null;

        try {
            fop = new FileOutputStream(file);
            fop.write(buffer);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (fop != null) {
                try {
                    fop.flush();
                    fop.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Retrieve data from InternalCache follow given filename
     *
     * @param fileName cache name, '/' is replaced by '_'
     * @return Bitmap
     */
    public Bitmap retrieveData(final String fileName) {
        final String cacheName = fileName.replaceAll("/", "_");
        final File cacheDir = mContext.getCacheDir();
        final File file = new File(cacheDir, cacheName);

        // File is not exists, do nothing!
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), MyImageUtil.sBitmapOptionsCache);

    }

    /**
     * Clean Dir with a number of bytes to be made free
     *
     * @param dir         dir
     * @param bytesNeeded bytesNeeded
     */
    private static void cleanDir(final File dir, final long bytesNeeded) {

        long bytesDeleted = 0;
        final File[] files = dir.listFiles();

        // Files are deleted in whatever order listFiles returns, not oldest first, and a deleted
        // length counts even if delete fails.
        for (final File file : files) {
            bytesDeleted += file.length();
            file.delete();

            if (bytesDeleted >= bytesNeeded) {
                break;
            }
        }

    }

    /**
     * Get Directory Size
     *
     * @param dir directory
     * @return dirSize
     */
    private static long getDirSize(final File dir) {

        long size = 0;
        final File[] files = dir.listFiles();

        for (final File file : files) {
            if (file.isFile()) {
                size += file.length();
            }
        }

        return size;
    }

    public boolean isExistOnCache(final String filename) {
        final File cacheDir = mContext.getCacheDir();
        // As in cacheData and retrieveData, '/' is replaced by '_'.
        final File file = new File(cacheDir, filename.replaceAll("/", "_"));
        return file.exists();
    }

}
