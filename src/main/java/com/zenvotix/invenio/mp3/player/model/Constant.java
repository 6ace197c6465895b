/*
 * Shared string keys and integer codes that let screens, fragments and the player pass data and
 * signals to one another. Intent extras and bundle arguments are written under these keys and read
 * back under the same keys. Broadcast action names tie a sender to the receivers that register for
 * them, and request codes tell apart the results that come back to an activity. Both sides must
 * use the same constant, since changing a value on one side only breaks the match.
 */
package com.zenvotix.invenio.mp3.player.model;

public class Constant {

	/**
	 * Keys for extras that carry a position, playlist or track between screens.
	 */
	public static final String EXTRA_POSITION = "EXTRA_POSITION";
	public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
	public static final String EXTRA_TRACK = "EXTRA_TRACK";
	public static final String EXTRA_PLAYLIST_ID = "EXTRA_PLAYLIST_ID";

	/**
	 * Request codes are spaced apart and each is distinct, so a returning result can be matched to
	 * the request that started it; a new code must not reuse one of these values.
	 */
	public static final int REQUEST_SEARCH = 10;
	public static final int REQUEST_VOICE_SEARCH = 20;
	public static final int REQUEST_ACTION_FAVORITE = 30;
	public static final int REQUEST_MOVE_TO_PLAYLIST = 40;

	/**
	 * Keys for saved spinner choices and checkbox state.
	 */
	public static final String SPINNER_POSITION_TYPE = "SPINNER_POSITION_TYPE";
	public static final String SPINNER_POSITION_TYPE_FAVORITE_INT = "SPINNER_POSITION_TYPE_FAVORITE_INT";
	public static final String CHECKBOX_FILENAME = "CHECKBOX_FILENAME";
    public static final String SPINNER_POSITION_TYPE_MUSIC = "SPINNER_POSITION_TYPE_MUSIC";
	public static final String EXTRA_NAME = "com.zenvotix.invenio.mp3.player.EXTRA_NAME";

	/**
	 * Player control actions, each a full dotted name, so a receiver can select one with an exact
	 * match on the action string.
	 */
	public static final String ACTION_STOP = "com.zenvotix.invenio.mp3.player.player.stop";
	public static final String ACTION_PAUSE = "com.zenvotix.invenio.mp3.player.player.pause";
	public static final String ACTION_PLAY = "com.zenvotix.invenio.mp3.player.player.play";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.zenvotix.invenio.mp3.player.player.toggle_play";
	public static final String ACTION_NEXT = "com.zenvotix.invenio.mp3.player.player.next";
	public static final String ACTION_NEXT_SONG_AUTOPLAY = "com.zenvotix.invenio.mp3.player.player.NEXT_SONG_AUTOPLAY";
	public static final String ACTION_PREV = "com.zenvotix.invenio.mp3.player.player.prev";
	public static final String ACTION_REPEAT = "com.zenvotix.invenio.mp3.player.player.repeat";
	public static final String ACTION_SHUFFLE = "com.zenvotix.invenio.mp3.player.player.shuffle";
	public static final String ACTION_SKIP_TO = "com.zenvotix.invenio.mp3.player.player.skip_to";
	public static final String ACTION_CLOSE_NOTIFICATION = "com.zenvotix.invenio.mp3.player.player.CLOSE_NOTIFICATION";

	/**
	 * Extras that go with player actions and progress updates.
	 */
	public static final String EXTRA_ACTION = "com.zenvotix.invenio.mp3.player.EXTRA_ACTION";
	public static final String EXTRA_PERCENT = "com.zenvotix.invenio.mp3.player.EXTRA_PERCENT";
	public static final String EXTRA_SIZE = "com.zenvotix.invenio.mp3.player.EXTRA_SIZE";

	/**
	 * Broadcast action used to refresh the player bar.
	 */
	public static final String ACTION_UPDATE_PLAYER_BAR = "com.zenvotix.invenio.mp3.player.ACTION_UPDATE_PLAYER_BAR";
	public static final String EXTRA_IS_FILES = "EXTRA_IS_FILES";

    /**
     * Extras that pick an artist, album or genre. ByAlbumMedia also stores an album id under
     * EXTRA_ARTIST_ID, so this key's value depends on which fragment reads it.
     */
    public static final String ACTION_SWITCH_TABS = "com.zenvotix.invenio.mp3.player.ACTION_SWITCH_TABS";
	public static final String EXTRA_ARTIST_NAME = "EXTRA_ARTIST_NAME";
	public static final String EXTRA_ARTIST_ID = "EXTRA_ARTIST_ID";
	public static final String EXTRA_ALBUM_TITLE = "EXTRA_ALBUM_TITLE";
	public static final String EXTRA_GENRE_ID = "EXTRA_GENRE_ID";

	/**
	 * Search keys. ByGenreMedia uses EXTRA_QUERY to carry a genre name in its arguments.
	 */
	public static final String SEARCH_TYPE = "search_type";
	public static final String SEARCH_LAST_QUERY = "SEARCH_LAST_QUERY";
	public static final String EXTRA_QUERY = "EXTRA_QUERY ";

	/**
	 * Page kinds passed to startPage; GenresMedia opens MEDIA_GENRE when a tag is tapped.
	 */
	public static enum Pages {
		MEDIA_ARTIST, MEDIA_ALBUM, MEDIA_GENRE, FAVORITE, SEARCH_MEDIA, FOLDER_MUSIC
	}

	/**
	 * BaseMusic listens for this action and redraws its list whenever it arrives.
	 */
	public static final String ACTION_UPDATE_PLAYING_ROW = "ACTION_UPDATE_PLAYING_ROW";

	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String SELECTED_PAGE = "SELECTED_PAGE";

	/**
	 * GenresMedia listens for ACTION_UPDATE_MAIN_GENRES and rebuilds its tags when it arrives.
	 */
	public static final String FOLDER_SHARED_ZIP = "Share Zip";
	public static final String ACTION_UPDATE_MAIN_FAVORITE = "com.zenvotix.invenio.mp3.player.ACTION_UPDATE_MAIN_FAVORITE";
	public static final String ACTION_UPDATE_MAIN_GENRES = "com.zenvotix.invenio.mp3.player.ACTION_UPDATE_MAIN_GENRES";
	public static final String ACTION_UPDATE_FOLDERS = "com.zenvotix.invenio.mp3.player.ACTION_UPDATE_FOLDERS";


	/**
	 * Further extras for type, photos, videos, favourites, genre and playlist data.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
	public static final String EXTRA_PHOTOS_ID = "EXTRA_PHOTOS_ID";
	public static final String EXTRA_VIDEOS = "EXTRA_VIDEOS";
	public static final String EXTRA_IS_FAVORITE = "EXTRA_IS_FAVORITE";
	public static final String EXTRA_GENRE = "EXTRA_GENRE";
	public static final String EXTRA_PARAM = "EXTRA_PARAM";
	public static final String EXTRA_INDEX = "EXTRA_INDEX";
    public static final String EXTRA_PLAYLIST_NAME = "EXTRA_PLAYLIST_NAME";

	public static final String EXTRA_MUSIC_TYPE = "EXTRA_MUSIC_TYPE";
	public static final String EXTRA_TRACK_IMAGE = "EXTRA_TRACK_IMAGE";

}
