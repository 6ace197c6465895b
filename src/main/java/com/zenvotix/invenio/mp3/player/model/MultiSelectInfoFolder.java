/*
 * Builds a selection out of whole folders: each chosen folder is stored under a key, and the id
 * map is made by merging the maps of all those folders.
 */
package com.zenvotix.invenio.mp3.player.model;

import java.util.HashMap;

public class MultiSelectInfoFolder extends MultiSelectInfo {

    private HashMap<String, FolderModel> mSelectedFolders;

    public HashMap<String, FolderModel> getmSelectedFolders() {
        // The map is created on first access, so callers never get null and can put entries
        // straight into the result.
        if (mSelectedFolders == null) {
            mSelectedFolders = new HashMap<String, FolderModel>();
        }
        return mSelectedFolders;
    }

    public void setmSelectedFolders(HashMap<String, FolderModel> mSelectedFolders) {
        this.mSelectedFolders = mSelectedFolders;
    }

    @Override
    public HashMap<String, String> getmSelectedIds() {
        // A new map is built on each call, so entries put into the result do not reach the
        // folders, and any map given to setmSelectedIds is never returned.
        HashMap<String, String> result = new HashMap<String, String>();
        HashMap<String, FolderModel> folders = getmSelectedFolders();
        for(FolderModel fm : folders.values()){
            HashMap<String, String> map = fm.getMap();
            // When two folders share a key, the value from the folder visited later wins, and
            // HashMap gives no fixed order for that visit.
            result.putAll(map);
        }
        return result;
    }

}
