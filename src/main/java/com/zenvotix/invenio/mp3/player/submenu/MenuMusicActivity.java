/*
 * Shows the action menu for one music track from the device media store, and runs the action the
 * user picks. onCreate binds the views, then initMusic loads the track's row and fills the string
 * and number fields, mTrack and the info lines. onClick, share and renameMedia later read those
 * fields, so they only hold data after initMusic has found the row. Navigation, share and favorite
 * actions close the menu once they start. Rename closes it only on success, and open and info
 * leave it open.
 */
package com.zenvotix.invenio.mp3.player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.image.PictureActivity;
import com.zenvotix.invenio.mp3.player.layout.MoveToPlaylistActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

/**
 * Music version of the base menu: it sets the media type to music, fills the track details from
 * the media store and handles clicks on every row of the layout.
 */
public class MenuMusicActivity extends MenuBase implements View.OnClickListener {
    /**
     * Raw column values of the loaded track; year and mimeType become "?" when the store has no
     * value.
     */
    private String data, artist, album, title, genre, mimeType, artistId, year;
    private long albumId, size, duration, dateAdded;

    /**
     * The genre, add-to-favorite and remove-favorite rows each hide together with their separator
     * view in mRemoveFavoriteSep, mAddToFavoriteSep or mGenreSep.
     */
    private TextView mClose, mGenreTextView, mArtistTextView, mAlbumTextView, mShare, mAddToFavoriteTextView, mRemoveFavoriteTextView, mRenameTextView, mDeleteTextView;
    private View mRemoveFavoriteSep, mAddToFavoriteSep, mGenreSep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android needs window features to be requested before any content is set, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before super.onCreate runs, so the music type is already in place when the base
        // class's onCreate runs.
        mMediaType = MediaType.MUSIC;

        setContentView(R.layout.activity_menu_music);
        super.onCreate(savedInstanceState);

        mClose = (TextView) findViewById(R.id.close);
        mGenreTextView = (TextView) findViewById(R.id.genre);
        mArtistTextView = (TextView) findViewById(R.id.artist);
        mAlbumTextView = (TextView) findViewById(R.id.album);
        mShare = (TextView) findViewById(R.id.share);
        mAddToFavoriteTextView = (TextView) findViewById(R.id.addToFavorite);
        mRemoveFavoriteTextView = (TextView) findViewById(R.id.removeFavorite);
        mRemoveFavoriteSep = findViewById(R.id.removeFavoriteSep);
        mAddToFavoriteSep = findViewById(R.id.addToFavoriteSep);
        mGenreSep = findViewById(R.id.sepGenre);
        mRenameTextView = (TextView) findViewById(R.id.rename);
        mDeleteTextView = (TextView) findViewById(R.id.delete);

        // Must run after the lookups above, because initMusic writes to mArtistTextView,
        // mAlbumTextView, mGenreTextView and mGenreSep and would throw on null views.
        initMusic();

        // Exactly one favorite action stays visible. Remove is shown if the menu was opened as a
        // favorite or the app reports the id as a favorite, and add is shown only when both are
        // false.
        if (!mIsFavorite && !MyApp.getInstance().isFavorite(mTrackId)) {
            mRemoveFavoriteTextView.setVisibility(View.GONE);
            mRemoveFavoriteSep.setVisibility(View.GONE);
        } else {
            mAddToFavoriteTextView.setVisibility(View.GONE);
            mAddToFavoriteSep.setVisibility(View.GONE);
        }

        mAlbumTextView.setOnClickListener(this);
        mAddToFavoriteTextView.setOnClickListener(this);
        mRemoveFavoriteTextView.setOnClickListener(this);
        mRenameTextView.setOnClickListener(this);
        mDeleteTextView.setOnClickListener(this);
        mArtistTextView.setOnClickListener(this);
        mGenreTextView.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mClose.setOnClickListener(this);
        mClose.setTextColor(MyTheme.currentColor);
        // The open and info rows are never stored in fields; they are only wired to onClick by id.
        findViewById(R.id.open).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
    }

    /**
     * Loads the track row by id and fills the fields, mTrack and the info views. If the cursor is
     * null or empty nothing is set and mTrack stays as the base class left it.
     */
    private void initMusic() {
        // The track id is turned into a number and appended to the external audio content URI, so
        // the query targets that single row.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Integer.valueOf(mTrackId));
        // A null projection asks for all columns, and the code then reads the ones it needs by
        // name.
        Cursor cursor = getContentResolver().query(uri,
                null,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
            data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
            year = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));

            if (TextUtils.isEmpty(year)) {
                year = "?";
            }

            // Genre comes from the app's map keyed by track id, not from the cursor. It can be
            // null, and then the genre row is hidden further down.
            genre = mApp.getGenreMap().get(mTrackId);
            dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
            duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
            albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

            Log.i(TAG, title + "");
            Log.i(TAG, album + "");
            Log.i(TAG, artist + "");
            Log.i(TAG, mimeType + "");
            Log.i(TAG, dateAdded + "");
            Log.i(TAG, year + "");
            Log.i(TAG, genre + "");
            Log.i(TAG, duration + "");
            Log.i(TAG, genre + "");

            // Builds a new Track from the row; the album id is stored as a string and the file
            // path as the stream URL, for later pages, the picture view and the rename dialog.
            mTrack = new Track();
            mTrack.setType(MediaType.MUSIC.name());
            mTrack.setName(title);
            mTrack.setArtistName(artist);
            mTrack.setAlbumName(album);
            mTrack.setAlbumId(String.valueOf(albumId));
            mTrack.setArtistId(artistId);
            mTrack.setId(mTrackId);
            mTrack.setStreamUrl(data);

            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setTextColor(MyTheme.currentColor);
            titleTextView.setText(title);

            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "?";
            }
            TextView mimeTypeTextView = (TextView) findViewById(R.id.mimeType);
            // Each info line is a bold label, two spaces and the value. It is rendered as HTML in
            // its view and also appended to mInfoSB with a line break, so the info dialog lists
            // type, date added, size and year in that order.
            String mimeTypeStr = MyUtils.getBoldString(getString(R.string.type)) + "  " + mimeType;
            mimeTypeTextView.setText(Html.fromHtml(mimeTypeStr));
            mInfoSB.append(mimeTypeStr).append("<br>");

            TextView dateAddedTextView = (TextView) findViewById(R.id.date_added);
            String dateAddedStr = MyUtils.getBoldString(getString(R.string.date_added)) + "  "
                    + MyUtils.getDateString(dateAdded, "yyyy-MM-dd");
            dateAddedTextView.setText(Html.fromHtml(dateAddedStr));
            mInfoSB.append(dateAddedStr).append("<br>");

            TextView sizeTextView = (TextView) findViewById(R.id.size);
            String sizeStr = MyUtils.getBoldString(getString(R.string.size)) + "  "
                    + MyUtils.getFileSizeString(size);
            sizeTextView.setText(Html.fromHtml(sizeStr));
            mInfoSB.append(sizeStr).append("<br>");

            // The year line is shown in the view whose id is resolution.
            TextView yearTextView = (TextView) findViewById(R.id.resolution);
            String yearStr = MyUtils.getBoldString(getString(R.string.year)) + "  " + year;
            yearTextView.setText(Html.fromHtml(yearStr));
            mInfoSB.append(yearStr).append("<br>");

            ImageView imageView = (ImageView) findViewById(R.id.image);
            // The listener reads the mTrack field when the image is tapped, so it sends whatever
            // track the field holds at that moment.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MenuMusicActivity.this, PictureActivity.class)
                            .putExtra(Constant.EXTRA_TRACK, mTrack)
                            .putExtra(Constant.EXTRA_TYPE, MediaType.MUSIC));
                }
            });

            // Loads the cover art by album id into the image view.
            mMyImageUtil.loadImageLocalAudio(albumId, imageView);

            mArtistTextView.setText(artist);
            mAlbumTextView.setText(album);

            if (!TextUtils.isEmpty(genre)) {
                mGenreTextView.setText(genre);
            } else {
                mGenreTextView.setVisibility(View.GONE);
                mGenreSep.setVisibility(View.GONE);
            }
        }
        // Closed whether or not a row was found; a null cursor has nothing to close.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Navigation, share and favorite cases call finish() right after
        // they start, while rename, delete, open and info keep this menu on screen.
        switch (v.getId()) {
            case R.id.rename:
                renameMedia(title, data);
                break;

            case R.id.delete:
                deleteMedia(title, data);
                break;

            case R.id.close:
                finish();
                break;

            case R.id.artist:
                // The artist page gets a Track whose id and name are the artist's id and name, not
                // the song's.
                Track artistTrack = new Track();
                artistTrack.setId(mTrack.getArtistId());
                artistTrack.setName(mTrack.getArtistName());
                artistTrack.setArtistName(mTrack.getArtistName());
                artistTrack.setArtistId(mTrack.getArtistId());
                startPage(Constant.Pages.MEDIA_ARTIST, artistTrack);
                finish();
                break;

            case R.id.album:
                // Same pattern for the album: the new Track's id and name are the album's id and
                // name.
                Track albumTrack = new Track();
                albumTrack.setId(mTrack.getAlbumId());
                albumTrack.setName(mTrack.getAlbumName());
                albumTrack.setAlbumName(mTrack.getAlbumName());
                albumTrack.setAlbumId(mTrack.getAlbumId());
                startPage(Constant.Pages.MEDIA_ALBUM, albumTrack);
                finish();
                break;

            case R.id.genre:
                // A genre is passed only by name with an empty id, because this activity has only
                // the genre text from the map.
                Track genreTrack = new Track();
                genreTrack.setName(genre);
                genreTrack.setId("");
                startPage(Constant.Pages.MEDIA_GENRE, genreTrack);
                finish();
                break;

            case R.id.share:
                share();
                finish();
                break;

            case R.id.addToFavorite:
                // Adding to a favorite is done by opening the playlist picker with the track, not
                // by writing directly to the database.
                startActivity(new Intent(this, MoveToPlaylistActivity.class)
                        .putExtra(Constant.EXTRA_TRACK, mTrack));
                finish();
                break;

            case R.id.removeFavorite:
                // Removes the track from mPlaylistName, the playlist this menu was opened from.
                MySql.removeFavorite(this, mTrackId, mPlaylistName, MediaType.MUSIC.name());
                finish();
                break;

            case R.id.open:
                openByAnotherProgramm(data);
                break;

            case R.id.info:
                showInfo(title, data, mInfoSB.toString());
                break;

            default:
                break;
        }
    }

    /**
     * Offers the track's file as an audio stream through the system chooser. If no app can take
     * the intent, a toast is shown instead, and onClick still closes the menu afterwards.
     */
    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + data));

        if (MyUtils.isCanLaunchIntent(this, share)) {
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_music)));
        } else {
            Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void renameMedia(final String title, final String data) {
        Log.i("renameMedia()", "");

        // The original file name is the reference point, both for restoring the field and for
        // deciding whether the file itself must be renamed.
        final String fileName = MyUtils.getFilename(data);

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_title_filename_music, null);
        final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
        final EditText fileNameEdit = (EditText) view.findViewById(R.id.fileNameEdit);
        final EditText artistNameEdit = (EditText) view.findViewById(R.id.titleArtistEdit);
        final EditText albumNameEdit = (EditText) view.findViewById(R.id.titleAlbumEdit);
        final CheckBox fileNameCheckbox = (CheckBox) view.findViewById(R.id.fileNameCheckbox);
        final Activity activity = this;

        boolean isChecked = MyUtils.getPrefBoolean(this, Constant.CHECKBOX_FILENAME, false);
        fileNameCheckbox.setChecked(isChecked);
        fileNameEdit.setEnabled(!isChecked);

        // Only onTextChanged matters: with the box ticked each title edit is copied into the file
        // name field.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fileNameCheckbox.isChecked()) {
                    fileNameEdit.setText(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Unticking restores the original file name, so text copied from the title is thrown away.
        fileNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fileNameEdit.setEnabled(!isChecked);
                if (!isChecked) {
                    fileNameEdit.setText(fileName);
                }
            }
        });

        // Setting the title first makes the watcher copy it into the file name, and the next line
        // then puts the original file name back. Any exception here, such as a null artist at
        // length(), is ignored and leaves the fields set so far.
        try {
            titleEdit.setText(title);
            fileNameEdit.setText(fileName);
            artistNameEdit.setText(mTrack.getArtistName());
            albumNameEdit.setText(mTrack.getAlbumName());

            // Puts each cursor at the end of its text.
            titleEdit.setSelection(title.length());
            fileNameEdit.setSelection(fileName.length());
            artistNameEdit.setSelection(mTrack.getArtistName().length());
            albumNameEdit.setSelection(mTrack.getAlbumName().length());
        } catch (Exception e) {
        }

        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.rename);
        adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    MyUtils.putPrefBoolean(activity, Constant.CHECKBOX_FILENAME, fileNameCheckbox.isChecked());
                    String newTitle = titleEdit.getText().toString().trim();
                    String newFilename = fileNameEdit.getText().toString().trim();
                    String newArtistName = artistNameEdit.getText().toString().trim();
                    String newAlbumName = albumNameEdit.getText().toString().trim();
                    // The file is renamed only if the trimmed name differs from the original. For
                    // example "song" left as "song" gives false, and only the title, artist and
                    // album are sent for update.
                    boolean isRenameFile = !newFilename.equals(fileName);

                    // A true result closes the menu. False or an exception shows the cannot-rename
                    // toast and leaves the menu open.
                    boolean result = MySql.renameMediaMusic(activity, mMediaType, mTrackId, newTitle,
                            newFilename, data, isRenameFile, newArtistName, newAlbumName);
                    if (result) {
                        finish();
                    } else {
                        Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
                }
            }
        });

        adb.setNegativeButton(R.string.cancel,
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saves the checkbox state on cancel as well, so the choice persists even
                        // when nothing is renamed.
                        MyUtils.putPrefBoolean(activity, Constant.CHECKBOX_FILENAME, fileNameCheckbox.isChecked());
                        dialog.cancel();
                    }
                });
        // Puts the inflated form into the dialog and shows it.
        adb.setView(view).create().show();
    }
}
