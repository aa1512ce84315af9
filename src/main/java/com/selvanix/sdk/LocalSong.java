/*
 * A song type that makes every BaseSong accessor public except getLyricFile, each one delegating
 * to super unchanged. Unlike OnlineSong, getListenFile returns the stored path as it is, and
 * setListenFile is public here. The caller therefore supplies the exact path that playback reads
 * through ListSongSource.getAudioPath.
 */
package com.selvanix.sdk;

public class LocalSong extends BaseSong {

	@Override
	public long getSongId() {
		return super.getSongId();
	}

	@Override
	public void setSongId(Long songId) {
		super.setSongId(songId);
	}

	@Override
	public String getAlbumName() {
		return super.getAlbumName();
	}

	@Override
	public String getArtistName() {
		return super.getArtistName();
	}

	@Override
	public String getLogo() {
		return super.getLogo();
	}

	@Override
	public String getListenFile() {
		return super.getListenFile();
	}

	@Override
	public void setListenFile(String listenFile) {
		super.setListenFile(listenFile);
	}

	@Override
	public String getSongName() {
		return super.getSongName();
	}

	@Override
	public void setSongName(String songName) {
		super.setSongName(songName);
	}

	@Override
	public String getSingers() {
		return super.getSingers();
	}

	@Override
	public void setSingers(String singers) {
		super.setSingers(singers);
	}

	@Override
	public void setLogo(String logo) {
		super.setLogo(logo);
	}

	@Override
	public void setArtistName(String artistName) {
		super.setArtistName(artistName);
	}

	@Override
	public void setAlbumName(String albumName) {
		super.setAlbumName(albumName);
	}
	
}
