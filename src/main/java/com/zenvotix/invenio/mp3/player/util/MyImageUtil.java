/*
 * Loads album-art bitmaps for audio tracks. It reads artwork from the media store's album-art
 * content URI and scales it to a requested size. It builds cover PNG names from an album id or a
 * video path's hash and looks those files up in a private "covers" directory. Loaders show a
 * default shadow bitmap when a name is in the failed-image map, or when the cover file is missing
 * or unreadable. The constructor sets up the static decode options, which getArtworkAudio and
 * CacheManager.retrieveData then reuse.
 */
package com.zenvotix.invenio.mp3.player.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.service.SetupService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class MyImageUtil {

	private static final Uri sArtworkUri=Uri.parse("content://media/external/audio/albumart");
	
	private Context mContext;
	
	private File mCacheDir;
	private Bitmap mDefaultBitmap;
	private Bitmap mPreloadingBitmap;
	private BitmapDrawable mDefaultDrawable = null;
	/**
	 * Keys are cover file names as built by getAudioFilename. Only a key's presence is checked
	 * here, and a hit makes both loaders use the default bitmap without touching the disk.
	 */
	private ConcurrentHashMap<String,Object> mFaildedImage;
	
	/**
	 * Static and mutable: each constructor call resets it, and getArtworkAudio changes
	 * inJustDecodeBounds and inSampleSize on it. Later decodes, including
	 * CacheManager.retrieveData, use whatever sample size the last artwork decode left.
	 */
	public static BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	
	public MyImageUtil(Context context) {
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
		sBitmapOptionsCache.inDither = false;
		sBitmapOptionsCache.inSampleSize = 1;
		this.mFaildedImage = new ConcurrentHashMap<String, Object>();
		this.mContext = context;
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), 
				R.drawable.drop_shadow_image,sBitmapOptionsCache);
		mPreloadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), 
				R.drawable.ic_preloading,sBitmapOptionsCache);
		mDefaultDrawable = new BitmapDrawable(context.getResources(), mDefaultBitmap);
		// getDir opens or creates an app-private directory named "covers". Cover files are
		// resolved here, not in the cache directory that CacheManager uses.
		mCacheDir = context.getDir("covers", Context.MODE_PRIVATE);
	}
	
	public static Bitmap getArtworkAudio(Context context,long album_id, int w, int h) {
		
		w = w -1 ;
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");

		        int sampleSize = 1;
		        // This first pass only fills outWidth and outHeight, without allocating pixels.
		        // The same descriptor is decoded again below for the actual bitmap.
		        sBitmapOptionsCache.inJustDecodeBounds = true;
		        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
		        int nextWidth = sBitmapOptionsCache.outWidth >> 1;
		        int nextHeight = sBitmapOptionsCache.outHeight >> 1;
		        // Doubles the sample size while halving still leaves both sides above the target.
		        // Example: w passed as 301 becomes 300 and h is 300; a 1200x1200 image gives next
		        // 600, so sampleSize becomes 2, then next 300 stops the loop and the image decodes
		        // at 600x600.
		        while (nextWidth>w && nextHeight>h) {
		            sampleSize <<= 1;
		            nextWidth >>= 1;
		            nextHeight >>= 1;
		        }

		        sBitmapOptionsCache.inSampleSize = sampleSize;
		        sBitmapOptionsCache.inJustDecodeBounds = false;
		        Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);

		        if (b != null) {
		            // After the second decode, outWidth and outHeight hold the decoded size, so
		            // the 600x600 example is rescaled to exactly 300x300. The unscaled bitmap is
		            // recycled only when createScaledBitmap returned a different object.
		            if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
		                Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
		                if (tmp != b) b.recycle();
		                b = tmp;
		            }
		        }
		        return b;
			} catch (FileNotFoundException e) {
			} finally {
				// A missing artwork entry throws FileNotFoundException and falls through to the
				// null return. The descriptor is closed whenever it was opened, and close errors
				// are ignored.
				try {
					if (fd != null)
						fd.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	
	}
	
	public ConcurrentHashMap<String,Object> getmFaildedImage() {
		return mFaildedImage;
	}
	
	public void loadImageAudio(String uri,ImageView imageView) {
		if (!TextUtils.isEmpty(uri))
			Picasso
			.with(mContext)
			.load(uri)
			.placeholder(R.drawable.ic_preloading)
			.error(mDefaultDrawable)
			.into(imageView);
	}
	
	public void loadImageLocalAudio(long albumId, ImageView imageView) {
		String fn = MyImageUtil.getAudioFilename(albumId);
		
		if (mFaildedImage.containsKey(fn))
			imageView.setImageBitmap(mDefaultBitmap);
		else {
			File file = getFileCovers(fn);
			// Picasso shows ic_preloading while it loads the file URI, and mDefaultDrawable if the
			// load fails.
			if (file.exists() && file.canRead())
				loadImageAudio("file:///" + file.getAbsolutePath(), imageView);
			else
				imageView.setImageBitmap(mDefaultBitmap);
		}
	}
	
	public static String getAudioFilename(final long albumId) {
        return getAudioFilename(String.valueOf(albumId));
	}
    
    public static String getAudioFilename(final String seed) {
        return "audio_" + seed + ".png";
    }
    
    public static String getVideoFilename(final String path) {
        // Returns null for a null or empty path; otherwise the name depends only on
        // path.hashCode(), so a given path always maps to the same name.
        return TextUtils.isEmpty(path) ? null : "video_" + path.hashCode()+ ".png";
    }
    
    public Bitmap getThumbAudio(String albumId) {
    	String fn = MyImageUtil.getAudioFilename(albumId);
    	Bitmap bitmap = null;
    	if (mFaildedImage.containsKey(fn)) 
    		bitmap = mDefaultBitmap;
    	else {
	    	File file = getFileCovers(fn);
	    	if (file.exists()) 
	    		bitmap = SetupService.retrieveData(file);
	    	// A missing file and a null result from SetupService.retrieveData both end at
	    	// mDefaultBitmap.
	    	if (bitmap == null)
	    		bitmap = mDefaultBitmap;	
    	}	
    	return bitmap;
    }
    
    
    public File getFileCovers(String filename) {
    	return new File(mCacheDir,filename);
    }

}
