/*
 * Adapts the Android platform MediaPlayer to Player. The constructor registers this object as the
 * platform's prepared, completion and error listener, and each callback is forwarded to the
 * matching Player listener, if set, with this as the player; the Player-level setters only store
 * those targets. setDataSource starts asynchronous preparation, and platform error codes are
 * narrowed to Player codes.
 */
package com.selvanix.player.mediaplayer;

import android.media.MediaPlayer;

import com.selvanix.player.Player;

import java.io.IOException;

public class AndroidMediaPlayer extends MediaPlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, Player {
	private PreparedListener preparedListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;

	protected AndroidMediaPlayer() {
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
	}

	@Override
	public void setOnPreparedListener(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;

	}

	@Override
	public void setOnCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	@Override
	public void setOnErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Reports no buffering progress: always 0.
	 */
	@Override
	public int getBufferPercent() {
		return 0;
	}

	@Override
	public void setDataSource(String path) {
		try {
			super.setDataSource(path);
			// Preparation is asynchronous and onPrepared fires later. A path that can't be opened
			// is reported as the platform reports an I/O error.
			this.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// Routed through onError as MEDIA_ERROR_UNKNOWN, which PlayerManager reports as
			// MANAGER_ERROR_DIED with extra -1.
			onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (this.preparedListener != null) {
			this.preparedListener.onPrepared(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.completionListener != null) {
			this.completionListener.onCompletion(this);
		}
	}

	/**
	 * Only the progressive-playback and server-died codes keep their meaning; any other what
	 * becomes MEDIA_ERROR_UNKNOWN, and extra passes through unchanged. Without a listener it
	 * returns false.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (this.errorListener != null) {
			int techWhat = Player.MEDIA_ERROR_UNKNOWN;
			if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				techWhat = Player.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
			} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				techWhat = Player.MEDIA_ERROR_SERVER_DIED;
			}
			return errorListener.onError(this, techWhat, extra);
		} else {
			return false;
		}
	}

}
