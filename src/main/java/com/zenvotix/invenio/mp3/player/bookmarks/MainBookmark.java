/*
 * Builds the bookmarks screen on MainBase. It sets the folders layout before calling the base
 * onCreateView, then retitles the logo, swaps the menu icon, hides sorting and shows a Bookmarks
 * fragment as the page.
 */
package com.zenvotix.invenio.mp3.player.bookmarks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.base.MainBase;

public class MainBookmark extends MainBase {
	

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = R.layout.fragment_main_folders;
    	View rootView = super.onCreateView(inflater, container, savedInstanceState);
    	TextView logo = (TextView) rootView.findViewById(R.id.logo);
        logo.setText(R.string.bookmarks);
        mMenuButton.setImageResource(R.drawable.ic_bookmark);
        mSortButton.setVisibility(View.GONE);
        changePage(new Bookmarks());
    	return rootView;
    }

    
    /**
     * Sorting is off for bookmarks: the button is hidden and this override does nothing.
     */
    @Override
    protected void showSort() {}

}
