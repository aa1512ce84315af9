/*
 * Adapts the AudioPlayer engine to Player. The constructor registers this object as the engine's
 * listener, and callbacks are forwarded to the Player listeners with engine error codes rewritten
 * into Player codes. PlayerException from start, stop and seekTo is printed and swallowed, so
 * callers get neither an exception nor an error callback for those failures.
 */
package com.selvanix.player.mediaplayer;

import com.selvanix.audio.AudioPlayer;
import com.selvanix.audio.PlayerThread;
import com.selvanix.audio.exception.PlayerException;
import com.selvanix.player.Player;

public class XMediaPlayer extends AudioPlayer implements AudioPlayer.OnPreparedListener,
		AudioPlayer.OnCompletionListener, AudioPlayer.OnErrorListener, Player {

	private PreparedListener preparedListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;

	/**
	 * The super prefix selects the engine's setters rather than the Player-typed overloads of the
	 * same name.
	 */
	protected XMediaPlayer() {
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

	@Override
	public int getBufferPercent() {
		return super.getCachePercent();
	}

	@Override
	public int getCurrentPosition() {
		return (int) super.getCurrentPositionMS();
	}

	@Override
	public int getDuration() {
		return (int) super.getDurationMS();
	}

	@Override
	public void seekTo(int msec) {
		try {
			super.seekTo(msec);
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDataSource(String path) {
		super.setDataSource(path);
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		try {
			super.stop();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With the Player listeners cleared after the engine release, later engine callbacks reach no
	 * one.
	 */
	@Override
	public synchronized void release() {
		super.release();

		// reset listeners to null
		preparedListener = null;
		completionListener = null;
		errorListener = null;
	}

	@Override
	public void onPrepared(AudioPlayer p) {
		if (this.preparedListener != null) {
			this.preparedListener.onPrepared(this);
		}
	}

	@Override
	public void onCompletion(AudioPlayer p) {
		if (this.completionListener != null) {
			this.completionListener.onCompletion(this);
		}
	}

	/**
	 * The engine's extra argument is discarded. Example: MEDIA_ERROR_FILE_NOT_EXISTS becomes what
	 * 200 with extra 17, which PlayerManager reports as a missing file; a code not listed becomes
	 * 200 with extra 0, which PlayerManager marks handled without notifying anyone. Without a
	 * listener it returns false.
	 */
	@Override
	public boolean onError(AudioPlayer p, int what, int extra) {
		if (this.errorListener != null) {
			// every code except MEDIA_ERROR_UNKNOW is reported as a source error
			int techWhat = Player.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
			int techExtra = 0;
			switch (what) {
			case PlayerThread.MEDIA_ERROR_UNKNOW:
				techWhat = Player.MEDIA_ERROR_UNKNOWN;
				break;
			// The format and missing-file codes become those extras; other codes keep extra 0.
			case PlayerThread.MEDIA_ERROR_FORMAT_NOT_SUPPORT:
				techExtra = Player.ERROR_EXTRA_FORMAT_NOT_SUPPORT;
				break;
			case PlayerThread.MEDIA_ERROR_FILE_NOT_EXISTS:
				techExtra = Player.ERROR_EXTRA_FILE_NOT_EXISTS;
				break;

			default:
			}
			return this.errorListener.onError(this, techWhat,techExtra);
		} else {
			return false;
		}
	}
}
