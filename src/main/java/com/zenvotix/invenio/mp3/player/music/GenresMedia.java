/*
 * Shows every distinct genre as a tappable tag, and tapping one opens that genre's track page.
 * Genres come from the app-wide track-to-genre map. If that map is not ready when the view is
 * built, a wait message is shown instead, and the receiver registered in onCreate builds the tags
 * once the genres-updated broadcast arrives. The receiver is removed in onDestroy.
 */
package com.zenvotix.invenio.mp3.player.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.base.BaseFragment;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.util.MyUtils;
import com.zenvotix.invenio.mp3.player.views.TagGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class GenresMedia extends BaseFragment {

    private HashMap<String, String> mGenresMap;
    private TagGroup mTagGroup;
    private IntentFilter mBroadcastFilterUpdate = new IntentFilter(Constant.ACTION_UPDATE_MAIN_GENRES);

    private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity ctx = getActivity();
            // Does nothing once the fragment has lost its activity, and also ignores a map that is
            // still null or empty.
            if (ctx != null) {
                mGenresMap = MyApp.getInstance().getGenreMap();
                if (mGenresMap != null && !mGenresMap.isEmpty()) {
                    initGenres();
                }
            }
        }
    };

    private View.OnClickListener mTagListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped tag's label is the genre name; it is passed in the Track's name field,
            // which is the field startPage receives for MEDIA_GENRE.
            TagGroup.TagView tag = (TagGroup.TagView) v;
            String genre = tag.getText().toString();
            Track track = new Track();
            track.setName(genre);
            startPage(Constant.Pages.MEDIA_GENRE, track);
        }
    };

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mOnResponceRequestUpdate);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tags, container, false);

        mTagGroup = (TagGroup) rootView.findViewById(R.id.tag_group);
        // The bright colour is set before any tags are added.
        mTagGroup.setBrightColor(getResources().getColor(R.color.blue));

        mGenresMap = MyApp.getInstance().getGenreMap();
        if (mGenresMap == null || mGenresMap.isEmpty()) {
            Toast.makeText(getActivity(), R.string.please_wait_genres, Toast.LENGTH_LONG)
                    .show();
        } else {
            initGenres();
        }

        return rootView;
    }

    private void initGenres() {
        // Tags shown before are cleared, so a later broadcast does not add them again.
        mTagGroup.removeAllViews();
        Collection<String> values = mGenresMap.values();
        // Many tracks share a genre, so the set keeps one copy of each name.
        HashSet<String> set = new HashSet<String>(values);
        ArrayList<String> dataList = new ArrayList<String>(set);
        // Natural String order is case-sensitive, so "Rock" sorts before "jazz".
        Collections.sort(dataList);
        Activity ctx = getActivity();
        for (int i = 0; i < dataList.size(); i++) {
            String item = dataList.get(i);
            TagGroup.TagView tagView = mTagGroup.new TagView(ctx, 1,
                    item);
            // Every tag shares the one listener, which tells genres apart by the tag's text.
            tagView.setOnClickListener(mTagListener);
            mTagGroup.setCustomTag(tagView);
            tagView.setBackgroundResource(R.drawable.selector_button);
            MyUtils.setShadows(Color.WHITE, tagView);
        }
    }

}
