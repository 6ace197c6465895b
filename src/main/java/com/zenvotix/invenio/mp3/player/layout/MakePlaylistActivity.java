/*
 * Dialog-style screen that asks for a new playlist name and hands it back to the caller as an
 * activity result. Save returns RESULT_OK with the typed name under Constant.EXTRA_ALBUM_TITLE and
 * finishes. An empty field only shows a toast and keeps the screen open. Cancel finishes without
 * setting a result, so the caller sees RESULT_CANCELED.
 */
package com.zenvotix.invenio.mp3.player.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.model.Constant;

public class MakePlaylistActivity extends Activity {

	public static final String TAG = "CreatePlaylistActivity";

	private EditText mPlaylist;
	private TextView mPrompt;
	private Button mSaveButton;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_make_playlist);

		// Full width but only as tall as its content, so the layout sits as a strip instead of
		// filling the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPrompt = (TextView) findViewById(R.id.prompt);
		mPlaylist = (EditText) findViewById(R.id.playlist);

		// The keyboard request is posted to the field's queue with a 200 ms delay, so it runs
		// after onCreate has finished building the layout.
		mPlaylist.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mPlaylist, 0);
			}
		}, 200);

		mSaveButton = (Button) findViewById(R.id.create);
		mSaveButton.setOnClickListener(mOpenClicked);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The prompt format is filled with an empty default name; if the string has no
		// placeholder, String.format ignores the extra argument.
		String defaultname = "";

		String promptformat = getString(R.string.create_playlist);
		String prompt = String.format(promptformat, defaultname);
		mPrompt.setText(prompt);
	}

	private View.OnClickListener mOpenClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String name = mPlaylist.getText().toString();
			// toString never returns null here, so the length check is what rejects an empty name;
			// a name of only spaces still passes.
			if (name != null && name.length() > 0) {
				setResult(RESULT_OK, new Intent().putExtra(Constant.EXTRA_ALBUM_TITLE, name));
				MakePlaylistActivity.this.finish();
			} else {
				Toast.makeText(MakePlaylistActivity.this, R.string.empty_field, Toast.LENGTH_LONG).show();
			}
		}
	};
}
