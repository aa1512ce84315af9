/*
 * Drives a Player through an AudioSource playlist. It registers itself as the player's prepared,
 * completion and error listener; loading a track means reset, then setDataSource with the source's
 * current path, and playback begins when onPrepared arrives. Next and previous move the index
 * through PlayModeController before loading, and completion can auto-advance the same way. Player
 * errors and empty playlists become the manager's own codes, passed to one ManagerErrorListener.
 * setMediaPlayer must come before the playback methods, since they use the player field directly.
 */
package com.selvanix.player;

public class PlayerManager implements Player.CompletionListener,
		Player.ErrorListener, Player.PreparedListener {
	private Player player;
	private AudioSource source;
	private PlayModeController modeController = new PlayModeController();
	private ManagerErrorListener errorListener;
	private ManagerCompletionListener completionListener;
	private SongChangedListener songChangedListener;

	/**
	 * When false, completion only notifies the completion listener and the player stays on the
	 * finished track.
	 */
	private boolean autoPlayNext = false;

	public static final int MANAGER_ERROR_DIED = 1;
	public static final int MANAGER_ERROR_AUDIO_SOURCE = 2;

	/**
	 * Negative extras stay distinct from the positive extras 17 and 18 reused from Player.
	 */
	public static final int EXTRA_ERROR_MEDIA_PLAYER_ERROR_UNKNOWN = -1;
	public static final int EXTRA_ERROR_MEDIA_PLAYER_DIED = -2;
	public static final int EXTRA_ERROR_AUDIO_SOURCE_EMPTY = -17;

	// common extra ,for mediaplayer error
	public static final int EXTRA_ERROR_FILE_NOT_EXISTS = Player.ERROR_EXTRA_FILE_NOT_EXISTS;
	public static final int EXTRA_ERROR_FORMAT_NOT_SUPPORT = Player.ERROR_EXTRA_FORMAT_NOT_SUPPORT;

	/**
	 * The only what value this class passes to ManagerCompletionListener.
	 */
	public static final int MANAGER_COMPLETION_SONG = 17;

	public interface ManagerErrorListener {
		public void onError(PlayerManager playerManager, int what, int extra);
	}

	public interface ManagerCompletionListener {
		public void onCompletion(PlayerManager playerManager, int what);
	}

	public interface SongChangedListener {
		public void onSongChanged();
	}

	/**
	 * Swapping players calls release, which also drops the error and completion listeners, so set
	 * those after this call.
	 */
	public void setMediaPlayer(Player player) {
		if (this.player != null) {
			release();
		}

		this.player = player;
		this.player.setOnCompletionListener(this);
		this.player.setOnPreparedListener(this);
		this.player.setOnErrorListener(this);
	}

	public void setAudioSource(AudioSource source) {
		this.source = source;

		// An empty playlist is still stored, but nothing is loaded and the player keeps whatever
		// it held.
		if (this.source.getSize() == 0) {
			notifyError(MANAGER_ERROR_AUDIO_SOURCE,
					EXTRA_ERROR_AUDIO_SOURCE_EMPTY);
			return;
		}

		// Listeners hear of the change before the new path is loaded.
		if (this.songChangedListener != null) {
			this.songChangedListener.onSongChanged();
		}

		// Reset first so setDataSource runs on an idle player; playback starts later from
		// onPrepared, once the player is ready.
		reset();
		this.player.setDataSource(this.source.getAudioPath());
	}

	public void setAutoPlayNext(boolean autoPlayNext) {
		this.autoPlayNext = autoPlayNext;
	}

	public void setOnErrorListener(ManagerErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setOnCompletionListener(
			ManagerCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setOnSongChangedListener(SongChangedListener songChangedListener) {
		this.songChangedListener = songChangedListener;
	}

	public boolean isPlaying() {
		return this.player.isPlaying();
	}

	public void play() {
		this.player.start();
	}

	public void pause() {
		this.player.pause();
	}

	public void stop() {
		this.player.stop();
	}

	/**
	 * Detaches completion and prepared callbacks from the old player; the song-changed listener,
	 * source and autoPlayNext are kept for the next player.
	 */
	public void release() {
		this.player.release();
		this.player.setOnCompletionListener(null);
		this.player.setOnPreparedListener(null);
		this.player = null;
		this.errorListener = null;
		this.completionListener = null;
	}

	public void reset() {
		this.player.reset();
	}

	/**
	 * Reset first so the new path is set on an idle player; true makes LOOP_SINGLE still move to
	 * the next track.
	 */
	public void playNext() {
		reset();
		advance(true);
	}

	public void playPrev() {
		reset();
		retreat(true);
	}

	/**
	 * Both callers reset first, so on an empty source the error is reported and the player is left
	 * with no data; otherwise the new path is loaded and song-changed fires after it.
	 */
	private void advance(boolean userInitiated) {
		try {
			this.modeController.moveNext(this.source, userInitiated);
		} catch (PlayModeController.EmptySourceException e) {
			notifyError(MANAGER_ERROR_AUDIO_SOURCE,
					EXTRA_ERROR_AUDIO_SOURCE_EMPTY);
			return;
		}

		this.player.setDataSource(this.source.getAudioPath());
		if (this.songChangedListener != null) {
			this.songChangedListener.onSongChanged();
		}
	}

	private void retreat(boolean userInitiated) {
		try {
			this.modeController.movePrevious(this.source, userInitiated);
		} catch (PlayModeController.EmptySourceException e) {
			notifyError(MANAGER_ERROR_AUDIO_SOURCE,
					EXTRA_ERROR_AUDIO_SOURCE_EMPTY);
			return;
		}

		this.player.setDataSource(this.source.getAudioPath());
		if (this.songChangedListener != null) {
			this.songChangedListener.onSongChanged();
		}
	}

	public void setPlayMode(PlayMode mode) {
		this.modeController.setPlayMode(mode);
	}

	public PlayMode getPlayMode() {
		return this.modeController.getPlayMode();
	}

	public int getCurrentPosition() {
		return this.player.getCurrentPosition();
	}

	public int getDuration() {
		return this.player.getDuration();
	}

	public int getBufferPosition() {
		return this.player.getBufferPercent();
	}

	public void seekTo(int msec) {
		this.player.seekTo(msec);
	}

	/**
	 * Notifies first, then advances with userInitiated false: in LOOP_SINGLE the index stays the
	 * same, so the same path is reloaded and replays.
	 */
	@Override
	public void onCompletion(Player player) {
		if (this.completionListener != null) {
			this.completionListener.onCompletion(this,
					MANAGER_COMPLETION_SONG);
		}
		if (autoPlayNext) {
			reset();
			advance(false);
		}
	}

	@Override
	public void onPrepared(Player player) {
		// Starts the player that reported readiness, so every track loaded by this class begins
		// playing on its own.
		player.start();
	}

	/**
	 * Source errors return true: what 200 with extra 18 gives MANAGER_ERROR_AUDIO_SOURCE with
	 * EXTRA_ERROR_FORMAT_NOT_SUPPORT, while other extras under 200 are absorbed with no
	 * notification. Every other what returns false after a MANAGER_ERROR_DIED notification.
	 */
	@Override
	public boolean onError(Player player, int what, int extra) {

		if (what == Player.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			if (extra == Player.ERROR_EXTRA_FILE_NOT_EXISTS) {
				notifyError(MANAGER_ERROR_AUDIO_SOURCE,
						EXTRA_ERROR_FILE_NOT_EXISTS);
			} else if (extra == Player.ERROR_EXTRA_FORMAT_NOT_SUPPORT) {
				notifyError(MANAGER_ERROR_AUDIO_SOURCE,
						EXTRA_ERROR_FORMAT_NOT_SUPPORT);
			}
			return true;
		}

		if (what == Player.MEDIA_ERROR_SERVER_DIED) {
			notifyError(MANAGER_ERROR_DIED, EXTRA_ERROR_MEDIA_PLAYER_DIED);
		} else {
			notifyError(MANAGER_ERROR_DIED,
					EXTRA_ERROR_MEDIA_PLAYER_ERROR_UNKNOWN);
		}

		return false;
	}

	/**
	 * Dropped when no error listener is set, including after release.
	 */
	private void notifyError(int what, int extra) {
		if (this.errorListener != null) {
			this.errorListener.onError(this, what, extra);
		}
	}

}
