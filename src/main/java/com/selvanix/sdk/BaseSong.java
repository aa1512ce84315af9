/*
 * Gives the song types one shared abstract parent: every method here re-declares a protected Song
 * accessor and only delegates to super. ListSongSource and MusicPlayer hold songs as this type,
 * and LocalSong and OnlineSong raise chosen accessors to public.
 */
package com.selvanix.sdk;

import com.selvanix.music.model.Song;

public abstract class BaseSong extends Song {

	@Override
	protected long getSongId() {
		return super.getSongId();
	}

	@Override
	protected void setSongId(Long songId) {
		super.setSongId(songId);
	}

	@Override
	protected String getAlbumName() {
		return super.getAlbumName();
	}

	@Override
	protected String getArtistName() {
		return super.getArtistName();
	}

	@Override
	protected String getLogo() {
		return super.getLogo();
	}

	@Override
	protected String getListenFile() {
		return super.getListenFile();
	}

	@Override
	protected void setListenFile(String listenFile) {
		super.setListenFile(listenFile);
	}

	@Override
	protected String getSongName() {
		return super.getSongName();
	}

	@Override
	protected void setSongName(String songName) {
		super.setSongName(songName);
	}

	@Override
	protected String getSingers() {
		return super.getSingers();
	}

	@Override
	protected void setSingers(String singers) {
		super.setSingers(singers);
	}

	@Override
	protected void setLogo(String logo) {
		super.setLogo(logo);
	}

	@Override
	protected void setArtistName(String artistName) {
		super.setArtistName(artistName);
	}

	@Override
	protected void setAlbumName(String albumName) {
		super.setAlbumName(albumName);
	}

	/**
	 * Neither LocalSong nor OnlineSong overrides this getter, so the lyric file path stays
	 * protected for both.
	 */
	@Override
	protected String getLyricFile() {
		return super.getLyricFile();
	}

}
