/*
 * Exposes Artist's fields through public accessors that only call super. It also fixes the JSON
 * names of the id and the name, and adds a sized image address built by ImageUtil.
 */
package com.selvanix.sdk;

import com.alibaba.fastjson.annotation.JSONField;
import com.selvanix.music.model.Artist;

public class OnlineArtist extends Artist {

	/**
	 * Both the getter and the setter carry artist_id, so fastjson uses that key when reading and
	 * when writing instead of a name derived from getId.
	 */
	@Override
	@JSONField(name = "artist_id")
	public long getId() {
		return super.getId();
	}

	@Override
	@JSONField(name = "artist_id")
	public void setId(long id) {
		super.setId(id);
	}

	/**
	 * The name gets the same getter and setter pairing, mapped to artist_name.
	 */
	@Override
	@JSONField(name = "artist_name")
	public String getName() {
		return super.getName();
	}

	@Override
	@JSONField(name = "artist_name")
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public String getLogo() {
		return super.getLogo();
	}

	@Override
	public void setLogo(String logo) {
		super.setLogo(logo);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public int getSongCount() {
		return super.getSongCount();
	}

	@Override
	public void setSongCount(int songCount) {
		super.setSongCount(songCount);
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
	public int getAlbumsCount() {
		return super.getAlbumsCount();
	}

	@Override
	public void setAlbumsCount(int albumsCount) {
		super.setAlbumsCount(albumsCount);
	}

	@Override
	public String getImageUrl() {
		return super.getImageUrl();
	}

	@Override
	public String getImageName() {
		return super.getImageName();
	}

	@Override
	public String getRecNote() {
		return super.getRecNote();
	}

	@Override
	public void setRecNote(String recNote) {
		super.setRecNote(recNote);
	}
	
	/**
	 * Resolves through the getImageUrl override above, which only returns the inherited value; for
	 * example, 400 stays 400 and appends @!c-400-400.
	 */
	public String getImageUrl(int size) {
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}
}
