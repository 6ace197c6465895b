// Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView) from Google Play
// services. It is a plain blank view: it loads nothing, uses no network and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String mAdUnitId;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The real AdView throws when the ad unit ID is set a second time; this stub just replaces it.
	 */
	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}
}
