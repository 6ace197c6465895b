/*
 * Shows one artist, album, genre or folder page in its own window and offers to bookmark it.
 * createInstance packs the page kind and track into the arguments, and onCreate reads them back.
 * onCreateView runs later: it picks the matching list fragment, sets the title and posts a
 * bookmark check to the main-thread handler. The check shows the bookmark button only when the
 * database has no bookmark for this page and track. Confirming the dialog writes the bookmark on a
 * worker thread, and the button is hidden once the write reports success.
 */
package com.zenvotix.invenio.mp3.player.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.folders.FoldersMusic;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.Track;
import com.zenvotix.invenio.mp3.player.music.ByAlbumMedia;
import com.zenvotix.invenio.mp3.player.music.ByArtistMedia;
import com.zenvotix.invenio.mp3.player.music.ByGenreMedia;

public class MainNewWindow extends MainBase {
    
    /**
     * Track whose artist, album, genre name or folder id selects the content; it is restored from
     * the arguments in onCreate.
     */
    private Track mTrack;
    /**
     * Kind of page to show; it decides which fragment and icon onCreateView picks and is passed
     * along with the track to the bookmark query and insert.
     */
    private Constant.Pages mPage;
    private ImageButton mBookmarkButton;
    /**
     * Created when the fragment is built, so runnables posted here run on the UI thread, where
     * views may be changed.
     */
    private Handler mHandler = new Handler();
    // Shows the bookmark button when the current page is not bookmarked yet
    private Runnable mBookmarkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                Activity ctx = getActivity();
                // The query runs on the UI thread; any exception from it or from the view work is
                // caught and printed, and the button is left as it was.
                boolean result = MySql.checkIfBookmarkExist(ctx, mPage, mTrack);
                if (!result) {
                    if (mBookmarkButton != null) {
	                    mBookmarkButton.setVisibility(View.VISIBLE);
	                    mBookmarkButton.setOnClickListener(new View.OnClickListener() {

	                        @Override
	                        public void onClick(View v) {
	                            final Activity context = getActivity();
	                            if (context != null) {
	                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                                // mTitle is the name chosen in onCreateView, so an album page
	                                // asks about that album's name followed by " ?".
	                                String msg = context.getString(R.string.add_to_bookmark_msg) + mTitle + " ?";
	                                builder.setTitle(R.string.add_to_bookmark_title);
	                                builder.setMessage(msg);
	                                builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

	                                             @Override
	                                             public void onClick(DialogInterface dialog, int which) {
	                                          
	                                                             // The insert runs off the UI thread so the dialog
	                                                             // click does not wait on the database.
	                                                             new Thread(new Runnable() {

									               @Override
									               public void run () {
								                    final boolean isAdded = MySql.addToBookmark(context, mPage, mTrack);
									                // Views may only be changed on the UI thread, so the
									                // result is handed back through mHandler.
									                mHandler.post(new Runnable() {

									                    @Override
									                    public void run() {
	                                                                                                                // The button is hidden only after a successful
	                                                                                                                // insert; if the insert fails it stays visible for
	                                                                                                                // another try.
	                                                                                                                if (isAdded && mBookmarkButton != null) {
                                                                                                                                    mBookmarkButton.setVisibility(View.GONE);
                                                                                                    		  }
									                    }
									                });
									               }

								                       	      }).start();
	                                             }
	                                          });
	                                builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

	                                             @Override
	                                             public void onClick(DialogInterface dialog, int which) {
	                                                 dialog.dismiss();
	                                             }
	                                          });
	                                builder.create().show();
	                            }
	                        }
	                    });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void showSort() {
      //disable sort in NewWindow activity
  }

    private TextView mLogo;
    /**
     * Starts empty so the dialog text has no "null" when no page case sets a title.
     */
    private String mTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Chosen before super.onCreateView runs so the base class sees this window's layout.
        mLayout = R.layout.fragment_main_new_window;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButton);
        mLogo = (TextView) rootView.findViewById(R.id.logo);
        // Default icon; each listed page below replaces it, so it remains only in the default
        // branch.
        mMenuButton.setImageResource(R.drawable.ic_like);

        mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the menu button closes the hosting activity instead of opening a menu.
				getActivity().finish();
			}
		});
        
        Fragment fragment = null;
        mTitle = "";
        // Genre and folder pages take their title from the track name, and artist and album pages
        // take it from the artist or album name.
        switch (mPage) {

            case MEDIA_ARTIST:
                mMenuButton.setImageResource(R.drawable.ic_artist);
                mTitle = mTrack.getArtistName();
                fragment = ByArtistMedia.newInstance(mTrack.getArtistId(), mTrack.getArtistName());
                break;
            case MEDIA_ALBUM:
                mMenuButton.setImageResource(R.drawable.ic_album);
                mTitle = mTrack.getAlbumName();
                fragment = ByAlbumMedia.newInstance(mTrack.getAlbumId(), mTrack.getAlbumName());
                break;
            case MEDIA_GENRE:
                mMenuButton.setImageResource(R.drawable.ic_genre);
                fragment = ByGenreMedia.createInstance(mTrack.getName());
                mTitle = mTrack.getName();
                break;
            case FOLDER_MUSIC:
                mMenuButton.setImageResource(R.drawable.ic_folders);
                mTitle = mTrack.getName();
                fragment = FoldersMusic.createInstance(mTrack.getId());
                break;
            default:
                break;
        }
        // For an unlisted page, no fragment is shown and the title stays empty, but the bookmark
        // check below still runs.
        if (fragment != null) {
            setMyTitle(mTitle);
            changePage(fragment);
        }

        mBookmarkButton = (ImageButton) rootView.findViewById(R.id.bookmarkButton);
        // Posting defers the database check until the current UI message, including view creation,
        // has finished.
        mHandler.post(mBookmarkRunnable);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops a bookmark check still waiting in the queue so it does not run after the fragment
        // is destroyed.
        mHandler.removeCallbacks(mBookmarkRunnable);
        super.onDestroy();
    }

    private void setMyTitle(String title) {
        mLogo.setText(title);
    }

    /**
     * The page travels as a Serializable enum and the track as a Parcelable; onCreate reads them
     * back under the same keys.
     */
    public static MainNewWindow createInstance(Constant.Pages page, Track track) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constant.EXTRA_PAGE, page);
        bundle.putParcelable(Constant.EXTRA_TRACK, track);
        MainNewWindow f = new MainNewWindow();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // onCreate runs before onCreateView, so both fields are set by the time the switch uses
        // them.
        mTrack = bundle.getParcelable(Constant.EXTRA_TRACK);
        mPage = (Constant.Pages) bundle.getSerializable(Constant.EXTRA_PAGE);
    }
}
