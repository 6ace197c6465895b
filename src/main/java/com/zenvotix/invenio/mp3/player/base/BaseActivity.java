/*
 * Screens read MySettings in onCreate to lock portrait and keep the screen on. They swap fragments
 * into the R.id.main container and let a shown MainBase handle back first. A subclass needs a
 * content view holding R.id.main before changePage runs. initAds lays a banner over the bottom of
 * that content.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.zenvotix.invenio.mp3.player.AppSettings;
import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MySettings;

/**
 * Base of the app's screens: applies the portrait and sleep settings, swaps pages into R.id.main
 * and shows the banner.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only at creation, so a changed setting applies to screens created afterward.
		if (MySettings.isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (MySettings.isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void changePage(Fragment fragment) {
		if (fragment != null) {
			// replace drops whatever fragment R.id.main held. A null fragment is ignored.
			getFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragBase = getFragmentManager().findFragmentById(R.id.main);
		// A MainBase gets the first chance to close its sub menu. The activity handles back as
		// usual only when no MainBase is shown or hideSubMenu returns false.
		if (!(fragBase instanceof MainBase) || !((MainBase) fragBase).hideSubMenu())
			super.onBackPressed();
	}

	protected void initAds(String adUnitId, boolean isShow) {
		// A banner is added only when both the app-wide switch and the caller's flag are true.
		if (AppSettings.IS_SHOW_BANNER && isShow) {
			AdView adView = new AdView(this);
			adView.setAdUnitId(adUnitId);
			// addContentView lays the full-width banner over the existing content, pinned to the
			// bottom edge.
			addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}
}
