/*
 * Song record mapped from JSON that also serves as an image and a classified source. Identity is
 * songId alone: equals, hashCode and the string form of the id all derive from it. The image keys
 * reuse the album and artist prefixes, so a song shares cover keys with its Album and Artist. set
 * copies another song in place, and getSourceType reads the isCheck flag.
 */
package com.selvanix.music.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song implements Image, SourceClassify, Serializable {
	/**
	 * 普通模式
	 */
	public static final int TYPE_ORDINARY = 1;
	/**
	 * 已收藏
	 */
	public static final int TYPE_FAV = 2;
	/**
	 * 已不喜欢（屏蔽）
	 */
	public static final int TYPE_TRASH = 3;

	/**
	 * 已取消不喜欢（取消屏蔽）
	 */
	public static final int TYPE_CANCEL_TRASH = 4;
	
	/**
	 * Both defaults equal Java's int default, so cdSerial and track read 0 until they are set.
	 */
	public static final int CD_SERIAL_DEFAULT = 0;
	public static final int SONG_CD_TRACK_DEFAULT = 0;
	
	private static final long serialVersionUID = 8784827413427061848L;

	private long songId;
	private long albumId;
	private String albumName;
	private long artistId;
	private String artistName;
	private String albumLogo;
	private String logo;
	@SerializedName("listen_file")
	private String listenFile = null;
	@SerializedName("lyric_file")
	private String lyricFile;
	@SerializedName("lyric_text")
	private String lyricText;
	/**
	 * Unlike lyricFile and lyricText, this field has no SerializedName, so its JSON key follows
	 * the Gson instance's naming.
	 */
	private String lyric;
	@SerializedName("song_name")
	private String songName;
	private String singers;
	private int songType;
	@SerializedName("cd_serial")
	private int cdSerial;
	private int track;
	private String reason;
	private String recNote;
	private int isCheck;
	/**
	 * Visible to subclasses and the package; set copies it.
	 */
	protected int arg1;

	/**
	 * Returns nothing, unlike the other models' set. albumLogo, lyric and recNote keep this
	 * object's values, and a null song throws NullPointerException.
	 */
	public void set(Song song) {
		this.albumId = song.albumId;
		this.albumName = song.albumName;
		this.arg1 = song.arg1;
		this.artistId = song.artistId;
		this.artistName = song.artistName;
		this.listenFile = song.listenFile;
		this.logo = song.logo;
		this.lyricFile = song.lyricFile;
		this.lyricText = song.lyricText;
		this.songName = song.songName;
		this.reason = song.reason;
		this.singers = song.singers;
		this.songId = song.songId;
		this.songType = song.songType;
		this.cdSerial = song.cdSerial;
		this.track = song.track;
		this.isCheck = song.isCheck;
	}
	
	protected String getReason() {
		return reason;
	}

	protected void setReason(String reason) {
		this.reason = reason;
	}
	
	protected int getSongType() {
		return songType;
	}

	protected void setSongType(int songType) {
		this.songType = songType;
	}

	protected long getSongId() {
		return songId;
	}
	
	protected String getSongIdString() {
		return String.valueOf(songId);
	}

	/**
	 * Takes a boxed Long that unboxes on assignment, so passing null throws NullPointerException.
	 * The album and artist id setters behave the same way.
	 */
	protected void setSongId(Long songId) {
		this.songId = songId;
	}

	protected long getAlbumId() {
		return albumId;
	}

	protected void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	protected String getAlbumName() {
		return albumName;
	}

	protected void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	protected long getArtistId() {
		return artistId;
	}

	protected void setArtistId(Long artistId) {
		this.artistId = artistId;
	}

	protected String getArtistName() {
		return artistName;
	}

	protected void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	protected String getAlbumLogo() {
		return albumLogo;
	}

	protected void setAlbumLogo(String albumLogo) {
		this.albumLogo = albumLogo;
	}

	protected String getLogo() {
		return logo;
	}

	protected void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * 空格替换为%20
	 */
	@Deprecated
	protected String getListenFile() {
		// Only spaces are encoded: "a b.mp3" becomes "a%20b.mp3", and other characters pass
		// through unchanged.
		return listenFile == null ? null : listenFile.replace(" ", "%20");
	}

	@Deprecated
	protected void setListenFile(String listenFile) {
		this.listenFile = listenFile;
	}

	protected String getLyricFile() {
		return lyricFile;
	}

	protected void setLyricFile(String lyricFile) {
		this.lyricFile = lyricFile;
	}

	protected String getLyric() {
		return lyric;
	}

	protected void setLyric(String lyric) {
		this.lyric = lyric;
	}

	protected String getLyricText() {
		return lyricText;
	}

	protected void setLyricText(String lyricText) {
		this.lyricText = lyricText;
	}

	protected String getSongName() {
		return songName;
	}

	protected void setSongName(String songName) {
		this.songName = songName;
	}

	protected String getSingers() {
		return singers;
	}

	protected void setSingers(String singers) {
		this.singers = singers;
	}

	protected int getCdSerial() {
		return cdSerial;
	}

	protected void setCdSerial(int cdSerial) {
		this.cdSerial = cdSerial;
	}

	protected int getTrack() {
		return track;
	}

	protected void setTrack(int track) {
		this.track = track;
	}

	public String toString() {
		// Returns songName, which may be null.
		return songName;
	}

	@Override
	public String getImageUrl() {
		return this.logo;
	}

	@Override
	public String getImageName() {
		// Uses the album key: albumId 7 gives "Album_7", the same key Album.getImageName produces,
		// even though getImageUrl returns this song's own logo.
		return ALBUM_COVER_PREFIX + albumId;
	}

	protected String getArtistImageName() {
		// Artist id 12 gives "Artist_12", which matches Artist.getImageName.
		return ARTIST_COVER_PREFIX + artistId;
	}

	protected String getRecNote() {
		return recNote;
	}

	protected void setRecNote(String recNote) {
		this.recNote = recNote;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o) {
			return true;
		} else if (o instanceof Song) {
			return ((Song) o).songId == this.songId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves of the id together: songId 2^32 + 1 gives (2^32 + 1) ^ 1 =
		// 2^32, which truncates to 0.
		return (int) (songId ^ (songId >>> 32));
	}

	protected int getIsCheck() {
		return isCheck;
	}

	protected void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public SourceType getSourceType() {
		// Only isCheck 3 gives OFF_SELF; 0 and every other value give ORDINARY.
		if (isCheck == 3) {
			return SourceType.OFF_SELF;
		}
		return SourceType.ORDINARY;
	}

}
