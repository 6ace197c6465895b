/*
 * Shows a small window without a title for the playlist named in EXTRA_PLAYLIST_NAME. Rename opens
 * a dialog prefilled with the current name, while the two delete buttons call MySql right away.
 * Each change ends in done, which broadcasts, returns RESULT_OK and finishes. Close finishes
 * without setting a result.
 */
package com.zenvotix.invenio.mp3.player.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.views.MyEditText;

/**
 * Actions on one playlist of the favorites page: rename it, delete it with its songs, or delete it
 * and keep its songs among the favorites.
 */
public class ActionFavoriteActivity extends Activity implements View.OnClickListener {

	/**
	 * Name taken from the intent; every MySql call here uses it as the key that finds the
	 * playlist.
	 */
	private String mPlaylistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_favorite);
		mPlaylistName = getIntent().getStringExtra(Constant.EXTRA_PLAYLIST_NAME);
		((TextView) findViewById(R.id.title)).setText(mPlaylistName);
		findViewById(R.id.rename).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.deleteKeepSongs).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view id other than the four registered here falls through and does nothing.
		switch (v.getId()) {
		case R.id.rename:
			rename();
			break;
		case R.id.delete:
			MySql.removePlaylist(this, mPlaylistName);
			done();
			break;
		case R.id.deleteKeepSongs:
			MySql.removePlaylistWithoutElements(this, mPlaylistName);
			done();
			break;
		case R.id.close:
			// Finishes without calling setResult, so the caller receives the default cancelled
			// result.
			finish();
			break;
		}
	}

	private void rename() {
		// Inflated with a null parent because the dialog supplies the container through setView.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
		final MyEditText name = (MyEditText) view.findViewById(R.id.name);
		name.setText(mPlaylistName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rename);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = name.getText().toString();
				// An empty name shows a toast; the positive button still dismisses the dialog,
				// nothing is renamed and the activity stays open.
				if (TextUtils.isEmpty(newName)) {
					Toast.makeText(ActionFavoriteActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					// Renames using the old mPlaylistName; the field is not updated because done
					// finishes the activity right after.
					MySql.renamePlaylist(ActionFavoriteActivity.this, mPlaylistName, newName);
					done();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Lets the favorites page rebuild its playlist spinner, then closes.
	 */
	private void done() {
		sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		setResult(RESULT_OK);
		finish();
	}
}
