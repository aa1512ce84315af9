/*
 * Fronts a PlayerManager with a single ListSongSource queue: queue edits go to the source, and
 * setAudioSource is called again only when the whole list is replaced or the current song is
 * removed. The constructor registers this object as the manager's error and completion listener.
 * It forwards those callbacks to the caller's listeners without the PlayerManager argument, while
 * the song-change listener is handed straight to the manager. addSongFirst and addSongLast only
 * edit the source and do not call setAudioSource.
 */
package com.selvanix.sdk;

import com.selvanix.player.PlayMode;
import com.selvanix.player.PlayerManager;
import com.selvanix.player.mediaplayer.MediaPlayerFactory;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayer implements PlayerManager.ManagerErrorListener, PlayerManager.ManagerCompletionListener {

	private OnErrorListener mErrorListener;
	private OnCompletionListener mCompletionListener;

	PlayerManager mManager;
	private ListSongSource mListSongSource = new ListSongSource();

	public MusicPlayer() {
		mManager = new PlayerManager();
		mManager.setMediaPlayer(MediaPlayerFactory.createMediaPlayer());
		mManager.setOnErrorListener(this);
		mManager.setOnCompletionListener(this);
	}

	public void setPlayMode(PlayMode mode) {
		mManager.setPlayMode(mode);
	}

	public void setAutoPlayNext(boolean autoPlayNext) {
		mManager.setAutoPlayNext(autoPlayNext);
	}

	public PlayMode getPlayMode() {
		return mManager.getPlayMode();
	}

	public BaseSong getCurrentSong() {
		return mListSongSource.getCurrentSong();
	}
	
	public void setSong(BaseSong song) {
		// A null song is ignored and the queue stays as it was; otherwise the queue becomes just
		// this song at index 0.
		if(song != null) {
			List<BaseSong> list = new ArrayList<BaseSong>();
			list.add(song);
			mListSongSource.changeSongList(list);
			mManager.setAudioSource(mListSongSource);
		}
	}

	public void setSongs(List<? extends BaseSong> list) {
		setSongs(list, 0);
	}

	public void setSongs(List<? extends BaseSong> list, int position) {
		mListSongSource.changeSongList(list);
		// The position is not range-checked; it must index the new list, or getCurrentSong throws
		// IndexOutOfBoundsException.
		mListSongSource.setPlayPos(position);
		mManager.setAudioSource(mListSongSource);
	}

	public void addSongLast(BaseSong song) {
		mListSongSource.addSongLast(song);
	}

	public void addSongFirst(BaseSong song) {
		mListSongSource.addSongFirst(song);
	}

	public void removeSong(BaseSong song) {
		// The check runs before removal because removeSong shifts the play index. Only when the
		// current song goes is the queue handed to the manager again.
		if (mListSongSource.getCurrentSong().equals(song)) {
			mListSongSource.removeSong(song);
			mManager.setAudioSource(mListSongSource);
		} else {
			mListSongSource.removeSong(song);
		}
	}

	public void playNext() {
		mManager.playNext();
	}

	public void playPrev() {
		mManager.playPrev();
	}

	// Media控制方法

	public boolean isPlaying() {
		return mManager.isPlaying();
	}

	public void play() {
		mManager.play();
	}

	public void pause() {
		mManager.pause();
	}

	public void release() {
		mManager.release();
	}

	public void seekTo(int pos) {
		mManager.seekTo(pos);
	}

	public int getDuration() {
		return mManager.getDuration();
	}

	public int getBufferPosition() {
		return mManager.getBufferPosition();
	}

	public int getCurrentPosition() {
		return mManager.getCurrentPosition();
	}

	public static interface OnErrorListener {
		void onError(int what, int extra);
	}

	public static interface OnSongChangedListener extends PlayerManager.SongChangedListener {
	}

	public static interface OnCompletionListener {
		void onCompletion(int what);
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}
	
	public void setOnSongChangeListener(OnSongChangedListener listener) {
		if (mManager != null) {
			mManager.setOnSongChangedListener(listener);
		}
	}

	@Override
	public void onCompletion(PlayerManager mp, int what) {
		// When no listener is set, completion and error events are dropped.
		if (mCompletionListener != null) {
			mCompletionListener.onCompletion(what);
		}
	}

	@Override
	public void onError(PlayerManager mp, int what, int extra) {
		if (mErrorListener != null) {
			mErrorListener.onError(what, extra);
		}
	}
}
