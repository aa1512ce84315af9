/*
 * Artist record readable by both fastjson and Gson. Each renamed field is annotated for both
 * libraries, so they map the same snake_case keys. It supplies an image key from its id and copies
 * another record in place through set.
 */
package com.selvanix.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Artist implements Image, Serializable {
	private static final long serialVersionUID = -2589758752317851424L;
	@JSONField(name="artist_id")
	@SerializedName(value="artist_id")
	private long id;
	@JSONField(name="artist_name")
	@SerializedName(value="artist_name")
	private String name;
	private String logo;
	private String description;
	@JSONField(name="albums_count")
	@SerializedName(value="albums_count")
	private int albumsCount;
	/**
	 * Filled from the "play_count" key under both libraries.
	 */
	@JSONField(name="play_count")
	@SerializedName(value="play_count")
	private int songCount;
	private String recNote;

	
	/**
	 * Copies all fields except recNote; returns this for chaining.
	 */
	public Artist set(Artist record){
		this.id = record.id;
		this.name = record.name;
		this.logo = record.logo;
		this.description = record.description;
		this.albumsCount = record.albumsCount;
		this.songCount = record.songCount;
		return this;
	}
	
	/**
	 * Repeats the field's JSON name on the accessor for fastjson.
	 */
	@JSONField(name="artist_id")
	protected long getId() {
		return id;
	}

	@JSONField(name="artist_id")
	protected void setId(long id) {
		this.id = id;
	}

	@JSONField(name="artist_name")
	protected String getName() {
		return name;
	}

	@JSONField(name="artist_name")
	protected void setName(String name) {
		this.name = name;
	}

	protected String getLogo() {
		return logo;
	}

	protected void setLogo(String logo) {
		this.logo = logo;
	}
	
	/**
	 * Returns the name, which may be null. equals is not overridden, so artists compare by
	 * identity.
	 */
	public String toString(){
		return name;
	}

	protected int getSongCount() {
		return songCount;
	}

	protected void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	protected String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	protected int getAlbumsCount() {
		return albumsCount;
	}

	protected void setAlbumsCount(int albumsCount) {
		this.albumsCount = albumsCount;
	}

	@Override
	public String getImageUrl() {
		return logo;
	}

	@Override
	public String getImageName() {
		// Id 12 gives "Artist_12", which matches Song.getArtistImageName for the same artist id.
		return ARTIST_COVER_PREFIX + id;
	}

	protected String getRecNote() {
		return recNote;
	}

	protected void setRecNote(String recNote) {
		this.recNote = recNote;
	}
}
