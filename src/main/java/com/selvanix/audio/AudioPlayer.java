/*
 * Plays audio paths by running each one on a PlayerThread, which is submitted to a single-thread
 * executor, and passes that thread's messages to listeners on a looper. setDataSource checks local
 * paths, queues the path in pendingPaths and calls resetPlayer. If a player is active (in any
 * state other than 5), resetPlayer closes it and leaves creation of the next player to
 * onReleaseCallBack. Otherwise it creates a new PlayerThread, submits it, and hands it only the
 * newest pending path. After release() the executor is shut down, so createPlayer closes and
 * discards any player it would start.
 */
package com.selvanix.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.exception.PlayerException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A wrapper of our PlayerThread which can play compressed audios like .mp3,
 * .aac etc.
 */
public class AudioPlayer implements PlayerThread.ReleaseCallback {

	public static final String TAG = "AudioPlayer";

	/**
	 * Matched as lower-case file name suffixes by isSupportedFormat.
	 */
	private static final String[] supportedExtensions = { ".mp3", ".wma",
			".aac", ".m4a", ".amr", ".wav", ".flac", ".ogg" , ".ape"};

	private int audioStreamType = AudioManager.STREAM_MUSIC;

	private boolean started = false;

	/**
	 * Uses the calling thread's looper when it has one, so listener callbacks run on the caller's
	 * thread, and falls back to the main looper otherwise.
	 */
	public AudioPlayer() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			handler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new EventHandler(this, looper);
		} else {
			handler = null;
		}
	}

	private static class EventHandler extends Handler {

		/**
		 * Holds the owner weakly, so queued messages do not keep an AudioPlayer reachable, and
		 * messages that arrive after it is collected are dropped.
		 */
		private final WeakReference<AudioPlayer> ownerRef;

		public EventHandler(AudioPlayer audioPlayer, Looper looper) {
			super(looper);
			ownerRef = new WeakReference<AudioPlayer>(audioPlayer);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioPlayer owner = ownerRef.get();
			if (owner == null)
				return;
			ArrayList<String> paths = owner.pendingPaths;
			PlayerThread p = owner.player;
			switch (msg.what) {
			case 1:
				// A path queued while this player was preparing takes priority, so instead of
				// reporting prepared, the current player is reset and the newest path gets played.
				if (!paths.isEmpty()) {
					owner.resetPlayer();
					Log.d(TAG, "prepared queue empty play next");
					return;
				}
				if (owner.preparedListener != null) {
					owner.preparedListener.onPrepared(owner);
				}
				return;
			case 2:
				if (owner.completionListener != null) {
					owner.completionListener.onCompletion(owner);
				}
				return;
			case 3:
				if (owner.bufferingListener != null) {
					owner.bufferingListener.onBufferingUpdate(owner, msg.arg1);
				}
				return;
			case 4:
				if (owner.seekCompleteListener != null) {
					owner.seekCompleteListener.onSeekComplete(owner);
				}
				return;

			// Error code 100 carries the error kind in arg1; when no error listener exists, or the
			// listener returns false, completion is reported instead.
			case 100:
				Log.w(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				boolean error_was_handled = false;
				if (owner.errorListener != null) {
					error_was_handled = owner.errorListener.onError(owner,
							msg.arg1, msg.arg2);
				}
				if (owner.completionListener != null && !error_was_handled) {
					owner.completionListener.onCompletion(owner);
				}
				return;
			case 6:
				if (owner.autoDownloadListener != null) {
					owner.autoDownloadListener
							.onAutoDownloadComplete(msg.getData().getString(
									"path"));
				}
				return;
			case 0:
				return;
			default:
				Log.d(TAG, "Unknown message type " + msg.what);
			}

		}
	}

	public interface AutoDownloadCompleteListener {
		public void onAutoDownloadComplete(String path);
	}

	// play next song instantly if a new file is set
	private ArrayList<String> pendingPaths = new ArrayList<String>();
	// execute only one AudioPlayer
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	// used to lock execution flow
	private final Object lock = new Object();

	/**
	 * Only paths starting with the file separator are checked locally; any other path is queued
	 * without checks. Every rejection is reported asynchronously as message 100 rather than
	 * thrown.
	 */
	public void setDataSource(String audioPath) {
		if (TextUtils.isEmpty(audioPath)) {
			Log.e(TAG, "setDataSource, path empty");
			Message m = handler
					.obtainMessage(100, PlayerThread.MEDIA_ERROR_FILE_NOT_EXISTS, 0);
			handler.sendMessage(m);
			return;
		}
		if (audioPath.startsWith(File.separator)) {
			String decodedPath;
			try {
				// For example, "/music/My%20Song.mp3" decodes to "/music/My Song.mp3" for the
				// existence check; if decoding fails, only "%20" is replaced. The undecoded
				// audioPath is still what gets queued.
				decodedPath = URLDecoder.decode(audioPath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				decodedPath = audioPath.replaceAll("%20", " ");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				decodedPath = audioPath.replaceAll("%20", " ");
			}
			File file = new File(decodedPath);
			if (!file.exists()) {
				Log.e(TAG, "setDataSource, file not exists");
				Message m = handler
						.obtainMessage(100, PlayerThread.MEDIA_ERROR_FILE_NOT_EXISTS, 0);
				handler.sendMessage(m);
				return;
			}
			if (!isSupportedFormat(file)) {
				Log.e(TAG, "setDataSource, file format not support");
				Message m = handler
						.obtainMessage(100, PlayerThread.MEDIA_ERROR_FORMAT_NOT_SUPPORT, 0);
				handler.sendMessage(m);
				return;
			}
		}
		// The path is queued before the reset, because playLastPending reads it from this queue
		// once a player is created.
		pendingPaths.add(audioPath);
		resetPlayer();
	}

	private boolean isSupportedFormat(File file) {
		// Lower-casing makes the match case-insensitive, so "TRACK.MP3" matches ".mp3".
		String fileName = file.getName().toLowerCase();
		for (String ext : supportedExtensions) {
			if (fileName.endsWith(ext))
				return true;
		}
		return false;
	}

	/**
	 * An active player is only closed here; the new player is created once the release callback
	 * arrives, so two PlayerThreads are never started from this path.
	 */
	private synchronized void resetPlayer() {
		if (player != null
				&& player.getPlayerState() != 5) {
			Log.d(TAG, "player release");
			player.close();
			return;
		} else {
			if (playbackBlocked)
				return;
			createPlayerIfIdle();
		}
	}

	@Override
	public synchronized void onReleaseCallBack() {
		Log.d(TAG, "onReleaseCallBack");
		if (playbackBlocked)
			return;
		createPlayerIfIdle();
	}

	private void createPlayerIfIdle() {
		if (player == null || player.getPlayerState() == 5) {
			createPlayer();
		}
	}

	private synchronized void createPlayer() {
		if (player != null) {
			Log.d(TAG, "initPlayer, threadState:" + player.getPlayerState());
		}
		// The current started flag is passed in so the new thread knows the play state already
		// requested.
		player = new PlayerThread(audioStreamType, handler, started);
		player.setReleaseCallback(this);

		if (executor != null) {
			// Checks for shutdown under the lock before submitting, because an executor that has
			// been shut down rejects submitted tasks. The discarded player has its callback
			// cleared so its close does not come back into creation.
			synchronized (lock) {
				if (executor.isShutdown()) {
					player.close();
					Log.d(TAG, "exe shut down");
					player.setReleaseCallback(null);
					player = null;
					return;
				}
				executor.submit(player);
			}
			// The source is set after submission, so the thread is already queued to run when it
			// receives its path.
			playLastPending();
		} else {
			player.close();
			Log.d(TAG, "exe null");
			player.setReleaseCallback(null);
			player = null;
		}
	}

	/**
	 * Plays only the newest queued path and drops the rest. For example, a queue of [a, b, c] sets
	 * source c and leaves the queue empty. An empty queue is reported as error 100 with the
	 * queue-empty code.
	 */
	private synchronized void playLastPending() {
		if (pendingPaths.isEmpty()) {
			Message m = handler.obtainMessage(100, PlayerThread.MEDIA_ERROR_PATH_QUEUE_EMPTY, 0);
			handler.sendMessage(m);
		} else {
			String head = pendingPaths.get(pendingPaths.size() - 1);
			pendingPaths.clear();
			player.setSource(head);
		}
	}

	/**
	 * Returns -1 when there is no player.
	 */
	public long getDurationMS() {
		try {
			return player.getDuration();
		} catch (NullPointerException ignore) {
			return -1;
		}
	}

	public long getCurrentPositionMS() {
		return player != null ? player.getCurrentPosition() : -1;
	}

	public int getCachePercent() {
		return player != null ? player.getCachePercent() : -1;
	}

	public boolean isDownloadOver() {
		// True only when the player reports download state 1; false with no player.
		return player != null && player.getDownloadState() == 1;
	}

	public void stopDownloading() {
		if (player != null)
			player.stopDownloading();
	}

	public void forceStopDownloading() {
		if (player != null)
			player.forceStopDownloading();
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isAudioTrackPlaying();
		} else {
			return false;
		}
	}

	/**
	 * Unlike pause, start and stop throw when no player exists yet, such as before the first
	 * setDataSource.
	 */
	public void start() throws PlayerException {
		if (player != null) {
			player.requestPlay();
		} else {
			throw new PlayerException("start failed, player = null");
		}
	}

	public void stop() throws PlayerException {
		if (player != null) {
			player.requestStop();
		} else {
			throw new PlayerException("stop failed, player = null");
		}
	}

	public void pause() {
		if (player != null) {
			player.requestPause();
		} else {
			Log.w(TAG, "pause failed, player = null");
		}
	}

	/**
	 * Closes the current player and does nothing when there is none.
	 */
	public void reset() {
		try {
			player.close();
		} catch (NullPointerException ignore) {
		}
	}

	/**
	 * Clears the handler and listeners first, so no further events are delivered to callers. The
	 * player's release callback is removed after close so that closing it does not start a new
	 * player. shutdownNow then makes any later createPlayer discard its player.
	 */
	public synchronized void release() {
		Log.d(TAG, "AudioPlayer release");
		handler = null;
		bufferingListener = null;
		completionListener = null;
		errorListener = null;
		preparedListener = null;
		seekCompleteListener = null;
		if (player != null) {
			player.close();
			player.setReleaseCallback(null);
		}
		if (pendingPaths != null) {
			pendingPaths.clear();
		}
		executor.shutdownNow();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null)
			player.setVolume(leftVolume, rightVolume);
	}

	public synchronized void seekTo(long timeMS) throws PlayerException {
		if (player != null)
			player.seekTo(timeMS);
	}

	private EventHandler handler;
	private PlayerThread player;

	// when set, no new player is created
	private boolean playbackBlocked = false;

	public interface OnPreparedListener {
		public void onPrepared(AudioPlayer m);
	}

	public interface OnCompletionListener {
		public void onCompletion(AudioPlayer m);
	}

	public interface BufferingUpdateListener {
		public void onBufferingUpdate(AudioPlayer m, int percent);
	}

	public interface SeekCompleteListener {
		public void onSeekComplete(AudioPlayer m);
	}

	public interface OnErrorListener {
		public boolean onError(AudioPlayer m, int what, int extra);
	}

	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private BufferingUpdateListener bufferingListener;
	private SeekCompleteListener seekCompleteListener;
	private OnErrorListener errorListener;
	private AutoDownloadCompleteListener autoDownloadListener;

	public void setAudioStreamType(int type) {
		this.audioStreamType = type;
	}

	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setOnBufferingUpdateListener(
			BufferingUpdateListener bufferingListener) {
		this.bufferingListener = bufferingListener;
	}

	public void setOnSeekCompleteListener(
			SeekCompleteListener seekCompleteListener) {
		this.seekCompleteListener = seekCompleteListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

}
