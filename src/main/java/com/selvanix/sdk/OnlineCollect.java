/*
 * Exposes Collect's fields through public accessors that only call super, plus a sized cover
 * address.
 */
package com.selvanix.sdk;

import com.selvanix.music.model.Collect;

public class OnlineCollect extends Collect {

	@Override
	public void setCollectName(String collectName) {
		super.setCollectName(collectName);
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
	public int getSongsCount() {
		return super.getSongsCount();
	}

	@Override
	public void setSongsCount(int songsCount) {
		super.setSongsCount(songsCount);
	}

	@Override
	public String getUserName() {
		return super.getUserName();
	}

	@Override
	public void setUserName(String userName) {
		super.setUserName(userName);
	}

	@Override
	public String getCollectName() {
		return super.getCollectName();
	}

	@Override
	public long getListId() {
		return super.getListId();
	}

	@Override
	public void setListId(long listId) {
		super.setListId(listId);
	}

	/**
	 * getImageUrl() itself is inherited from Collect; an empty address yields null, and a size of
	 * 700 snaps to 720, giving the postfix @!c-720-720.
	 */
	public String getImageUrl(int size) {
		return ImageUtil.transferImgUrl(getImageUrl(), size);
	}
}
