/*
 * Renders the home-screen player widget from the current track and the player engine state. Each
 * button gets a PendingIntent that either sends a player action to MyPlayerService or opens an
 * activity. A static flag records whether widget instances exist; the lifecycle callbacks and
 * checkEnabled set it, and updateWidget returns early while it is false. onUpdate pulls the
 * selected track from the running service, while other callers pass the track and engine directly.
 */
package com.zenvotix.invenio.mp3.player.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.base.MainActivity;
import com.zenvotix.invenio.mp3.player.layout.TracksListActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerEngine;
import com.zenvotix.invenio.mp3.player.player_music.MyPlayerService;
import com.zenvotix.invenio.mp3.player.player_music.MyPlaylist;

public class PlayerWidget extends AppWidgetProvider {
  private static final String TAG = "PlayerWidget";
  
  /**
   * Static, so it is shared by every caller of updateWidget in the process. It starts false, so
   * updates are skipped until one of the methods that set it has run.
   */
  private static boolean sEnabled;
  @Override
  public void onEnabled(Context context) {
    sEnabled = true;
  }
  
  @Override
  public void onDisabled(Context context) {
    sEnabled = false;
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Track track = null;
    MyPlayerEngine engine = null;
    // When this returns null, track and engine stay null, and the widget shows the choose-songs
    // prompt with the default icons.
    final MyPlayerService service = MyPlayerService.get(context);
    if (service != null) {
      engine = service.getPlayerEngine();
      // Once the service exists, its engine is used without a check; only the playlist is allowed
      // to be null here.
      final MyPlaylist playlist = engine.getPlaylist();
      if (playlist != null) {
        track = playlist.getSelectedTrack();
      }
    } 
    
    // The system has just asked for an update, so setting the flag here lets the guard in
    // updateWidget pass.
    sEnabled = true;
    updateWidget(context, appWidgetManager, track, engine);
  }


  /**
   * Checks to see if there are any of the widget in the home screen
   */
  public static void checkEnabled(Context context, AppWidgetManager appWidgetManager) {
    int[] appWidgetIds =
        appWidgetManager.getAppWidgetIds(new ComponentName(context, PlayerWidget.class));
    // Recomputes the flag from the instances that AppWidgetManager reports; with zero instances,
    // later updateWidget calls do nothing.
    sEnabled = appWidgetIds.length != 0;
  }

  
  /**
   * Updates the currently displayed track in the widget
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager, 
                           Track track, MyPlayerEngine playerEngine) {
    
    if (!sEnabled) {
      return;
    }
    
    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player);
    
    // Default icons go on first so they remain when playerEngine is null. The play, shuffle and
    // repeat icons are overwritten below when an engine exists.
    views.setImageViewResource(R.id.play, MyTheme.play);
    views.setImageViewResource(R.id.next, MyTheme.next);
    views.setImageViewResource(R.id.prev, MyTheme.prev);
    views.setImageViewResource(R.id.playlist, MyTheme.playlist);
    views.setImageViewResource(R.id.stop, MyTheme.stop);
    views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
    views.setImageViewResource(R.id.repeat, MyTheme.repeat);

    // With no track, the title shows the choose-songs text and the control bar is hidden. The desc
    // and image views are not set in this branch.
    if(track == null) {
      views.setViewVisibility(R.id.title, View.VISIBLE);
      views.setViewVisibility(R.id.playerBarControlls, View.GONE);
      views.setTextViewText(R.id.title, context.getText(R.string.choose_songs));
    } else {
      views.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
      views.setViewVisibility(R.id.title, View.VISIBLE);
      views.setTextViewText(R.id.title, track.getName());
      views.setTextViewText(R.id.desc, track.getArtistName());
      views.setImageViewBitmap(R.id.image, MyApp.getInstance().getMyImageUtil().getThumbAudio(track.getAlbumId()));
    }
    Intent intent;
    PendingIntent pIntent;
    
    intent = new Intent(context, MainActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // Tapping the cover opens MainActivity with the same action and category a launcher uses.
    pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  	views.setOnClickPendingIntent(R.id.image, pIntent);
  			
    // Link actions buttons to intents
    intent = new Intent(context, MyPlayerService.class);
    // All service PendingIntents share request code 0 but have different actions, so the system
    // keeps them as separate intents and does not reuse one for every button.
    intent.setAction(Constant.ACTION_SHUFFLE);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.shuffle, pIntent);
    
    intent = new Intent(context, MyPlayerService.class);
    intent.setAction(Constant.ACTION_REPEAT);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.repeat, pIntent);
    
    intent = new Intent(context, MyPlayerService.class);
    intent.setAction(Constant.ACTION_STOP);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.stop, pIntent);
    
    intent = new Intent(context, MyPlayerService.class);
    intent.setAction(Constant.ACTION_PREV);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.prev, pIntent);
    
    
    intent = new Intent(context, MyPlayerService.class);
    intent.setAction(Constant.ACTION_NEXT);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.next, pIntent);
    
    intent = new Intent(context, MyPlayerService.class);
    intent.setAction(Constant.ACTION_TOGGLE_PLAYBACK);
    pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.play, pIntent);
    
    // Differs from the MainActivity intent by its target class, so it gets its own PendingIntent
    // despite sharing request code 0.
    intent = new Intent(context, TracksListActivity.class);
    pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.playlist, pIntent);
    
    if(playerEngine != null) {
      if(playerEngine.isPlaying()) {
        views.setImageViewResource(R.id.play, MyTheme.pause);
      } else {
        views.setImageViewResource(R.id.play, MyTheme.play);
      }
      
      // Shuffle and repeat each show their active icon when the mode includes them, so
      // SHUFFLE_AND_REPEAT shows both icons active.
      switch(playerEngine.getPlaybackMode()) {
        case NORMAL:
          views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
          views.setImageViewResource(R.id.repeat, MyTheme.repeat);
          break;
        case SHUFFLE:
          views.setImageViewResource(R.id.shuffle, MyTheme.shuffleAciveWhite);
          views.setImageViewResource(R.id.repeat, MyTheme.repeat);
          break;
        case REPEAT:
          views.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
          views.setImageViewResource(R.id.repeat, MyTheme.repeatAciveWhite);
          break;
        case SHUFFLE_AND_REPEAT:
          views.setImageViewResource(R.id.shuffle, MyTheme.shuffleAciveWhite);
          views.setImageViewResource(R.id.repeat, MyTheme.repeatAciveWhite);
          break;
      }
    }

    // Updating by ComponentName, rather than by the appWidgetIds given to onUpdate, pushes the
    // same views to every instance of this provider.
    ComponentName name = new ComponentName(context, PlayerWidget.class);
    appWidgetManager.updateAppWidget(name, views);
  }


}
