/*
 * Hosts a MainNewWindow fragment in an activity without a title bar, built from the track and page
 * kind carried by the launching intent.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

public class NewWindowActivity extends PlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Track track = intent.getParcelableExtra(Constant.EXTRA_TRACK);
        Constant.Pages page = (Constant.Pages) intent.getSerializableExtra(Constant.EXTRA_PAGE);
        changePage(MainNewWindow.createInstance(page, track));
        initAds("ca-app-pub-0000000000000000/0000000000", true);
    }
}
