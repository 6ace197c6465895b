/*
 * Builds the shared player bar for the activities that extend this class: playback buttons, a seek
 * bar, track details, cover art and a pop-up volume panel. Button taps become intents sent to
 * MyPlayerService, and the volume and seek bars call the player engine taken from MyApp directly.
 * While the activity is resumed, a listener registered with MyApp pushes track changes, progress,
 * buffering and play or pause state back into these views. A broadcast receiver registered in
 * onCreate and removed in onDestroy redraws the shuffle and repeat icons whenever the player bar
 * update action is sent.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.image.PictureActivity;
import com.zenvotix.invenio.mp3.player.layout.TracksListActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngine;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngineListener;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist;
import com.zenvotix.invenio.mp3.player.submenu.MenuMusicActivity;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

public abstract class PlayerActivity extends BaseActivity {
	private ImageButton mPlay;
	private ImageButton mNext;
	private ImageButton mPrev;
	private ImageButton mShuffle;
	private ImageButton mRepeat;
	private ImageButton mPlaylist;
	private ImageButton mSound;
	protected LinearLayout mPlayerBar;
	private SeekBar mProgressBar;
	private TextView mCurrentTime;
	private TextView mFullTime;
	private ImageView mImageSong;
	private ImageButton mMenuPlayerButton;
	private SeekBar mVolumeSeekBar;
	private ToggleButton mSoundImage;
	private Handler mHandler;
	private RelativeLayout mSoundSec;

	private TextView mTitleSong,mAlbumSong,mArtistSong;
	private MyPlayerEngineListener mPlayerEngineListener;
	private MyImageUtil mMyImageUtil;
	private MyApp mApp;


	private void share(Track track) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.getStreamUrl()));
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_music)));
	}
	/**
	 * One listener serves every player button and tells them apart by view id; a registered view
	 * with no case here, such as the player bar, does nothing on click.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The playlist and the selected track may be null. Only the actions that need the track,
			// the picture and the menu, check for null.
			final MyPlaylist playlist = getPlayerEngine().getPlaylist();
			final Track track = playlist == null ? null : playlist.getSelectedTrack();

			switch (v.getId()) {
				case R.id.play:
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_TOGGLE_PLAYBACK));
					break;
				case R.id.next:
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_NEXT));
					break;
				case R.id.prev:
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_PREV));
					break;
				// The service handles the intent later, so the mode read just after the request is
				// the mode before the change. The icon is set to the state the toggle should
				// reach: from NORMAL or REPEAT, shuffle turns active.
				case R.id.shuffle:
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_SHUFFLE));
					switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
						case REPEAT:
							mShuffle.setImageResource(R.drawable.ic_shuffle_active);
							break;
						case SHUFFLE:
						case SHUFFLE_AND_REPEAT:
							mShuffle.setImageResource(MyTheme.shuffle);
					}
					break;
				// Same pattern as shuffle: the icon reflects the repeat state expected after the
				// service toggles it, based on the mode before the request.
				case R.id.repeat:
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_REPEAT));
					switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
						case SHUFFLE:
							mRepeat.setImageResource(R.drawable.ic_repeat_active);
							break;
						case REPEAT:
						case SHUFFLE_AND_REPEAT:
							mRepeat.setImageResource(MyTheme.repeat);
						}
					break;
				case R.id.playlist:
					startActivity(new Intent(PlayerActivity.this, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					break;
				case R.id.imageSong:
					if(track != null)
					startActivity(new Intent(PlayerActivity.this, PictureActivity.class).putExtra(Constant.EXTRA_TRACK, track)
									.putExtra(Constant.EXTRA_TYPE, MediaType.MUSIC));
					break;
				case R.id.menuPlayerButton:
					if(track != null){
					startActivity(new Intent(PlayerActivity.this, MenuMusicActivity.class).putExtra(Constant.EXTRA_TRACK, track.getId()));
					}
					break;
			}
		}
	};

	/**
	 * Sets both icons from the engine's current mode, so each of the four modes gives one active
	 * or inactive combination. It is used on broadcast, on resume and on each track change to
	 * resync the icons.
	 */
	private void updateButtons(){
		switch (getPlayerEngine().getPlaybackMode()) {
			case NORMAL:
				mRepeat.setImageResource(MyTheme.repeat);
				mShuffle.setImageResource(MyTheme.shuffle);
				break;
			case SHUFFLE:
				mRepeat.setImageResource(MyTheme.repeat);
				mShuffle.setImageResource(R.drawable.ic_shuffle_active);
				break;
			case REPEAT:
				mRepeat.setImageResource(R.drawable.ic_repeat_active);
				mShuffle.setImageResource(MyTheme.shuffle);
				break;
			case SHUFFLE_AND_REPEAT:
				mShuffle.setImageResource(R.drawable.ic_shuffle_active);
				mRepeat.setImageResource(R.drawable.ic_repeat_active);
				break;
		}
	}
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(Constant.ACTION_UPDATE_PLAYER_BAR);
	
	/**
	 * Keeps the icons in step when the mode is changed somewhere other than this bar, for example
	 * by the service.
	 */
	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateButtons();
		}
	};
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate. Unregistering an unregistered receiver throws,
		// so these two calls must stay balanced.
		unregisterReceiver(mOnResponceRequestUpdate);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lookups below return null unless the layout that holds these ids is already in place
		// when super.onCreate returns.
		super.onCreate(savedInstanceState);
		mApp = MyApp.getInstance();
		mMyImageUtil = mApp.getMyImageUtil();
		mPlayerBar = (LinearLayout) findViewById(R.id.playerBar);
		MyUtils.setFadeOut(mPlayerBar);
		mMenuPlayerButton = (ImageButton) findViewById(R.id.menuPlayerButton);
		mPlay = (ImageButton) findViewById(R.id.play);
		
		mNext = (ImageButton) findViewById(R.id.next);
		mPrev = (ImageButton) findViewById(R.id.prev);
		mShuffle = (ImageButton) findViewById(R.id.shuffle);
		mRepeat = (ImageButton) findViewById(R.id.repeat);
		mSound = (ImageButton) findViewById(R.id.sound);
		mCurrentTime = (TextView)findViewById(R.id.currentTime);
		mFullTime = (TextView)findViewById(R.id.fullTime);
		mTitleSong = (TextView) findViewById(R.id.titleSong);
		mAlbumSong = (TextView) findViewById(R.id.albumSong);
		mArtistSong = (TextView) findViewById(R.id.artistSong);
		
		
		findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//consumes clicks so they don't reach the views behind the player
				
			}
		});
		
		mImageSong = (ImageView) findViewById(R.id.imageSong);

		mPlaylist = (ImageButton) findViewById(R.id.playlist);
		mPlay.setOnClickListener(onClickListener);
		mNext.setOnClickListener(onClickListener);
		mPrev.setOnClickListener(onClickListener);
		mShuffle.setOnClickListener(onClickListener);
		mRepeat.setOnClickListener(onClickListener);
		mPlaylist.setOnClickListener(onClickListener);
		mPlayerBar.setOnClickListener(onClickListener);
		mImageSong.setOnClickListener(onClickListener);
		mMenuPlayerButton.setOnClickListener(onClickListener);

		mTitleSong.setTextColor(MyTheme.currentColor);

		mPlay.setImageResource(MyTheme.play);
		mMenuPlayerButton.setImageResource(MyTheme.menu);
		mPlaylist.setImageResource(MyTheme.playlist);
		mSound.setImageResource(MyTheme.sound);
		mShuffle.setImageResource(MyTheme.shuffle);
		mRepeat.setImageResource(MyTheme.repeat);
		mNext.setImageResource(MyTheme.next);
		mPrev.setImageResource(MyTheme.prev);
		initSound();
		// The handler is created last, but it is only used from touch and click callbacks, which
		// cannot run before onCreate finishes.
		registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
		mHandler = new Handler();
	}
	/**
	 * The panel stays up for five seconds after it is opened or after a volume drag ends, then
	 * fades. A touch on the volume bar cancels any pending or running fade.
	 */
	private void initSound(){
		mSoundSec = (RelativeLayout) findViewById(R.id.soundSec);		
		// The panel fades out over one second and is hidden when that fade ends; a fade cancelled
		// by a touch ends short of 0 and leaves the panel shown.
		final ObjectAnimator anim = ObjectAnimator.ofFloat(mSoundSec,"alpha",1,0).setDuration(1000);
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(mSoundSec.getAlpha() == 0)
					mSoundSec.setVisibility(View.GONE);
				// Alpha goes back to 1 in every case, so the panel is fully opaque the next time
				// it is shown.
				mSoundSec.setAlpha(1);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		final Runnable fadeOutRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(mSoundSec.getVisibility() == View.VISIBLE)
					anim.start();
			}
		};
		mSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The first tap shows the panel and schedules the fade. A tap while it is shown
				// cancels the fade and any pending run and hides the panel at once.
				if(mSoundSec.getVisibility() == View.GONE){
					mSoundSec.setVisibility(View.VISIBLE);
					
					mHandler.postDelayed(fadeOutRunnable, 5000);
				}
				else{
					anim.cancel();
					mHandler.removeCallbacks(fadeOutRunnable);
					mSoundSec.setVisibility(View.GONE);

				}
					
			}
		});
		
		
		mVolumeSeekBar = (SeekBar) findViewById(R.id.volumSeekBar);
		mVolumeSeekBar.setMax(100);
		
		
		mVolumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Lifting the finger restarts the five-second timer. Returning false lets the
				// SeekBar still handle the touch and move its thumb.
				if(event.getAction() == MotionEvent.ACTION_UP){
					mHandler.postDelayed(fadeOutRunnable, 5000);
				}
					
				else if(event.getAction() == MotionEvent.ACTION_DOWN){
					anim.cancel();
					mSoundSec.setVisibility(View.VISIBLE);

					mHandler.removeCallbacks(fadeOutRunnable);
					
				}
				return false;
			}
		});

		int volum = MySettings.getPlayerVolum();
		// The volume range is 0 to 100. Every change, from the user or from code, goes straight to
		// the engine, and only the final position is saved.
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Saving happens before the toggle changes state. When the toggle turns on, its
				// listener restores the saved setting, so it picks up this new value. A
				// CompoundButton only notifies its listener when the state actually changes.
				MySettings.instance.setPlayerVolum(PlayerActivity.this, progress);
				if(progress == 0)
					mSoundImage.setChecked(false);
				else
					mSoundImage.setChecked(true);
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				getPlayerEngine().setVolume(progress);
				
			}
		});
		// This runs onProgressChanged, which applies the saved volume to the engine at startup. It
		// does this before mSoundImage is looked up, and that path does not touch mSoundImage.
		mVolumeSeekBar.setProgress(volum);
		mSoundImage = (ToggleButton) findViewById(R.id.soundImage);
		mSoundImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Muting sets the engine to 0 but leaves the bar position and the saved value
				// alone, so unmuting returns to the saved level.
				if(isChecked){
					getPlayerEngine().setVolume(MySettings.getPlayerVolum());
					mSoundImage.setButtonDrawable(MyTheme.sound);
					mSound.setImageResource(MyTheme.sound);
				}

				else{
					getPlayerEngine().setVolume(0);
					mSound.setImageResource(MyTheme.soundOff);
					mSoundImage.setButtonDrawable(MyTheme.soundOff);
				}
			}
		});
		mSoundImage.setButtonDrawable(MyTheme.sound);
		
		mProgressBar = (SeekBar) findViewById(R.id.seekBar);
		// Progress is counted in seconds, because the maximum is the track length and
		// onTrackProgress sets seconds. It is multiplied by 1000 for seekToTrack.
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) return;
				// While dragging, a seek is only sent at multiples of 10 seconds. For example, a
				// drag through 128..131 seeks once, at 130 (130000). The exact release point is
				// always sought in onStopTrackingTouch.
				if (progress%10 == 0){
					getPlayerEngine().seekToTrack(progress * 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getPlayerEngine().seekToTrack(seekBar.getProgress() * 1000);
			}

		});
		// Both bars share one progress drawable and one thumb resource, but each gets its own
		// drawable instance from getDrawable.
		int progressDrawable =  MyTheme.progressDrawable;

		int thumb = MyTheme.progressThumb;

		Resources r = getResources();
		
		mProgressBar.setProgressDrawable(r.getDrawable(progressDrawable));
		mVolumeSeekBar.setProgressDrawable(r.getDrawable(progressDrawable));
		
		mProgressBar.setThumb(r.getDrawable(thumb));
		mVolumeSeekBar.setThumb(r.getDrawable(thumb));
	}

	private MyPlayerEngine getPlayerEngine() {
		return mApp.getPlayerEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
		// A new listener replaces the previous one on every resume, so only a resumed activity
		// receives engine callbacks.
		mApp.setPlayerEngineListener(mPlayerEngineListener = new MyPlayerEngineListener() {

			@Override
			public void onTrackChanged(Track track) {
				// A null track is ignored, so the views keep what they last showed.
				if (track != null) {

					MyApp.getInstance().setmCurrentTrackId(track.getId());
					mCurrentTime.setText(MyUtils.secondsToString(0));
					mFullTime.setText(MyUtils.secondsToString(track.getDuration()));
					mProgressBar.setProgress(0);
					// Setting the max from the duration lets later progress values, which are in
					// seconds, map directly onto the bar.
					mProgressBar.setMax(track.getDurationInt());

					if(getPlayerEngine() != null){
						if (getPlayerEngine().isPlaying())
							mPlay.setImageResource(MyTheme.pause);
						else
							mPlay.setImageResource(MyTheme.play);
					}
					mImageSong.setImageBitmap(mMyImageUtil.getThumbAudio(track.getAlbumId()));
					mTitleSong.setText(track.getName());
					mAlbumSong.setText(track.getAlbumName());
					mArtistSong.setText(track.getArtistName());
					sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYING_ROW));
					updateButtons();
				}
			}

			@Override
			public void onTrackProgress(int seconds) {
				mCurrentTime.setText(MyUtils.secondsToString(seconds));
				mProgressBar.setProgress(seconds);
			}

			@Override
			public void onTrackBuffering(int percent) {
				// The float division is needed: with integer division any value under 100 would
				// give 0. For example, 40 percent of a 200-second bar is 0.4 * 200 = 80.
				int secondaryProgress = (int) ((float) percent / 100 * mProgressBar.getMax());
				mProgressBar.setSecondaryProgress(secondaryProgress);
			}

			@Override
			public void onTrackStop() {
				mPlay.setImageResource(MyTheme.play);
			}

			@Override
			public boolean onTrackStart() {
				mPlay.setImageResource(MyTheme.pause);
				return true;
			}

			@Override
			public void onTrackPause() {
				mPlay.setImageResource(MyTheme.play);
			}

			@Override
			public void onTrackStreamError() {
				if(PlayerActivity.this != null){
					startService(new Intent(PlayerActivity.this,MyPlayerService.class).setAction(Constant.ACTION_PAUSE));
						
					
				}
			}
		});
		// Replays the selected track through the new listener, so the bar shows the current state
		// even after it changed while the activity was paused.
		MyPlaylist pl = getPlayerEngine().getPlaylist();
		if (pl != null) {
			Track curTrack = pl.getSelectedTrack();
			mPlayerEngineListener.onTrackChanged(curTrack);
		}
		// This also runs when there is no playlist, so the mode icons are correct either way.
		updateButtons();
	}

	/**
	 * Subclasses and callers use this to reach the bar, which onCreate set up with a fade-out.
	 */
	public LinearLayout getPlayerBar() {
		return mPlayerBar;
	}
}
