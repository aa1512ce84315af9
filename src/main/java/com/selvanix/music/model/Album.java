/*
 * Album record filled from JSON fields, with protected accessors, that also serves as an image and
 * a classified source. Identity is the album id: equals and hashCode use only albumId. set copies
 * another record's fields in place and returns this. The image key and the source type derive from
 * albumId and isCheck.
 */
package com.selvanix.music.model;

import com.google.gson.annotations.SerializedName;

public class Album implements Image, SourceClassify{

	private long albumId;
	private long artistId;
	private String artistLogo;
	private String albumName;
	private String artistName;
	private String description;
	private String language;
	private String logo;
	private float grade;
	private int songCount;
	/**
	 * Filled from the "gmt_publish" key.
	 */
	@SerializedName("gmt_publish")
	private long publishTime;
	private int playCount;
	private int comments;
	/**
	 * Filled from the "category" key.
	 */
	@SerializedName("category")
	private String albumCategory;
	private String recNote;
	private int isExclusive;
	private int isCheck;
	
	/**
	 * Copies every field except recNote, which keeps this object's value. A null record throws
	 * NullPointerException.
	 */
	public Album set(Album record){
		this.albumId = record.albumId;
		this.albumName = record.albumName;
		this.artistId = record.artistId;
		this.artistName = record.artistName;
		this.artistLogo = record.artistLogo;
		this.description = record.description;
		this.language = record.language;
		this.logo = record.logo;
		this.grade = record.grade;
		this.songCount = record.songCount;
		this.publishTime = record.publishTime;
		this.playCount = record.playCount;
		this.comments = record.comments;
		this.albumCategory = record.albumCategory;
		this.isExclusive = record.isExclusive;
		this.isCheck = record.isCheck;
		return this;
	}
	/**
	 * Accessors are protected, so they are visible only to this package and to subclasses.
	 */
	protected int getIsExclusive() {
		return isExclusive;
	}

	protected void setIsExclusive(int isExclusive) {
		this.isExclusive = isExclusive;
	}

	protected long getAlbumId() {
		return albumId;
	}

	protected void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	protected long getArtistId() {
		return artistId;
	}

	protected void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	protected String getArtistLogo() {
		return artistLogo;
	}

	protected void setArtistLogo(String artistLogo) {
		this.artistLogo = artistLogo;
	}

	protected String getAlbumName() {
		return albumName;
	}

	protected void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	protected String getArtistName() {
		return artistName;
	}

	protected void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	protected String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	protected String getLanguage() {
		return language;
	}

	protected void setLanguage(String language) {
		this.language = language;
	}

	protected String getLogo() {
		return logo;
	}

	protected void setLogo(String logo) {
		this.logo = logo;
	}

	protected long getPublishTime() {
		return publishTime;
	}

	protected void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	protected String getAlbumCategory() {
		return albumCategory;
	}

	protected void setAlbumCategory(String albumCategory) {
		this.albumCategory = albumCategory;
	}

	protected float getGrade() {
		return grade;
	}

	protected void setGrade(float grade) {
		this.grade = grade;
	}

	@Override
	public String toString() {
		// May return null when no name was set.
		return albumName;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: depends only on albumId, and gives the same value Song computes
		// by hand.
		return Long.hashCode(albumId);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain Album
		// with the same id.
		if(o == null || getClass() != o.getClass()) return false;
		if(((Album)o).getAlbumId() == this.albumId) return true;
		return false;
	}

	protected int getSongCount() {
		return songCount;
	}

	protected void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	protected int getPlayCount() {
		return playCount;
	}

	protected void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	protected int getComments() {
		return comments;
	}

	protected void setComments(int comments) {
		this.comments = comments;
	}

	@Override
	public String getImageUrl() {
		return this.logo;
	}

	@Override
	public String getImageName() {
		// The key is the prefix plus the id, so albumId 7 gives "Album_7". Song builds the same
		// key from its albumId, so a song and its album share one cover key.
		return ALBUM_COVER_PREFIX + albumId;
	}
	
	protected String getRecNote() {
		return recNote;
	}

	protected void setRecNote(String recNote) {
		this.recNote = recNote;
	}

	protected int getIsCheck() {
		return isCheck;
	}

	protected void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public SourceType getSourceType() {
		// Only isCheck 3 gives OFF_SELF; every other value, including the default 0, gives
		// ORDINARY.
		if (isCheck == 3) {
			return SourceType.OFF_SELF;
		}
		return SourceType.ORDINARY;
	}
	

}
