/*
 * Engine-neutral playback contract: a data source, transport controls, position queries, and three
 * callback interfaces through which an implementation reports readiness, end of playback and
 * errors using the codes below.
 */
package com.selvanix.player;

public interface Player {
	/**
	 * Values for the what argument of ErrorListener.onError; each adapter translates its engine's
	 * codes to these.
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	public static final int ERROR_EXTRA_FILE_NOT_EXISTS = 17;
	public static final int ERROR_EXTRA_FORMAT_NOT_SUPPORT = 18;

	public interface PreparedListener {
		public void onPrepared(Player player);
	}

	public interface CompletionListener {
		public void onCompletion(Player player);
	}

	public interface ErrorListener {
		/**
		 * If what is MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, extra is
		 * ERROR_EXTRA_FILE_NOT_EXISTS (17) when the file is missing or
		 * ERROR_EXTRA_FORMAT_NOT_SUPPORT (18) when the format is not supported.
		 */
		public boolean onError(Player player, int what, int extra);
	}
	

	public void setOnPreparedListener(PreparedListener preparedListener);

	public void setOnCompletionListener(CompletionListener completionListener);

	public void setOnErrorListener(ErrorListener errorListener);

	/**
	 * PlayerManager loads tracks through this and starts them from its onPrepared callback.
	 */
	public void setDataSource(String path);

	public int getDuration();

	public int getCurrentPosition();

	public int getBufferPercent();
	

	public boolean isPlaying();

	public void start();

	public void stop();

	public void pause();

	public void reset();
	
	public void release();

	public void seekTo(int msec);

	public void setVolume(float left, float right);
}
