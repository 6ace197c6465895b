package com.zenvotix.invenio.mp3.player.model;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * A folder of the songs' paths: its name, its path (data), its media kind and its tracks as
 * id to file path.
 */
public class FolderModel {

	private String name;
	private String data;
	private MediaType type;
	/**
	 * Keyed by track id. Adding the same id twice keeps one entry with the last path, and getCount
	 * counts distinct ids.
	 */
	private HashMap<String, String> mIds = new HashMap<String, String>();

	public void addId(String id, String path) {
		mIds.put(id, path);
	}

	public HashMap<String, String> getMap() {
		// The folder's own map, not a copy, so changes to it show in getIds and getCount.
		return mIds;
	}

	/**
	 * The track ids joined for an SQL IN clause, e.g. "12,40,41".
	 */
	public String getIds() {
		// The ids follow the HashMap's order, not the order they were added.
		return TextUtils.join(",", mIds.keySet());
	}

	public int getCount() {
		return mIds.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public MediaType getType() {
		return type;
	}

	public void setType(MediaType type) {
		this.type = type;
	}
}
