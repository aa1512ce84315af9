/*
 * A song whose stored listen address is encoded: getListenFile decodes it through Encryptor on
 * every call, so ListSongSource.getAudioPath hands the player the plain address. setListenFile and
 * getLyricFile are not overridden and stay protected, while the other accessors become public and
 * delegate to super.
 */
package com.selvanix.sdk;

public class OnlineSong extends BaseSong {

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

	/**
	 * 获取解密后的地址
	 */
	@Override
	public String getListenFile() {
		return Encryptor.decryptUrl(super.getListenFile());
	}

	/**
	 * getImageUrl() is not declared in BaseSong, so it comes from Song or above; a size of -1
	 * leaves the address unsized.
	 */
	public String getImageUrl(int size) {
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}

}
