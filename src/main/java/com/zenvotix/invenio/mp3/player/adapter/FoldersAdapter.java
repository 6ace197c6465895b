/*
 * Lists FolderModel items in either a list or a grid layout, chosen once from
 * MySettings.layoutFolders. It also tracks a multi-selection keyed by each folder's data path. A
 * long click enters selection mode and asks the MainBase fragment in R.id.main to show its sub
 * menu. Each view passed to setSelectedRowOnClick toggles its folder in mSelectedIds and repaints,
 * and getSelectedInfo packs the selection into a MultiSelectInfoFolder. clearSelection leaves
 * selection mode and redraws every row, and filtering goes through FilteredAdapter by folder name.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyApp;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.base.BaseActivity;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.MultiSelectInfoFolder;
import com.zenvotix.invenio.mp3.player.util.MyImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FoldersAdapter extends FilteredAdapter<FolderModel> {

    private static final String TAG = "FoldersAdapter";

    private Context ctx;
    protected LayoutInflater mInflater;
    protected MyApp app;
    /**
     * The list passed at construction, which is added in full to the adapter by the constructor.
     */
    private ArrayList<FolderModel> data;
    private final MyImageUtil mMyImageUtil;

    protected int mWhiteColor, mBlueColor;
    private int mLayoutId = R.layout.row_folders;

    private boolean isGrid;

    /**
     * Drawable shown in grid rows' image view; -1 means none is set, and the constructor always
     * sets the song icon.
     */
    private int mImageRow = -1;
    protected int mSelectedRowResource = R.color.blue_opacity;
    protected int mUnSelectedRowResource = R.drawable.selector_row;
    /**
     * Keyed by folder.getData(), the same key getView uses to decide how to paint a row.
     */
    protected HashMap<String, FolderModel> mSelectedIds = new HashMap<>();
    protected AtomicBoolean isSelectedMode = new AtomicBoolean(false);

    private MediaType mMediaType;

    public FoldersAdapter(Context context, ArrayList<FolderModel> folders) {
        super(context, 0);
        ctx = context;
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        this.data = folders;
        mMyImageUtil = app.getMyImageUtil();

        mWhiteColor = context.getResources().getColor(R.color.white);
        mBlueColor = context.getResources().getColor(R.color.blue_light);

        // Any nonzero setting selects the grid. For example, 0 gives row_folders and 1 gives
        // row_folders_grid.
        isGrid = MySettings.layoutFolders != 0;

        if (isGrid) {
            mLayoutId = R.layout.row_folders_grid;
        }

        mMediaType = MediaType.MUSIC;
        mImageRow = R.drawable.ic_song;

        addAll(this.data);
    }

    public boolean isSelectedMode() {
        return isSelectedMode.get();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position and convertView is ignored, so no state from
        // an earlier row carries over.
        final View view = mInflater.inflate(mLayoutId, parent, false);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView desc = (TextView) view.findViewById(R.id.desc);
        final TextView number = (TextView) view.findViewById(R.id.number);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        final ImageView preview = (ImageView) view.findViewById(R.id.thumbs);
        if (isGrid && preview != null) {
            preview.setImageBitmap(null);
            preview.setVisibility(View.GONE);
        }

        final FolderModel folder = getItem(position);
        // The (data path, folder) pair stored here is read back by setSelectedRowOnClick.
        view.setTag(Pair.create(folder.getData(), folder));

        // The number, desc and thumbs views exist only in some layouts, hence the null checks.
        if (number != null) {
            number.setText(String.valueOf(folder.getCount()));
        }
        title.setText(folder.getName());
        if (!isGrid) {
            title.setTextColor(MyTheme.currentColor);
            if (desc != null) {
                desc.setText(folder.getData());
            }
        }

        if (isGrid && mImageRow != -1) {
            image.setImageResource(mImageRow);
        }

        // Selection paint is reapplied on every getView, so it survives scrolling and
        // notifyDataSetChanged.
        if (mSelectedIds.containsKey(folder.getData())) {
            setSelected(view);
        } else {
            setUnSelected(view);
        }

        return view;
    }

    @Override
    protected String getFilterableString(FolderModel item) {
        return item.getName();
    }

    protected void setSelected(String id, View view) {
        if (mSelectedIds.containsKey(id)) {
            setSelected(view);
        } else {
            setUnSelected(view);
        }
    }

    protected void setSelected(View view) {
        // Selected rows get 5-pixel padding and the light blue background; setUnSelected resets
        // both to 0 padding and white.
        view.setPadding(5, 5, 5, 5);
        view.setBackgroundColor(mBlueColor);
    }

    protected void setUnSelected(View view) {
        view.setPadding(0, 0, 0, 0);
        view.setBackgroundColor(mWhiteColor);
    }

    /**
     * Only switches on selection mode; the pressed row is not added to the selection. ctx must be
     * a BaseActivity or the cast throws.
     */
    public void setSelectedRowOnLongClick(View view) {
        isSelectedMode.set(true);
        view.setBackgroundColor(mWhiteColor);
        Fragment frag = ((BaseActivity) ctx).getFragmentManager().findFragmentById(R.id.main);
        if (frag instanceof MainBase) {
            ((MainBase) frag).showSubMenu();
        }
    }

    public void setSelectedRowOnClick(View view) {
        @SuppressWarnings("unchecked")
        final Pair<String, FolderModel> value = (Pair<String, FolderModel>) view.getTag();
        final String id = value.first;
        final FolderModel fm = value.second;

        Log.i(TAG, "setSelectedRow OnClick " + id);

        // The call toggles the folder's state. For example, the first call for "/music/a" adds it
        // and paints it blue; a second call removes it and paints it white.
        if (mSelectedIds.containsKey(id)) {
            mSelectedIds.remove(id);
            setUnSelected(view);
        } else {
            mSelectedIds.put(id, fm);
            setSelected(view);
        }
    }

    public void clearSelection() {
        isSelectedMode.set(false);
        mSelectedIds.clear();
        // The redraw makes getView paint every row unselected.
        notifyDataSetChanged();
    }

    public MultiSelectInfoFolder getSelectedInfo() {
        final MultiSelectInfoFolder info = new MultiSelectInfoFolder();
        final HashMap<String, String> selectedMap = new HashMap<>();
        final HashMap<String, FolderModel> foldersMap = new HashMap<>();

        // foldersMap mirrors the selection by path, while each folder's own map is merged into
        // selectedMap. If two folders share a key, HashMap iteration order decides which entry
        // survives.
        for (FolderModel f : mSelectedIds.values()) {
            foldersMap.put(f.getData(), f);
            selectedMap.putAll(f.getMap());
        }

        info.setmSelectedIds(selectedMap);
        // Folder selections are never marked favorite and never carry a playlist name.
        info.setmIsFavorite(false);
        info.setFolder(true);
        info.setmPlaylistName(null);
        info.setmMediaType(mMediaType);
        info.setmSelectedFolders(foldersMap);
        return info;
    }
}
