/*
 * Parcelable value object whose ten string fields are written to and read from a Parcel in one
 * fixed order. That lets an Intent extra carry a complete copy. getDurationInt turns the stored
 * duration text into seconds.
 */
package com.zenvotix.invenio.mp3.player.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenvotix.invenio.mp3.player.util.MyUtils;

/**
 * One playable song, or the key of a page (artist, album, genre, folder) that travels as
 * EXTRA_TRACK. The duration is text: seconds such as "215", or "3:35".
 */
public class Track implements Parcelable {

	/**
	 * Fields stay null until set. Parcel writes a null string and reads it back as null.
	 */
	private String id;
	private String name;
	private String artistId;
	private String artistName;
	private String albumId;
	private String albumName;
	private String streamUrl;
	private String duration;
	private String type;
	private String mime;

	public Track() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A new field must go in the same place in
	 * both, or every later field shifts into the wrong slot.
	 */
	protected Track(Parcel in) {
		id = in.readString();
		name = in.readString();
		artistId = in.readString();
		artistName = in.readString();
		albumId = in.readString();
		albumName = in.readString();
		streamUrl = in.readString();
		duration = in.readString();
		type = in.readString();
		mime = in.readString();
	}

	/**
	 * Android uses CREATOR to rebuild a Track from an Intent extra or a Bundle.
	 */
	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(artistId);
		dest.writeString(artistName);
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeString(streamUrl);
		dest.writeString(duration);
		dest.writeString(type);
		dest.writeString(mime);
	}

	/**
	 * Seconds for either form of the duration: "215" and "3:35" both give 215; empty gives 0.
	 */
	public int getDurationInt() {
		if (TextUtils.isEmpty(duration)) {
			return 0;
		}
		// Any text with a colon is handed to MyUtils.stringToSeconds.
		if (duration.contains(":")) {
			return MyUtils.stringToSeconds(duration);
		}
		// Plain seconds text. Example: "215" gives 215, while text such as "3m" or "215.5" throws
		// NumberFormatException.
		return Integer.parseInt(duration);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * mime has no getter. It is only set and carried through the parcel.
	 */
	public void setMime(String mime) {
		this.mime = mime;
	}
}
