/*
 * Carries what the user picked in a multi-selection: its media type, target playlist, favourite
 * flag and a map of selected ids. Every field is set and read through plain accessors, and the
 * folder subclass replaces how the id map is produced.
 */
package com.zenvotix.invenio.mp3.player.model;

import java.util.HashMap;

public class MultiSelectInfo {
	private MediaType mMediaType; 
	private String mPlaylistName; 
	private boolean mIsFavorite;
	/**
	 * The getter returns this reference and the setter stores the caller's map, so the holder and
	 * the caller share one map and changes on either side show on both.
	 */
	private HashMap<String, String> mSelectedIds; 
	
	public String getmPlaylistName() {
		return mPlaylistName;
	}
	public void setmPlaylistName(String mPlaylistName) {
		this.mPlaylistName = mPlaylistName;
	}
	
	public boolean ismIsFavorite() {
		return mIsFavorite;
	}
	public void setmIsFavorite(boolean mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}
	
	public HashMap<String, String> getmSelectedIds() {
		return mSelectedIds;
	}
	
	public void setmSelectedIds(HashMap<String, String> mSelectedIds) {
		this.mSelectedIds = mSelectedIds;
	}
	
	public MediaType getmMediaType() {
		return mMediaType;
	}
	
	public void setmMediaType(MediaType mMediaType) {
		this.mMediaType = mMediaType;
	}
	@Override
	public String toString() {
		// An unset media type or id map shows as null; a folder selection shows its merged ids.
		return "MultiSelectInfo [mMediaType=" + mMediaType
				 + ", mPlaylistName=" + mPlaylistName
				+ ", mIsFavorite=" + mIsFavorite + ", mSelectedIds="
				+ getmSelectedIds() + "]";
	}
	
	 /**
	  * A plain flag that works apart from the subclass; setting it does not turn this object into
	  * a MultiSelectInfoFolder.
	  */
	 private boolean isFolder;

	    public boolean isFolder() {
	        return isFolder;
	    }

	    public void setFolder(boolean isFolder) {
	        this.isFolder = isFolder;
	    }
	
}
