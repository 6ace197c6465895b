/*
 * Shows the app's preference screen in a fragment and handles an action-bar item that launches the
 * system sound recorder. When a recording comes back with a uri, the activity reads its title from
 * the media store and lets the user edit it in a dialog. It then writes the title, a fixed artist
 * and the recorder album back to that uri. Listeners in the nested fragment push each change into
 * MySettings and set the shared isRestartApp flag for some changes. onDestroy then restarts the
 * application, so those changes apply only after this screen is destroyed.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.music.SongsMedia;
import com.zenvotix.invenio.mp3.player.service.SetupService;
import com.zenvotix.invenio.mp3.player.util.MyUtils;
import com.zenvotix.invenio.mp3.player.views.MyEditText;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Request codes matched in onActivityResult; takeAudio starts the recorder with
	 * REQUEST_CHOOSE_AUDIO_RECORDING.
	 */
	private static final int TAKE_PICTURE = 110;
    private static final int REQUEST_CHOOSE_AUDIO_RECORDING = 120;
    private static final int REQUEST_VIDEO_CAPTURE = 130;
    
    private Uri imageUri;
	/**
	 * Written by SettingsFragment's listeners through a cast of getActivity() and read once in
	 * onDestroy to decide whether to restart the application.
	 */
	private boolean isRestartApp = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The action bar is set up before super.onCreate; any exception here is only printed, so
        // the screen still opens without the up arrow.
        ActionBar actionBar =    getActionBar();
        if (actionBar != null) {
        	try {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

        }
		super.onCreate(savedInstanceState);
	    // Replacing the android.R.id.content container makes the fragment the whole content view;
	    // each onCreate puts in a new fragment instance.
	    getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true; any other item returns whatever the superclass decides.
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.recorder:
			takeAudio();
			break;
		// The up arrow enabled in onCreate just finishes this activity, which leads to onDestroy
		// and any pending restart.
		case android.R.id.home:
			finish();
			break;
		default:
			 res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
	
	public void takeAudio() {
		Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

		// The recorder starts only if some activity can handle the record-sound action; otherwise
		// a short toast is shown and no result will arrive.
		if (MyUtils.isCanLaunchIntent(SettingsActivity.this, i)) {
			startActivityForResult(i, REQUEST_CHOOSE_AUDIO_RECORDING);

		} else {
			Toast.makeText(SettingsActivity.this, "Error", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. A result without an Intent or a uri has no recording to
		// rename.
		if (resultCode == Activity.RESULT_OK) {
			// A RESULT_OK reply may still carry no Intent, so the uri is read only when data is
			// present.
			Uri newUri = data == null ? null : data.getData();
			switch (requestCode) {
			case TAKE_PICTURE:
				Toast.makeText(this, R.string.photo_created, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CHOOSE_AUDIO_RECORDING:
				if (newUri != null)
					renameNewFile(newUri, true);
				// The toast is shown whether or not a uri came back and a rename dialog was
				// opened.
				Toast.makeText(this, R.string.audio_created, Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_VIDEO_CAPTURE:
				Toast.makeText(this, R.string.video_created, Toast.LENGTH_SHORT).show();
				startService(new Intent(this, SetupService.class));
				break;
			}

		}

	}
   		
	/**
	 * Queries the uri for one row and prefills the dialog with its title column, video or audio
	 * depending on isAudio. On OK the edited text is written back. For example, clearing the field
	 * and pressing OK stores getString(R.string.unknown) as the title. For audio the same OK also
	 * sets the artist to "My" and the album to SongsMedia.RECORDER. If the query returns null, no
	 * dialog appears and nothing is updated.
	 */
	private void renameNewFile(final Uri uri, final boolean isAudio) {
		Cursor cursor = getContentResolver()
				.query(uri, null, null, null, null);
		String name = "";
		if (cursor != null) {
			// An empty cursor keeps the default empty name and the dialog still opens.
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor
						.getColumnIndex(!isAudio ? MediaStore.Video.Media.TITLE
								: MediaStore.Audio.Media.TITLE));
			}
			// The cursor is closed before the dialog is built; the button listeners use only the
			// captured uri and edit field.
			cursor.close();
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_name, null);
			final MyEditText name_edit = (MyEditText) dialogView
					.findViewById(R.id.name);
			name_edit.setText(name);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_name);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							String title = name_edit.getText().toString();
							if (TextUtils.isEmpty(title)) {
								title = getString(R.string.unknown);
							}
							// The 2 is only an initial capacity; the audio branch puts three
							// entries.
							ContentValues values = new ContentValues(2);
							if (isAudio) {
								values.put(MediaStore.Audio.Media.TITLE, title);
								values.put(MediaStore.Audio.Media.ARTIST, "My");
								values.put(MediaStore.Audio.Media.ALBUM,
										SongsMedia.RECORDER);
							} else {
								values.put(MediaStore.Video.Media.ARTIST, "My");
								values.put(MediaStore.Video.Media.TITLE, title);
							}
							getContentResolver().update(uri, values, null, null);

						}
					});
			// Cancel still writes the recorder album for audio, so the album is set even when the
			// user keeps the name; title and artist are left as they were.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							String title = name_edit.getText().toString();
							if (TextUtils.isEmpty(title)) {
								title = getString(R.string.unknown);
							}
							ContentValues values = new ContentValues(1);
							if (isAudio) {
								values.put(MediaStore.Audio.Media.ALBUM,
										SongsMedia.RECORDER);
								getContentResolver().update(uri, values, null,
										null);
							}
							dialog.dismiss();

						}
					});
			AlertDialog alertDialog = builder.create();
			// The inflated name view is attached to the created dialog before show().
			alertDialog.setView(dialogView);
			alertDialog.show();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_settings, menu);
	    return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check runs after super.onDestroy on any destruction with the flag set, including one
		// caused by a configuration change.
		if(isRestartApp) {
			MyUtils.restartApplication(this);
		}
	}
	
	/**
	 * Loads R.xml.settings and attaches a change listener to four preferences by key. Each
	 * listener returns true, so the preference also stores the new value after MySettings has been
	 * updated.
	 */
	@SuppressWarnings("deprecation")
	public static class SettingsFragment extends PreferenceFragment {
		protected static final String TAG = "MySettings";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);
	        
	        // These keys must exist in R.xml.settings with these exact preference types, since the
	        // results are cast and used without a null check.
	        CheckBoxPreference sleep_mode = (CheckBoxPreference) findPreference("sleep_mode_off");
	        sleep_mode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the checkbox's new Boolean state.
					MySettings.instance.setSleepMode(getActivity(), (Boolean)newValue);
					return true;
				}
			});
	        
	        
	        CheckBoxPreference portrait_mode = (CheckBoxPreference) findPreference("portrait_mode_off");
	        portrait_mode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean isPortrait = (Boolean)newValue;
					// A restart is requested only when the new value differs from the static
					// MySettings.isPortraitMode. Once the flag is set, switching back does not
					// clear it.
					if(MySettings.isPortraitMode != isPortrait) {
						((SettingsActivity) getActivity()).isRestartApp = true;
					}
					MySettings.instance.setPortraitMode(getActivity(), isPortrait);
					return true;
				}
			});
	        
	        
	        
	        
	        // Stored list values are indices into entries_layout. A value of "1" shows
	        // entries_layout[1] as the summary, so the value must parse as an integer within the
	        // array's bounds.
	        final String[] entries_layout = getResources().getStringArray(R.array.entries_layout);
	        final ListPreference layout_music = (ListPreference) findPreference("layout_music");
	        layout_music.setSummary(entries_layout[Integer.valueOf(layout_music.getValue())]);
	        layout_music.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the chosen entry's string value, parsed once to the index used
					// for both the setting and the summary. Every accepted layout change requests
					// a restart.
					final Integer val = Integer.valueOf(newValue.toString());
					MySettings.instance.setCurrentLayoutMusic(getActivity(), val);
					layout_music.setSummary(entries_layout[val]);
					((SettingsActivity) getActivity()).isRestartApp = true;
					return true;
				}
			});
	        
	        // Works like layout_music and shares the entries_layout labels.
	        final ListPreference layout_folders = (ListPreference) findPreference("layout_folders");
	        layout_folders.setSummary(entries_layout[Integer.valueOf(layout_folders.getValue())]);
	        layout_folders.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					final Integer val = Integer.valueOf(newValue.toString());
					MySettings.instance.setCurrentLayoutFolders(getActivity(), val);
					layout_folders.setSummary(entries_layout[val]);
					((SettingsActivity) getActivity()).isRestartApp = true;
					return true;
				}
			});
	        
		}
	}

	
}
