/*
 * Runs music playback as an Android service that turns intent actions from the notification and
 * widget into calls on the app's shared player engine and keeps a custom notification in step with
 * it. While the service lives, a local listener sits on the engine and forwards each event to the
 * app's own listener, adding track-id bookkeeping and notification refreshes. onCreate installs
 * that listener, a call-state watcher and a 10-second refresh loop; onDestroy undoes all three and
 * hands the engine back to the app's listener. The static instance is set only at the end of
 * onCreate and cleared first in onDestroy, so it marks a fully set-up, running service.
 */
package com.zenvotix.invenio.mp3.player.player_music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.layout.TracksListActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;
import com.zenvotix.invenio.mp3.player.util.MyUtils;
import com.zenvotix.invenio.mp3.player.views.PlayerWidget;

import java.util.concurrent.TimeUnit;

public class MyPlayerService extends Service {

	/**
	 * Used for quickly determining if the service is running.
	 */
	public static MyPlayerService sInstance;

	/**
	 * Id of the playing notification.
	 */
	public static final int PLAYING_NOTIFY_ID = 9123;
	/**
	 * Log tag
	 */
	private static final String TAG = "PlayerService";
	
	/**
	 * NotificationManager
	 */
	private NotificationManager mNotificationManager = null;
	
	/**
	 * Reference to the playback engine.
	 */
	private MyPlayerEngine mPlayerEngine;

	/**
	 * Reference to the remote listener for playback events.
	 */
	private MyPlayerEngineListener mRemoteEngineListener;
	
	/**
	 * Reference to the local listener for playback events.
	 */
	private MyPlayerEngineListener mLocalEngineListener;

	/**
	 * Reference to the image utility class.
	 */
	private MyImageUtil mMyImageUtil;

	/**
	 * Created in onCreate, so it posts to the thread onCreate runs on; it drives the periodic
	 * widget refresh.
	 */
	private Handler mHandler;

	private MyApp mApp;
	
	/**
	 * Kept so onDestroy can unregister the same call-state listener with LISTEN_NONE.
	 */
	private TelephonyManager mTelephonyManager;
	
	private PhoneStateListener mPhoneStateListener;
	
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; they reach the service through the static instance
		// or by sending start intents.
		return null;
	}

	/**
	 * Refreshes the notification and widget without the playing-row broadcast, then reposts
	 * itself, giving a 10-second loop that lasts until onDestroy removes it.
	 */
	private Runnable updateWidgetRunnable = new Runnable() {
		@Override
		public void run() {
			updateWidget(false);
			Log.i("updateWidget()", "updateWidget()");
			mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
		}
	};

	@Override
	public void onCreate() {
		Log.i(TAG, "Player Service onCreate");
		mHandler = new Handler();

		mNotificationManager = (NotificationManager) MyPlayerService.this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mApp = MyApp.getInstance();
		mPlayerEngine = mApp.getPlayerEngine();
		mRemoteEngineListener = mApp.getPlayerEngineListener();
		// The local listener is built in the constructor, so it is non-null here; it now stands
		// between the engine and the app's listener held in mRemoteEngineListener.
		mPlayerEngine.setListener(mLocalEngineListener);
		mMyImageUtil = mApp.getMyImageUtil();

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.i(TAG, "PlayerService::onCallStateChanged");
				// Both ringing and off-hook count as non-idle and pause playback; going back to
				// idle does not resume it.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					if (null != mPlayerEngine) {
						mPlayerEngine.pauseTrack();
					}
				}
			}
		};

		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The first refresh runs 10 seconds after creation, not at once.
		mHandler.postDelayed(updateWidgetRunnable, TimeUnit.SECONDS.toMillis(10));
		
		sInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start intent carries an action; a null intent or null action does nothing and does
		// not start the foreground notification.
		super.onStartCommand(intent, flags, startId);
				
		if (null != intent) {
			String action = intent.getAction();
			if (null != action) {
				Log.i(TAG, "Player Service onStart - " + action);
				// Stop pauses rather than stops the engine, removes the notification, refreshes
				// the widget, and ends the service only if startId is still the latest start
				// request.
				if (action.equals(Constant.ACTION_STOP)) {
					mPlayerEngine.pauseTrack();					
					mNotificationManager.cancel(PLAYING_NOTIFY_ID);
					updateBigWidget();
					this.stopSelfResult(startId);
				} else {
					if (action.equals(Constant.ACTION_TOGGLE_PLAYBACK)) {
						Log.i(TAG, "PLAYER ACTION_TOGGLE_PLAYBACK");
						// Toggle picks its direction from the engine's current state, so one
						// button serves both play and pause.
						if (mPlayerEngine.isPlaying()) {
							mPlayerEngine.pauseTrack();
						} else {
							this.mPlayerEngine.playTrack();
						}
					} else if (action.equals(Constant.ACTION_PLAY)) {
						Log.i(TAG, "ACTION_PLAY");
						this.mPlayerEngine.playTrack();
					} else if (action.equals(Constant.ACTION_PAUSE)) {
						Log.i(TAG, "ACTION_PAUSE");
						this.mPlayerEngine.pauseTrack();
					} else if (action.equals(Constant.ACTION_NEXT)) {
						Log.i(TAG, "ACTION_NEXT");
						this.mPlayerEngine.nextTrack(false);
					} else if (action.equals(Constant.ACTION_PREV)) {
						Log.i(TAG, "ACTION_PREV");
						this.mPlayerEngine.prevTrack(false);
					} else if (action.equals(Constant.ACTION_SKIP_TO)) {
						Log.i(TAG, "ACTION_SKIP_TO");
						// A missing index extra defaults to 0, the first track.
						int index = intent.getIntExtra(Constant.EXTRA_INDEX, 0);
						this.getPlayerEngine().skipToTrack(index);
					} else if (action.equals(Constant.ACTION_SHUFFLE)) {
						Log.i(TAG, "ACTION_SHUFFLE");
						
						// Shuffle flips only the shuffle half of the mode and keeps the repeat
						// half, for example REPEAT becomes SHUFFLE_AND_REPEAT and
						// SHUFFLE_AND_REPEAT becomes REPEAT. Turning shuffle on also reorders the
						// playlist and jumps to its first track; turning it off leaves the order
						// as it is.
						switch(getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE);			
							shufflePlaylist(true);
							
							break;
						case SHUFFLE:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case REPEAT:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							shufflePlaylist(true);
							
							break;
						case SHUFFLE_AND_REPEAT:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;
						}
						sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYER_BAR));
						
					} else if (action.equals(Constant.ACTION_REPEAT)) {
						Log.i(TAG, "ACTION_REPEAT");
						
						// Repeat flips only the repeat half of the mode, for example SHUFFLE
						// becomes SHUFFLE_AND_REPEAT, and it sets the playlist's own repeat flag
						// to match before the mode changes.
						switch(getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							setRepeat(true);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;
						case SHUFFLE:
							setRepeat(true);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							break;
						case REPEAT:
							setRepeat(false);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case SHUFFLE_AND_REPEAT:
							setRepeat(false);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE);
							break;
						}
						
						sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYER_BAR));					
					}

					// Every non-stop action, including an unrecognised one, rebuilds the
					// notification and puts the service in the foreground with it.
					Notification n = this.updateWidget(true);
					startForeground(PLAYING_NOTIFY_ID, n);
				}
			}
		}
		
		
		// The system will not recreate the service on its own after killing it; only a new start
		// intent brings it back.
		return START_NOT_STICKY;
	}
	
	private void shufflePlaylist(boolean isActive) {
		MyPlaylist pl = this.getPlayerEngine().getPlaylist();
		
		// A null playlist is skipped here and in setRepeat below.
		if (isActive && null != pl) {
			pl.shuffle();
			// Once the order changes, playback restarts at the new first track.
			getPlayerEngine().skipToTrack(0);
		}
	} 
	
	private void setRepeat(boolean isActive) {
		MyPlaylist pl = this.getPlayerEngine().getPlaylist();
		if (null != pl) {
			pl.setRepeat(isActive);
		}
	}

	@Override
	public void onDestroy() {
		sInstance = null;
		
		Log.i(TAG, "Player Service onDestroy");
		mHandler.removeCallbacks(updateWidgetRunnable);
		// The engine is stopped before its listener is switched, so any stop event still goes
		// through the local listener, which cancels the notification.
		mPlayerEngine.stopTrack();
		// The engine outlives the service, so its events go back to the app's listener.
		mPlayerEngine.setListener(mApp.getPlayerEngineListener());
		// After this, getPlayerEngine returns null; updateWidget handles that case with a bare
		// notification.
		this.mPlayerEngine = null;
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public MyPlayerEngine getPlayerEngine() {
		return mPlayerEngine;
	}
	
	/**
	 * Returns the static instance, or null when no service is running; the context argument is not
	 * used.
	 */
	public static MyPlayerService get(Context context) {
		return sInstance;
	}
	
	
	/**
	 * Returns whether the service is running.
	 */
	public static boolean hasInstance() {		
		return sInstance != null;
	}

	public Notification createNotification(Track track) {

		// Every control's icon is set first so the layout is complete even with no track; with a
		// null track the notification has icons but no text, artwork or click actions.
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notify_player);
        
        // Create a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContent(rv);
        
        rv.setImageViewResource(R.id.play, MyTheme.play);
        rv.setImageViewResource(R.id.next, MyTheme.next);
        rv.setImageViewResource(R.id.prev, MyTheme.prev);
        rv.setImageViewResource(R.id.playlist, MyTheme.playlist);
        rv.setImageViewResource(R.id.stop, MyTheme.stop);  
        rv.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
        rv.setImageViewResource(R.id.repeat, MyTheme.repeat);
        
        if (null != track) {
        	rv.setTextViewText(R.id.title, track.getArtistName() + " - " + track.getName());
			rv.setTextViewText(R.id.time, MyUtils.secondsToString(track.getDuration()));
        
			rv.setImageViewBitmap(R.id.image, mMyImageUtil.getThumbAudio(track.getAlbumId()));        	

			Intent shuffleIntent = new Intent(this, MyPlayerService.class);
			shuffleIntent.setAction(Constant.ACTION_SHUFFLE);
			// Every pending intent uses request code 0; they stay distinct because each intent has
			// a different action or target.
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, shuffleIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.shuffle, pendingIntent);
	        
	        Intent repeatIntent = new Intent(this, MyPlayerService.class);
	        repeatIntent.setAction(Constant.ACTION_REPEAT);
			pendingIntent = PendingIntent.getService(this, 0, repeatIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.repeat, pendingIntent);
	        
			Intent stopIntent = new Intent(this, MyPlayerService.class);
			stopIntent.setAction(Constant.ACTION_STOP);
			pendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.stop, pendingIntent);
			
			Intent prevIntent = new Intent(this, MyPlayerService.class);
			prevIntent.setAction(Constant.ACTION_PREV);
			pendingIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.prev, pendingIntent);
			
			Intent nextIntent = new Intent(this, MyPlayerService.class);
			nextIntent.setAction(Constant.ACTION_NEXT);
			pendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.next, pendingIntent);

			// The next intent object is reused with the toggle action, giving the play button its
			// own pending intent.
			nextIntent.setAction(Constant.ACTION_TOGGLE_PLAYBACK);
			pendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.play, pendingIntent);
			
			Intent playlistIntent = new Intent(this, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pendingIntent = PendingIntent.getActivity(this, 0, playlistIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.playlist, pendingIntent);
			
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
			rv.setOnClickPendingIntent(R.id.image, pendingIntent);
			
			// The play button shows pause while playing, so it reflects what a tap on it will do.
			if (getPlayerEngine().isPlaying()) {
				rv.setImageViewResource(R.id.play, MyTheme.pause);
			} else {
				rv.setImageViewResource(R.id.play, MyTheme.play);
			}
			
			// Shuffle and repeat icons switch to their active versions to match the two halves of
			// the playback mode; SHUFFLE_AND_REPEAT lights both.
			switch(getPlayerEngine().getPlaybackMode()) {
			case NORMAL:
				rv.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
				rv.setImageViewResource(R.id.repeat, MyTheme.repeat);
				break;
			case SHUFFLE:
				rv.setImageViewResource(R.id.shuffle, MyTheme.shuffleAciveWhite);
				rv.setImageViewResource(R.id.repeat, MyTheme.repeat);
				break;
			case REPEAT:
				rv.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
				rv.setImageViewResource(R.id.repeat, MyTheme.repeatAciveWhite);
				break;
			case SHUFFLE_AND_REPEAT:
				rv.setImageViewResource(R.id.shuffle, MyTheme.shuffleAciveWhite);
				rv.setImageViewResource(R.id.repeat, MyTheme.repeatAciveWhite);
				break;		
			}
        }
        
        return builder.build();
	}

	/**
	 * Asks the home-screen widget to redraw and tells the track list to refresh its playing row;
	 * it is called both from Stop and from each full refresh.
	 */
	private void updateBigWidget() {
		Intent intent = new Intent(this, PlayerWidget.class);  
		intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);   
		int[] ids = new int[1];  
		intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);  
		this.sendBroadcast(intent);
		
		this.sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYING_ROW));		
	}
	

	/**
	 * Builds the notification for the selected track, posts it and refreshes the widget. If the
	 * engine, its playlist or the selected track is null, it returns a bare icon-only notification
	 * without posting it or broadcasting, so startForeground still gets a notification.
	 */
	private Notification updateWidget(boolean updatePlayingRow) {
		MyPlayerEngine engine = this.getPlayerEngine();
		Notification notification = null;
		
		if (engine == null) {
			notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();			
		} else {
			MyPlaylist playlist = engine.getPlaylist();			
			if (null == playlist) {
				notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
			} else {
				Track track = playlist.getSelectedTrack();
				if (null == track) {
					notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
				} else {			
					notification = createNotification(track);		

					if (null != mNotificationManager && notification != null) {
						mNotificationManager.notify(PLAYING_NOTIFY_ID, notification);
					}
					updateBigWidget();
					
					// The timer passes false, so the track list gets only the broadcast from
					// updateBigWidget; actions and track changes pass true and send a second one.
					if (updatePlayingRow) {
						this.sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYING_ROW));		
					}
					
				}
			}
		}

		return notification;
	}
	
	
	/**
	 * Creates the service and its local playback listener.
	 */
	public MyPlayerService() {
		super();

		// Built in the constructor so it exists before onCreate hands it to the engine; it reads
		// mRemoteEngineListener and mApp at call time, which are set only in onCreate.
		mLocalEngineListener = new MyPlayerEngineListener() {

			@Override
			public void onTrackBuffering(int percent) {
				if (null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackBuffering(percent);
				}
			}

			@Override
			public void onTrackChanged(Track track) {
				// Expects a non-null track, because its id is read before anything else.
				mApp.setmCurrentTrackId(track.getId());
				
				if (null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackChanged(track);
				}
				
				updateWidget(true);
			}

			@Override
			public void onTrackProgress(int seconds) {			
				if (null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackProgress(seconds);
				}
			}

			@Override
			public void onTrackStop() {
				// Removes the notification on stop even when no app listener is set.
				mNotificationManager.cancel(PLAYING_NOTIFY_ID);
				
				if (null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackStop();
				}
			}

			@Override
			public boolean onTrackStart() {
				// With no app listener the start is allowed; otherwise the app listener's answer
				// decides whether the track may start.
				return null == mRemoteEngineListener || mRemoteEngineListener.onTrackStart();
			}

			@Override
			public void onTrackPause() {
				if (null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackPause();
				}
			}

			@Override
			public void onTrackStreamError() {
				if(null != mRemoteEngineListener) {
					mRemoteEngineListener.onTrackStreamError();
				}				
			}
		};
	}
}
