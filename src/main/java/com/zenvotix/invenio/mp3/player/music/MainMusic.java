/*
 * Hosts the music section: a type spinner picks which list fragment fills the page, and a sort
 * dialog stores the chosen music sort. It builds on MainBase, using its menu button, filter
 * button, spinner and adapter fields and its changePage method. The spinner's last choice is kept
 * in preferences under SPINNER_POSITION_TYPE_MUSIC and restored when the view is built, and the
 * selection listener then loads the matching list. A sort change rebuilds the page only when the
 * current fragment is exactly SongsMedia.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter_spinner.SpinnerMusicAdapter;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

public class MainMusic extends MainBase{
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the layout, and the spinner lookup in initSpinnerType searches
		// this returned view.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mMenuButton.setImageResource(R.drawable.ic_song);
		initSpinnerType(rootView);
		return rootView;
	}
	
	/**
	 * Shows a single-choice list of sort options inside an AlertDialog. Picking a row saves it as
	 * the music sort and closes the dialog, and Cancel closes it without saving.
	 */
	@Override
	public void showSort() {
		final Activity ctx = getActivity();
	    String[] data = getResources().getStringArray(R.array.entries_media_sort_music);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		final View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_list, null);
		final ListView list = (ListView)view.findViewById(R.id.grid);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_single_choice, data);
		// Captures the sort in force before the dialog opens, so a click can tell whether the
		// choice really changed.
		final int oldPos = MySettings.sortPositionMusic;
		builder.setTitle(getString(R.string.order_audio));
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	    final AlertDialog alertDialog = builder.setView(view).create();
		alertDialog.show();
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The sort is saved even when the same row is picked again; only the page rebuild
	        	// depends on a change.
	        	MySettings.instance.setCurrentSortMusic(ctx, position);
        		if(oldPos != position){
        			// Only a fragment whose class is exactly SongsMedia is swapped for a fresh
        			// one, so its loader runs again with the new sort. Subclasses such as
        			// RingtonMedia fail the class equality test and stay as they are.
        			Fragment frag = getFragmentManager().findFragmentById(R.id.conteiner);
        			if (frag != null) {
	        			Class<?> clz = frag.getClass();
	
						if (clz == SongsMedia.class) {
							changePage(new SongsMedia());
						}
        			}
				}
    			alertDialog.dismiss();
    		}			
		});
		// Checks the saved row only when it falls inside the option count; with 4 options, a saved
		// position of 5 leaves no row checked.
		if(MySettings.sortPositionMusic < adapter.getCount()){
			list.setItemChecked(MySettings.sortPositionMusic, true);
		}
	}
	
	/**
	 * The seven labels must stay in the same order as the case numbers in the listener below,
	 * because the listener maps each position to a list.
	 */
	protected void initSpinnerType(View rootView) {
		String[] data = { getString(R.string.all_songs),
					getString(R.string.artists), 
					getString(R.string.albums),
					getString(R.string.genres),
					getString(R.string.rington),
					getString(R.string.alarm),
					getString(R.string.recorded_audio)};
		mAdapterType = new SpinnerMusicAdapter(getActivity(), data);
		mAdapterType.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
		mTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
		mTypeSpinner.setAdapter(mAdapterType);
		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is saved before switching, so the same list is chosen the next time
				// the view is built.
				MyUtils.putPrefInt(getActivity(), Constant.SPINNER_POSITION_TYPE_MUSIC,
						position);
				switch (position) {
				case 0:
					changePage(new SongsMedia());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					changePage(new MusicArtist());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				case 2:
					changePage(new MusicAlbum());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				// Genres is the only case that hides the filter button, and every other case shows
				// it again, so the button always follows the latest selection.
				case 3:
					changePage(new GenresMedia());
					mFilterButton.setVisibility(View.GONE);
					break;
				case 4:
					changePage(new RingtonMedia());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				case 5:
					changePage(new AlarmMedia());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				case 6:
					changePage(new RecorderMedia());
					mFilterButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		// A stored position outside the seven entries, for example 9, falls back to 0, the
		// all-songs list.
		int typePosition = MyUtils.getPrefInt(getActivity(), Constant.SPINNER_POSITION_TYPE_MUSIC, 0);
		if(typePosition < mAdapterType.getCount()){
			mTypeSpinner.setSelection(typePosition);
		}else{
			mTypeSpinner.setSelection(0);
		}
	}
}
