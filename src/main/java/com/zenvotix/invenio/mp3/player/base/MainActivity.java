/*
 * Launcher screen that reopens the last selected tab, starts SetupService and shows the banner.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenvotix.invenio.mp3.player.AppSettings;
import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.favorite.MainFavorite;
import com.zenvotix.invenio.mp3.player.folders.MainFolders;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.music.MainMusic;
import com.zenvotix.invenio.mp3.player.search.MainSearch;
import com.zenvotix.invenio.mp3.player.service.SetupService;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

/**
 * The launcher: opens the page shown last (as MainBase stores it) and starts caching covers.
 */
public class MainActivity extends PlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the title feature to be requested before setContentView. The layout
		// holding R.id.main is set ahead of super.onCreate and the page change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		// After a recreate the fragment manager restores the shown page, so a page is added only
		// on a first start.
		if (savedInstanceState == null) {
			// Stored page index: 1 is folders, 2 favorites and 3 search. 0, a missing value or any
			// other number opens music.
			switch (MyUtils.getPrefInt(this, Constant.SELECTED_PAGE, 0)) {
			case 1:
				changePage(new MainFolders());
				break;
			case 2:
				changePage(new MainFavorite());
				break;
			case 3:
				changePage(new MainSearch());
				break;
			default:
				changePage(new MainMusic());
				break;
			}
		}
		// Started on each creation of this screen, rotations included.
		startService(new Intent(this, SetupService.class));
		initAds(AppSettings.sAdMobBannerId, true);
	}
}
