/*
 * Shows the device's audio folders as a list or grid and opens a folder's tracks when one is
 * tapped. onCreate reads the media type from the arguments. onCreateView picks a layout from the
 * saved layout setting, wires the click handlers and starts the FoldersLoader. When loading ends,
 * the callback builds a FoldersAdapter on the fetched folders. A tap either toggles row selection
 * while the adapter is in selected mode or opens the FOLDER_MUSIC page, and mAdapter stays null
 * until the first load finishes.
 */
package com.zenvotix.invenio.mp3.player.folders;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.adapter.FoldersAdapter;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.BaseFragment;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.FolderModel;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.model.Track;

import java.util.ArrayList;

public class BaseFolders extends BaseFragment {

    /**
     * Replaced by a new adapter on every finished load; null before the first one.
     */
    private FoldersAdapter mAdapter;
    /**
     * Layout setting read in onCreateView: 1, 2 and 3 choose the grid layouts, and any other value
     * chooses the plain list.
     */
    private int mLayoutPosition;
    private MediaType mCurrentType;
    private AbsListView mListView;

    /**
     * Creates a fresh adapter around the given list and attaches it to the current list view.
     */
    private void initListView(Activity ctx, ArrayList<FolderModel> folders) {
        mAdapter = new FoldersAdapter(ctx, folders);
        mListView.setAdapter(mAdapter);
    }

    private LoaderManager.LoaderCallbacks<ArrayList<FolderModel>> loaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<FolderModel>>() {

        @Override
        public void onLoaderReset(Loader<ArrayList<FolderModel>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<FolderModel>> loader, ArrayList<FolderModel> result) {
            Activity ctx = getActivity();
            // Null when the fragment is no longer attached; the result is then dropped and the
            // view stays as it was.
            if (ctx != null) {
                // An empty result also shows a toast; its empty list replaces earlier folders.
                if (result.isEmpty()) {
                    Toast.makeText(ctx, R.string.nothing_found, Toast.LENGTH_SHORT).show();
                }
                initListView(ctx, result);
            }

        }

        @Override
        public Loader<ArrayList<FolderModel>> onCreateLoader(int id, Bundle args) {
            // Each call builds a new loader bound to the current activity and the media type read
            // in onCreate.
            return FoldersLoader.init(getActivity(), mCurrentType);
        }
    };

    public static BaseFolders createInstance(MediaType type) {
        BaseFolders frag = new BaseFolders();
        Bundle b = new Bundle();
        b.putSerializable(Constant.EXTRA_PAGE, type);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Without arguments, as when the fragment is constructed directly rather than through
        // createInstance, the page falls back to music.
        if (arg != null) {
            mCurrentType = (MediaType) arg.getSerializable(Constant.EXTRA_PAGE);
        } else {
            mCurrentType = MediaType.MUSIC;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.fragment_list;
        mLayoutPosition = MySettings.layoutFolders;
        // For example, layoutFolders 2 gives fragment_grid_3, while 0 or any value above 3 keeps
        // fragment_list.
        switch (mLayoutPosition) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
        }

        View rootView = inflater.inflate(layout, container, false);
        mListView = (AbsListView) rootView.findViewById(R.id.grid);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selected mode a tap only marks or unmarks the row instead of navigating.
                if (mAdapter.isSelectedMode()) {
                    mAdapter.setSelectedRowOnClick(view);
                } else {
                    FolderModel fm = (FolderModel) parent.getItemAtPosition(position);

                    String name = fm.getName();
                    String ids = fm.getIds();

                    // The Track is only a carrier: its id holds the folder's id string and its
                    // name holds the folder name for the FOLDER_MUSIC page.
                    Track track = new Track();
                    track.setId(ids);
                    track.setName(name);

                    startPage(Constant.Pages.FOLDER_MUSIC, track);
                }
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedRowOnLongClick(view);
                // Returning false reports the long press as not handled.
                return false;
            }

        });

        LoaderManager lm = getLoaderManager();
        // The id comes from the media type, so a re-created view gets the existing loader for that
        // type back. forceLoad then runs a fresh scan every time the view is built, not only the
        // first time.
        Loader<ArrayList<FolderModel>> loader = lm.initLoader(mCurrentType.hashCode(), savedInstanceState,
                loaderCallback);
        loader.forceLoad();

        return rootView;
    }

    public void filter(String text) {
        // Filtering is skipped until the first load has created the adapter.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(text);
        }
    }

    public FoldersAdapter getAdapter() {
        return mAdapter;
    }
}
