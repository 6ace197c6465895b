/*
 * Shows a track's album artwork full screen with no title bar. onCreate reads the track and media
 * type from the launching intent. loadImageMedia then asks MyImageUtil for a 600 by 600 bitmap
 * keyed by the track's album id. If the track is missing or no bitmap comes back, a short toast is
 * shown and the activity finishes.
 */
package com.zenvotix.invenio.mp3.player.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

public class PictureActivity extends Activity {

	private Track mTrack;
	private MediaType mType;
	private MyImageUtil mMyImageUtil;
	private ImageView mImage;
	private ProgressBar mProgressBar;
	private String mAlbumId, mArtwork;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);

		super.onCreate(savedInstanceState);

		mTrack = getIntent().getParcelableExtra(Constant.EXTRA_TRACK);
		mType = (MediaType) getIntent().getSerializableExtra(Constant.EXTRA_TYPE);

		// Without a track there is no album id to look up, so the screen closes at once.
		if (mTrack == null) {
			Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
			PictureActivity.this.finish();
		} else {
			mImage = (ImageView) findViewById(R.id.image);

			mMyImageUtil = MyApp.getInstance().getMyImageUtil();
			loadImageMedia();
		}
	}

	private void loadImageMedia() {
		// Only MUSIC is handled, so any other media type leaves the ImageView empty.
		switch (mType) {
		case MUSIC:
			// The album id is stored as a string and parsed with Long.valueOf, so a non-numeric id
			// throws NumberFormatException here.
			Bitmap bmp = MyImageUtil.getArtworkAudio(PictureActivity.this,
					Long.valueOf(mTrack.getAlbumId()), 600, 600);
			if (bmp != null) {
				mImage.setImageBitmap(bmp);
			} else {
				Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
				PictureActivity.this.finish();
			}
		}
	}
}
