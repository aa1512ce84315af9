/*
 * Keeps the play queue and the index of the current song, which the player reads through the
 * AudioSource methods. Adding a song first and removing a song both shift the index so that the
 * same song stays current where it can.
 */
package com.selvanix.sdk;

import com.selvanix.player.AudioSource;

import java.util.LinkedList;
import java.util.List;

public class ListSongSource implements AudioSource {
	private LinkedList<BaseSong> mSongs = new LinkedList<BaseSong>();
	private int mPosition = 0;
	
	/**
	 * 将一首歌添加进列表最前面，当前正在播放的歌曲永远不会变化
	 */
	public void addSongFirst(BaseSong e) {
		mSongs.addFirst(e);
		// For example, [A,B] at index 1 (B) becomes [X,A,B] at index 2, so B is still current.
		if(mSongs.size() > 1)
			mPosition ++;
	}
	
	/**
	 * 将一首歌添加进队列最后
	 */
	public void addSongLast(BaseSong e) {
		mSongs.addLast(e);
	}
	
	/**
	 * 将一首歌从列表中删除
	 */
	public boolean removeSong(BaseSong e) {
		int position = mSongs.indexOf(e);
		// Removing an earlier song or the current one steps the index back by one. For [A,B,C] at
		// index 2, removing A gives index 1 (still C), and removing C gives index 1 (B).
		if(position >= 0 && position <= mPosition && mPosition > 0)
			mPosition --;
		return mSongs.remove(e);
	}
	
	/**
	 * 更改歌曲列表
	 */
	public void changeSongList(List<? extends BaseSong> list) {
		mPosition = 0;
		mSongs.clear();
		mSongs.addAll(list);
	}
	
	public BaseSong getCurrentSong() {
		if(mSongs.size() == 0)
			return null;
		return mSongs.get(mPosition);
	}
	
	public List<? extends BaseSong> getSongs() {
		return mSongs;
	}
	
	@Override
	public String getAudioPath() {
		return getCurrentSong().getListenFile();
	}

	@Override
	public int getSize() {
		return mSongs.size();
	}

	@Override
	public int getPlayPos() {
		return mPosition;
	}
	
	@Override
	public void setPlayPos(int position) {
		this.mPosition = position;
	}

}
