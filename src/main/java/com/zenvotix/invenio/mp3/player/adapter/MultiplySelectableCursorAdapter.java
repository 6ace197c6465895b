/*
 * Base cursor adapter for track lists with multi-selection and a per-row menu button. Each row
 * must carry an (id, path) pair as its tag, and each menu button must carry the track id. A long
 * click enters selection mode and asks the MainBase fragment to show its sub menu. Each view
 * passed to setSelectedRowOnClick toggles its id in mSelectedIds. getSelectedInfo packs a copy of
 * the selection, with the favorite flag, playlist name and media type given at construction, into
 * a MultiSelectInfo.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.base.BaseActivity;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.MultiSelectInfo;
import com.zenvotix.invenio.mp3.player.submenu.MenuMusicActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiplySelectableCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    public static final String ACTION_SHOW_MULTIPLY_BAR = "ACTION_SHOW_MULTIPLY_BAR";

    protected static final String TAG = "MultiplySelectableCursorAdapter";
    protected Context ctx;

    protected boolean mIsFromFavorite;
    protected String mPlaylistName;
    protected int mWhiteColor, mBlueColor;
    protected int mSelectedRowResource = R.color.blue_opacity;
    protected int mUnSelectedRowResource = R.drawable.selector_row;
    protected HashMap<String, String> mSelectedIds = new HashMap<>();
    protected AtomicBoolean isSelectedMode = new AtomicBoolean(false);

    private MediaType mMediaType;

    public MultiplySelectableCursorAdapter(Context ctx, int layout, MediaType type, String[] from, int[] to, int flag, boolean isFromFavorite, String playlistName) {
        // The adapter starts with a null cursor, so it shows no rows until a cursor is set.
        super(ctx, layout, null, from, to, flag);
        this.ctx = ctx;
        mMediaType = type;
        mIsFromFavorite = isFromFavorite;
        mPlaylistName = playlistName;
        mWhiteColor = ctx.getResources().getColor(R.color.white);
        mBlueColor = ctx.getResources().getColor(R.color.blue_light);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Only clicks from the menu button view are handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.menuButton:
                String trackId = (String) v.getTag();
                // Opens the per-track menu, passing the track id from the tag plus the favorite
                // flag and playlist name fixed at construction.
                ctx.startActivity(new Intent(ctx, MenuMusicActivity.class)
                        .putExtra(Constant.EXTRA_TRACK, trackId)
                        .putExtra(Constant.EXTRA_IS_FAVORITE, mIsFromFavorite)
                        .putExtra(Constant.EXTRA_PLAYLIST_NAME, mPlaylistName));
                break;
        }
    }

    public boolean isSelectedMode() {
        return isSelectedMode.get();
    }

    /**
     * Only switches on selection mode and whitens the row; the row is not added to mSelectedIds.
     * ctx must be a BaseActivity or the cast throws.
     */
    public void setSelectedRowOnLongClick(View view) {
        isSelectedMode.set(true);
        view.setBackgroundColor(mWhiteColor);
        Fragment frag = ((BaseActivity) ctx).getFragmentManager().findFragmentById(R.id.main);
        if(frag instanceof MainBase) {
            ((MainBase)frag).showSubMenu();
        }
    }

    /**
     * Repaints a row from its current membership without changing the selection.
     */
    protected void setSelected(String id, View view) {
        if (mSelectedIds.containsKey(id)) {
            setSelected(view);
        } else {
            setUnSelected(view);
        }
    }

    protected void setSelected(View view) {
        view.setPadding(5, 5, 5, 5);
        view.setBackgroundColor(mBlueColor);
    }

    protected void setUnSelected(View view) {
        view.setPadding(0, 0, 0, 0);
        view.setBackgroundColor(mWhiteColor);
    }

    /**
     * The view's tag must be the (id, path) pair set during binding. The call toggles the id:
     * present means it is removed and painted white, absent means it is added with its path and
     * painted blue.
     */
    public void setSelectedRowOnClick(View view) {
        @SuppressWarnings("unchecked")
        Pair<String, String> value = (Pair<String, String>) view.getTag();
        String id = value.first;
        String path = value.second;

        Log.i(TAG, "setSelectedRow OnClick " + id);

        if (mSelectedIds.containsKey(id)) {
            mSelectedIds.remove(id);
            setUnSelected(view);
        } else {
            mSelectedIds.put(id, path);
            setSelected(view);
        }
    }

    public void clearSelection() {
        isSelectedMode.set(false);
        mSelectedIds.clear();
        // The redraw makes every bound row repaint as unselected.
        notifyDataSetChanged();
    }

    public MultiSelectInfo getSelectedInfo() {
        MultiSelectInfo info = new MultiSelectInfo();
        // The map is copied so a later clearSelection does not empty the info already handed out.
        info.setmSelectedIds(new HashMap<>(mSelectedIds));
        info.setmIsFavorite(mIsFromFavorite);
        info.setmPlaylistName(mPlaylistName);
        info.setmMediaType(mMediaType);
        return info;
    }
}
