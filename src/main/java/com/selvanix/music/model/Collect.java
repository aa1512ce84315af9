/*
 * Playlist record with counters, author details and a local sync state, exposed as an image
 * through its list id. The state field starts as STATE_CACHE and is moved among the STATE_
 * constants by callers. set refreshes server-side fields from another record, while local state
 * and flags stay as they are. The author avatar and the VIP flag are derived on read from raw
 * fields.
 */
package com.selvanix.music.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 精选集
 *
 */
public class Collect implements Image, Serializable {

	/**
	 * Mutable static limit of 60, shared by all instances.
	 */
	public static int COLLECT_NAME_LENGTH_LIMIT = 60;
	
	private static final long serialVersionUID = 809774821167858330L;

	private long listId;
	/**
	 * An id separate from listId. set copies both, but the image key uses only listId.
	 */
	private long tempId;
	private long userId;
	private String collectName;
	private boolean logoDefault = false;
	private String logo;
	private String description;
	private int songsCount;
	private int playCount;
	private int views;
	private int downloads;
	private int favorites;
	private int comments;
	private int recommends;
	private String userName;
	private String authorAvatar;
	private String recNote;
	private int isVip;
	
	/**
	 * Copies ids, names, avatar, logo, description and counters. logoDefault, isAvatarDefault,
	 * state, recNote and isVip keep this object's values. Returns this.
	 */
	public Collect set(Collect record){
		this.listId = record.listId;
		this.tempId = record.tempId;
		this.collectName = record.collectName;
		this.userId = record.userId;
		this.userName = record.userName;
		this.authorAvatar = record.authorAvatar;
		this.logo = record.logo;
		this.description = record.description;
		this.songsCount = record.songsCount;
		this.playCount = record.playCount;
		this.views = record.views;
		this.downloads = record.downloads;
		this.favorites = record.favorites;
		this.comments = record.comments;
		this.recommends = record.recommends;
		return this;
	}
	
	/**
	 * Filled from the "avatar_default" key and checked by getAuthorAvatar.
	 */
	@SerializedName("avatar_default")
	private boolean isAvatarDefault;
	
	/**
	 * The codes are 1, 2, 3, 5, 6, 7 and 8; no constant uses 4.
	 */
	public final static int STATE_CACHE = 1;// 歌单缓存状态
	public final static int STATE_CREATED = 2;// 新创建
	public final static int STATE_MODIFIED = 3;// 歌单有修改如增加歌曲的等
	public final static int STATE_REMOVED = 5;// 歌单被删除或移除
	public final static int STATE_SYNCED = 6;// 同步成功状态
	public final static int STATE_SYNCING = 7;// 同步中状态
	public final static int STATE_NEED_DETAIL = 8;// 需要去获取列表
	// 默认缓存状态
	private int state = STATE_CACHE;
	
	protected boolean isLogoDefault() {
		return logoDefault;
	}

	protected void setLogoDefault(boolean logoDefault) {
		this.logoDefault = logoDefault;
	}
	
	protected int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	protected long getListId() {
		return listId;
	}

	protected void setListId(long listId) {
		this.listId = listId;
	}

	protected long getTempId() {
		return tempId;
	}

	protected void setTempId(long tempId) {
		this.tempId = tempId;
	}

	protected long getUserId() {
		return userId;
	}

	protected void setUserId(long userId) {
		this.userId = userId;
	}

	protected String getAuthorAvatar() {
		// Writes back to the field: if read while isAvatarDefault is true, the avatar is cleared
		// for good, even if the flag later turns false.
		authorAvatar = isAvatarDefault ? null : authorAvatar;
		return authorAvatar;
	}

	protected void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	protected String getCollectName() {
		return collectName;
	}

	protected void setCollectName(String collectName) {
		this.collectName = collectName;
	}

	protected String getLogo() {
		return logo;
	}

	protected void setLogo(String logo) {
		this.logo = logo;
	}

	protected String getDescription() {
		return description;
	}

	protected void setDescription(String remark) {
		this.description = remark;
	}

	protected int getSongsCount() {
		return songsCount;
	}

	protected void setSongsCount(int songsCount) {
		this.songsCount = songsCount;
	}

	protected int getPlayCount() {
		return playCount;
	}

	protected void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	protected int getViews() {
		return views;
	}

	protected void setViews(int views) {
		this.views = views;
	}

	protected int getDownloads() {
		return downloads;
	}

	protected void setDownloads(int downloads) {
		this.downloads = downloads;
	}

	protected int getFavorites() {
		return favorites;
	}

	protected void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	protected int getComments() {
		return comments;
	}

	protected void setComments(int comments) {
		this.comments = comments;
	}

	protected int getRecommends() {
		return recommends;
	}

	protected void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	protected String getUserName() {
		return userName;
	}

	protected void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns collectName, which may be null. equals and hashCode are not overridden, so collects
	 * compare by identity.
	 */
	@Override
	public String toString() {
		return collectName;
	}

	@Override
	public String getImageUrl() {
		return logo;
	}

	@Override
	public String getImageName() {
		// listId 9 gives "Collect_9".
		return COLLECT_COVER_PREFIX + listId;
	}

	protected String getRecNote() {
		return recNote;
	}

	protected void setRecNote(String recNote) {
		this.recNote = recNote;
	}

	protected boolean getIsVip() {
		// Only 1 counts as VIP; 0, 2 or any other value gives false.
		return isVip == 1;
	}

	protected void setIsVip(int isVip) {
		this.isVip = isVip;
	}
	
}
