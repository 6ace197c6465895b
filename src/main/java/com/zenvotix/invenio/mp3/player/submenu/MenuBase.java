/*
 * Base activity for the menu that acts on one media item. onCreate reads the track id, favorite
 * flag and playlist name from the launching intent, and shows the move-to-playlist row only for
 * favorites. The protected helpers do the rest: open the file in another app, show an HTML info
 * dialog (with audio tags for MUSIC), open a page in NewWindowActivity, and confirm a delete or
 * rename through MySql. A successful delete, rename, move or external open finishes this menu.
 * mMediaType and mTrack are read here but never assigned in this class.
 */
package com.zenvotix.invenio.mp3.player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.NewWindowActivity;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.layout.MoveToOtherPlaylistActivity;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MenuBase extends Activity {

	protected static final String TAG = "MenuActivity";
	
	/**
	 * Selects the metadata branch in showInfo and is passed unchanged to MySql.removeMedia and
	 * MySql.renameMedia.
	 */
	protected MediaType mMediaType;
	/**
	 * Taken as a String from the EXTRA_TRACK extra in onCreate; it identifies the row for the
	 * MySql delete and rename calls.
	 */
	protected String mTrackId;
	protected String mPlaylistName;

	protected MyApp mApp;
	protected MyImageUtil mMyImageUtil;
	/**
	 * Defaults to false when the extra is missing, which hides the move-to-playlist row.
	 */
	protected boolean mIsFavorite;

	private TextView mMoveFavoriteTextView;
	private View mMoveFavoriteSep;

	/**
	 * Passed as the EXTRA_TRACK extra when the move row is clicked, so it must hold the track by
	 * then.
	 */
	protected Track mTrack;

	protected StringBuilder mInfoSB = new StringBuilder();

	/**
	 * A null or empty path does nothing and leaves the menu open; otherwise the file goes to
	 * MyUtils.opeFile and the menu closes.
	 */
	protected void openByAnotherProgramm(String fullpath) {
		if (!TextUtils.isEmpty(fullpath)) {
			MyUtils.opeFile(this, fullpath);
			finish();
		}
	}

	/**
	 * Builds an HTML message (lines joined by <br>, labels made bold by MyUtils.getBoldString) and
	 * shows it in a dialog with one close button; shortInfo starts the message and is parsed as
	 * HTML too. An empty path returns with no dialog.
	 */
	protected void showInfo(String title, String fullpath, String shortInfo) {
		if (TextUtils.isEmpty(fullpath)) {
			return;
		}

		StringBuilder msg = new StringBuilder();
		msg.append(shortInfo);

		File f = new File(fullpath);
		String filePath = f.getAbsolutePath();

		if (mMediaType == MediaType.MUSIC) {
			MediaMetadataRetriever mRetriever = null;
			FileInputStream inputStream = null;
			try {
				mRetriever = new MediaMetadataRetriever();
				inputStream = new FileInputStream(f);
				// The retriever reads through the file descriptor, and the stream is closed as
				// soon as the data source is set, or in finally when setting it fails.
				mRetriever.setDataSource(inputStream.getFD());
				inputStream.close();

				// extractMetadata gives null for a missing tag and TextUtils.isEmpty treats null
				// as empty, so each absent tag simply leaves out its line.
				String author = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
				if (!TextUtils.isEmpty(author)) {
					msg.append(MyUtils.getBoldString(getString(R.string.author))).append(author)
							.append("<br>");
				}

				String artist = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				if (!TextUtils.isEmpty(artist)) {
					msg.append(MyUtils.getBoldString(getString(R.string.artist))).append(artist)
							.append("<br>");
				}

				String album = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				if (!TextUtils.isEmpty(album)) {
					msg.append(MyUtils.getBoldString(getString(R.string.album))).append(album)
							.append("<br>");
				}

				String composer = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
				if (!TextUtils.isEmpty(composer)) {
					msg.append(MyUtils.getBoldString(getString(R.string.composer))).append(composer)
							.append("<br>");
				}

				String track_numbers = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
				if (!TextUtils.isEmpty(track_numbers)) {
					msg.append(MyUtils.getBoldString(getString(R.string.track_numbers)))
							.append(track_numbers).append("<br>");
				}

				// Shown as the raw string from the retriever, in bits per second, with no unit
				// added.
				String bitrate = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				if (!TextUtils.isEmpty(bitrate)) {
					msg.append(MyUtils.getBoldString(getString(R.string.bitrate))).append(bitrate)
							.append("<br>");
				}

				String disc_number = mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
				if (!TextUtils.isEmpty(disc_number)) {
					msg.append(MyUtils.getBoldString(getString(R.string.disc_number))).append(
							disc_number).append("<br>");
				}

				// The permission flags describe what this app's process may do with the file, not
				// the file's mode bits.
				String readStr = (f.canRead()) ? getString(R.string.yes) : getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_read))).append(readStr)
						.append("<br>");

				String writeStr = (f.canWrite()) ? getString(R.string.yes) : getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_write))).append(writeStr)
						.append("<br>");

				String executeStr = (f.canExecute()) ? getString(R.string.yes)
						: getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_execute))).append(
						executeStr).append("<br>");

				// File.lastModified returns 0 when the file is missing or unreadable, so such a
				// file shows the epoch time. The pattern gives an unpadded day, a short month name
				// in the default locale, and 24-hour time in brackets.
				Date modifyDate = new Date(f.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)",
						Locale.getDefault());
				msg.append(MyUtils.getBoldString(getString(R.string.modified))).append(
						sdf.format(modifyDate)).append("<br>");

				if (!TextUtils.isEmpty(filePath)) {
					msg.append(MyUtils.getBoldString(getString(R.string.fullPath))).append(filePath)
							.append("<br>");
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(MenuBase.this);
				// Concatenating with an empty string makes a null title display as the text "null"
				// instead of failing.
				adb.setTitle("" + title);
				adb.setMessage(Html.fromHtml(msg.toString()));
				adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				adb.create().show();
			} catch (Exception ex) {
				ex.printStackTrace();
				String readStr = (f.canRead()) ? getString(R.string.yes) : getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_read))).append(readStr)
						.append("<br>");

				String writeStr = (f.canWrite()) ? getString(R.string.yes) : getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_write))).append(writeStr)
						.append("<br>");

				String executeStr = (f.canExecute()) ? getString(R.string.yes)
						: getString(R.string.no);
				msg.append(MyUtils.getBoldString(getString(R.string.can_execute))).append(
						executeStr).append("<br>");

				Date modifyDate = new Date(f.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)",
						Locale.getDefault());
				msg.append(MyUtils.getBoldString(getString(R.string.modified))).append(
						sdf.format(modifyDate)).append("<br>");

				if (!TextUtils.isEmpty(filePath)) {
					msg.append(MyUtils.getBoldString(getString(R.string.fullPath))).append(filePath)
							.append("<br>");
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(MenuBase.this);
				adb.setTitle("" + title);
				adb.setMessage(Html.fromHtml(msg.toString()));
				adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				adb.create().show();
			} finally {
				// Closing an already closed stream quietly is harmless. mRetriever stays null only
				// if its constructor threw, and release frees the retriever's native resources.
				IOUtils.closeQuietly(inputStream);
				if (mRetriever != null) {
					try {
						mRetriever.release();
						Log.i("mRetriever", "mRetriever release()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i("mRetriever", "mRetriever is null");
				}
			}

		} else {
			// video, Images
			String readStr = (f.canRead()) ? getString(R.string.yes) : getString(R.string.no);
			msg.append(MyUtils.getBoldString(getString(R.string.can_read))).append(readStr)
					.append("<br>");

			String writeStr = (f.canWrite()) ? getString(R.string.yes) : getString(R.string.no);
			msg.append(MyUtils.getBoldString(getString(R.string.can_write))).append(writeStr)
					.append("<br>");

			String executeStr = (f.canExecute()) ? getString(R.string.yes) : getString(R.string.no);
			msg.append(MyUtils.getBoldString(getString(R.string.can_execute))).append(executeStr)
					.append("<br>");

			Date modifyDate = new Date(f.lastModified());
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
			msg.append(MyUtils.getBoldString(getString(R.string.modified)))
					.append(sdf.format(modifyDate)).append("<br>");

			if (!TextUtils.isEmpty(filePath)) {
				msg.append(MyUtils.getBoldString(getString(R.string.fullPath))).append(filePath)
						.append("<br>");
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(MenuBase.this);
			adb.setTitle("" + title);
			adb.setMessage(Html.fromHtml(msg.toString()));
			adb.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.create().show();
		}
	}

	/**
	 * Opens NewWindowActivity with the track and page as extras and a fade transition; this menu
	 * stays open underneath.
	 */
	protected void startPage(Constant.Pages page, Track track) {
		startActivity(new Intent(this, NewWindowActivity.class).putExtra(Constant.EXTRA_TRACK, track)
				.putExtra(Constant.EXTRA_PAGE, page));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the move request is handled. A cancelled or failed move leaves the menu open and
		// sends no broadcast.
		switch (requestCode) {
		// On success the favorites list is told to refresh and this menu closes.
		case Constant.REQUEST_MOVE_TO_PLAYLIST: // moved to another playlist
			if (resultCode == RESULT_OK) {
				sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		mTrackId = i.getStringExtra(Constant.EXTRA_TRACK);

		mIsFavorite = i.getBooleanExtra(Constant.EXTRA_IS_FAVORITE, false);
		mPlaylistName = i.getStringExtra(Constant.EXTRA_PLAYLIST_NAME);

		mApp = MyApp.getInstance();
		mMyImageUtil = mApp.getMyImageUtil();

		// Both views are looked up without a layout being set here, so a subclass must set a
		// layout containing them before calling super.onCreate, or setVisibility fails on null.
		mMoveFavoriteTextView = (TextView) findViewById(R.id.moveFavorite);
		mMoveFavoriteSep = findViewById(R.id.moveFavoriteSep);
		if (mIsFavorite) {
			mMoveFavoriteTextView.setVisibility(View.VISIBLE);
			mMoveFavoriteSep.setVisibility(View.VISIBLE);

			mMoveFavoriteTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The outcome returns through onActivityResult under REQUEST_MOVE_TO_PLAYLIST.
					startActivityForResult(new Intent(MenuBase.this,
							MoveToOtherPlaylistActivity.class).putExtra(Constant.EXTRA_TRACK, mTrack),
							Constant.REQUEST_MOVE_TO_PLAYLIST);
				}
			});
		} else {
			mMoveFavoriteTextView.setVisibility(View.GONE);
			mMoveFavoriteSep.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a confirmation before deletion. The dialog title is only the translated prefix; the
	 * message repeats it and adds the item title and path, e.g. title "Song" and data
	 * "/music/song.mp3" give "<prefix> Song ?" and then the path on a new line.
	 */
	protected void deleteMedia(final String title, final String data) {
		final Activity base = this;
		AlertDialog.Builder adb = new AlertDialog.Builder(base);
		String deleteMsg = getString(R.string.dialog_delete_from_media_title) + " ";
		adb.setTitle(deleteMsg);
		deleteMsg = deleteMsg + title + " ?\n" + data;
		adb.setMessage(deleteMsg);
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A false result and a thrown exception both produce the same toast and keep
					// the menu open; only success finishes it.
					boolean retVal = MySql.removeMedia(base, mMediaType, mTrackId, data);
					if (retVal) {
						finish();
					} else {
						Toast.makeText(base, R.string.cannot_delete_file, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(base, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	/**
	 * Shows an edit dialog for the title and the file name. The checkbox state comes from the
	 * CHECKBOX_FILENAME preference; while it is checked, the file name field is disabled and
	 * follows the title.
	 */
	protected void renameMedia(String title, final String data) {
		Log.i("renameMedia()", "");
		final Activity base = this;
		final String fileName = MyUtils.getFilename(data);
		final View view = LayoutInflater.from(base).inflate(
				R.layout.dialog_edit_title_filename, null);
		final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
		final EditText fileNameEdit = (EditText) view.findViewById(R.id.fileNameEdit);
		final CheckBox fileNameCheckbox = (CheckBox) view.findViewById(R.id.fileNameCheckbox);
		boolean checked = MyUtils.getPrefBoolean(base, Constant.CHECKBOX_FILENAME, false);
		fileNameCheckbox.setChecked(checked);
		fileNameEdit.setEnabled(!checked);

		// Copies the whole title text on every change while the box is checked, e.g. typing
		// "Intro" makes the file name field read "Intro".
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

		// Unchecking restores the original file name and drops anything copied from the title.
		// Checking does not copy the title until the title text next changes.
		fileNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fileNameEdit.setEnabled(!isChecked);
				if (!isChecked) {
					fileNameEdit.setText(fileName);
				}
			}
		});

		// setText(title) fires the watcher above, so with the box checked the file name field
		// briefly takes the title. The next setText puts the original name back, and that is what
		// the dialog first shows. A null title or name throws at length(), and the remaining setup
		// is skipped without notice.
		try {
			titleEdit.setText(title);
			titleEdit.setSelection(title.length());
			fileNameEdit.setText(fileName);
			fileNameEdit.setSelection(fileName.length());
		} catch (Exception e) {
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(base);
		adb.setTitle(R.string.rename);
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// The checkbox state is saved on OK and on Cancel, but not when the dialog is
					// dismissed another way.
					MyUtils.putPrefBoolean(base, Constant.CHECKBOX_FILENAME,
							fileNameCheckbox.isChecked());
					String title = titleEdit.getText().toString().trim();
					String fileNameStr = fileNameEdit.getText().toString().trim();
					// Both fields are trimmed first. If either ends up empty, the toast appears
					// and nothing is renamed; the dialog closes anyway, because AlertDialog
					// buttons dismiss it.
					if (TextUtils.isEmpty(title) || TextUtils.isEmpty(fileNameStr)) {
						Toast.makeText(base, R.string.empty_field, Toast.LENGTH_SHORT).show();
						return;
					}

					// Compares the trimmed text with the original name: "a.mp3 " trims to "a.mp3"
					// and counts as unchanged, so false is passed to MySql.renameMedia.
					boolean isRenameFile = !fileNameStr.equals(fileName);
					boolean retVal = MySql.renameMedia(base, mMediaType, mTrackId, title,
							fileNameStr, data, isRenameFile);
					if (retVal) {
						finish();
					} else {
						Toast.makeText(base, R.string.cannot_rename_file, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(base, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
				}
			}
		});

		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MyUtils.putPrefBoolean(base, Constant.CHECKBOX_FILENAME,
						fileNameCheckbox.isChecked());
				dialog.cancel();
			}
		});

		AlertDialog dialog = adb.setView(view).create();
		dialog.show();
	}
}
