package com.zenvotix.invenio.mp3.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.model.Track;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Each item is a timestamp in milliseconds into the track; each row shows that time as text and
 * the video frame nearest to it.
 */
public class TakePicturesAdapter extends ArrayAdapter<Integer> {

	private static final String TAG = "TakePicturesAdapter";
	private LayoutInflater mInflater;
	private MediaMetadataRetriever mRetriever;
	private int mLayoutId = R.layout.row_take_pictures;
	private int mDuration;
	private int mPosition;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private Context ctx;
	private ExecutorService mExecutor;
	private Track mTrack;
	private Handler mHandler;

	public TakePicturesAdapter(Context ctx, Track track, int position,
			MediaMetadataRetriever retriever, int duration,
			ExecutorService executor) {
		super(ctx, 0);
		mTrack = track;
		mPosition = position;
		mDuration = duration;
		mRetriever = retriever;
		this.ctx = ctx;
		mFormatBuilder = new StringBuilder();
		// The formatter writes into mFormatBuilder, so stringForTime must clear the builder before
		// each call and is not safe to call from more than one thread at once.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mInflater = LayoutInflater.from(ctx);
		mExecutor = executor;
		// Created on the constructing thread, so posts from the executor run back on that thread's
		// looper, which must be the UI thread.
		mHandler = new Handler();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so a late frame from an
		// earlier task can only land on a row it created.
		final View row = mInflater.inflate(mLayoutId, parent, false);

		final TextView title = (TextView) row.findViewById(R.id.title);

		final ImageView image = (ImageView) row
				.findViewById(R.id.imageTakePicturesRow);

		final Integer timeMs = getItem(position);

		final String time = stringForTime(timeMs) + "";

		title.setText(time);

		// The tag pairs the time label with the frame; it holds a null frame until extraction
		// finishes.
		image.setTag(Pair.create(time, null));

		// Extract the frame off the UI thread, then show it on the UI thread
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// timeMs is in milliseconds and getFrameAtTime takes microseconds; multiplying by
					// 1000L widens to long first, so 3,000,000 ms becomes 3,000,000,000 us without
					// int overflow.
					Bitmap frame = mRetriever.getFrameAtTime(timeMs * 1000L,
							MediaMetadataRetriever.OPTION_CLOSEST);

					mHandler.post(new Runnable() {
						public void run() {
							if (frame != null) {
								image.setImageBitmap(frame);
							} else {
								image.setImageBitmap(null);
							}
							image.setTag(Pair.create(time, frame));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return row;
	}

	/**
	 * Formats milliseconds as m:ss with two digits, adding hours only when there are any: 75,000
	 * gives "01:15", 3,725,000 gives "1:02:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}
}
