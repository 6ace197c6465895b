package com.zenvotix.invenio.mp3.player.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;

/**
 * Hosts a MainNewWindow built from the page and track extras of the launching intent.
 */
public class NewWindowActivity extends PlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Track track = (Track) intent.getParcelableExtra("EXTRA_TRACK");
        Constant.Pages page = (Constant.Pages) intent.getSerializableExtra("EXTRA_PAGE");
        changePage(MainNewWindow.createInstance(page, track));
        initAds("ca-app-pub-0000000000000000/0000000000", true);
    }

    @Override
    public void onBackPressed() {
          Fragment fragBase = getFragmentManager().findFragmentById(R.id.main);
          // Back first closes an open submenu of the current page; only when none was open does
          // the activity handle it normally.
          if(! (fragBase instanceof MainBase) || (!  ((MainBase)fragBase).hideSubMenu() ) )
              super.onBackPressed();
  }
}
