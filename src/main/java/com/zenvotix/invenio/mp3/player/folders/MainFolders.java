/*
 * Hosts the folders page: it shows a BaseFolders fragment for music and rebuilds it whenever the
 * folder list has to change. refresh does the rebuild. It runs when the view is created and when
 * an ACTION_UPDATE_FOLDERS broadcast arrives. It also runs when onStart finds that action's global
 * preference flag set, and when the user picks a different sort order in showSort. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
 * fragment's life.
 */
package com.zenvotix.invenio.mp3.player.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MySettings;
import com.zenvotix.invenio.mp3.player.base.MainBase;
import com.zenvotix.invenio.mp3.player.model.Constant;
import com.zenvotix.invenio.mp3.player.model.MediaType;
import com.zenvotix.invenio.mp3.player.util.MyUtils;

public class MainFolders extends MainBase {
    private IntentFilter mBroadcastFilterUpdate;
    /**
     * Only intents whose action is ACTION_UPDATE_FOLDERS trigger a rebuild. The filter admits just
     * that action, and the check here repeats the test.
     */
    private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("onReceive()","onReceive");
            if (!TextUtils.isEmpty(action) && action.equals(Constant.ACTION_UPDATE_FOLDERS)) {
                Log.i("onReceive()","ACTION_UPDATE_FOLDERS");
                refresh();
                Log.i("|||","update folders");
            }
        }
    };

    @Override
    public void showSort() {
        final Activity ctx = getActivity();
        String[] data = getResources().getStringArray(R.array.entries_media_sort_folder);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_list, null);
        final ListView list = (ListView) view.findViewById(R.id.grid);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_single_choice, data);
        // Captured before the choice, so a refresh runs only when the order actually changes.
        final int oldPos = MySettings.sortPositionFolder;
        builder.setTitle(getString(R.string.order_folder));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        final AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.show();
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The choice is stored through MySettings even when it matches the old one.
                MySettings.instance.setCurrentSortFolder(ctx, position);
                if (oldPos != position) {
                    refresh();
                }
                alertDialog.dismiss();
            }

        });
        // Skips checking a row when the stored index lies beyond the entries array.
        if (MySettings.sortPositionFolder < adapter.getCount()) {
            list.setItemChecked(MySettings.sortPositionFolder, true);
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        getActivity().unregisterReceiver(mOnResponceRequestUpdate);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastFilterUpdate = new IntentFilter(Constant.ACTION_UPDATE_FOLDERS);
        getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = R.layout.fragment_main_folders;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mMenuButton.setImageResource(R.drawable.ic_folders);

        TextView logo = (TextView) rootView.findViewById(R.id.logo);
        logo.setText(R.string.folders);

        refresh();

        return rootView;
    }

    /**
     * Each call replaces the page with a new BaseFolders instance, whose view creation starts a
     * fresh scan.
     */
    protected void refresh() {
        Log.i("refresh()","refresh()");
        changePage(BaseFolders.createInstance(MediaType.MUSIC));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is read and cleared before refreshing, so one set flag causes one rebuild.
        boolean isRefresh = MyUtils.getGlobalPrefBoolean(getActivity(),
                Constant.ACTION_UPDATE_FOLDERS, false);
        if (isRefresh) {
            MyUtils.putGlobalPrefBoolean(getActivity(), Constant.ACTION_UPDATE_FOLDERS,
                    false);
            refresh();
        }
    }

}
