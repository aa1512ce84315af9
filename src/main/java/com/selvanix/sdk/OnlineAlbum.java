/*
 * Exposes Album's fields through public accessors that only call super, and adds a sized cover
 * address built by ImageUtil.
 */
package com.selvanix.sdk;

import com.selvanix.music.model.Album;

public class OnlineAlbum extends Album {

	@Override
	public long getAlbumId() {
		return super.getAlbumId();
	}

	@Override
	public void setAlbumId(long albumId) {
		super.setAlbumId(albumId);
	}

	@Override
	public String getAlbumName() {
		return super.getAlbumName();
	}

	@Override
	public void setAlbumName(String albumName) {
		super.setAlbumName(albumName);
	}

	@Override
	public String getArtistName() {
		return super.getArtistName();
	}

	@Override
	public void setArtistName(String artistName) {
		super.setArtistName(artistName);
	}

	@Override
	public String getLanguage() {
		return super.getLanguage();
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);
	}

	@Override
	public String getDescription() {
		return super.getDescription();
	}

	@Override
	public void setDescription(String description) {
		super.setDescription(description);
	}

	@Override
	public long getPublishTime() {
		return super.getPublishTime();
	}

	@Override
	public void setPublishTime(long publishTime) {
		super.setPublishTime(publishTime);
	}

	@Override
	public int getSongCount() {
		return super.getSongCount();
	}

	@Override
	public void setSongCount(int songCount) {
		super.setSongCount(songCount);
	}
	
	/**
	 * Uses the inherited getImageUrl; an empty or null address gives null. Otherwise the size
	 * snaps up to the next listed size, for example 100 to 120 with the postfix @!c-120-120, while
	 * -1 or anything above 720 gives the address with no postfix.
	 */
	public String getImageUrl(int size) {
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}
	
}
