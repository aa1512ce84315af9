/*
 * Gives Java access to a native audio decoder and its helper routines. The static initializer
 * loads both native libraries and sets up the native context once, before any method can be used.
 * Instance methods control one decoding session: initialise, open input with a cache path, pull
 * decoded bytes with getAudioBuf, seek, query format and progress, and close. Static methods cover
 * tag reading, equalizer presets, FFT, sample processing and mixing. The private on-methods
 * forward events to listeners registered through the protected setters.
 */
package com.selvanix.audio;

import android.util.Log;

/**
 * A wrapper of native decoder.
 */

public class Decoder {

	private AudioBufferingUpdateListener mOnAudioBufferingUpdateListener;
	private NativeCrashedListener mOnNativeCrashedListener;
	private AutoDownloadCompleteListener mOnAutoDownloadCompleteListener;

	/**
	 * Static, so one auto-download cache location is shared by every decoder.
	 */
	protected static String sAutoCachePath;

	static {
		// Both libraries load before initNativeContext, since the native context setup is found in
		// them.
		System.loadLibrary("audiokernelplus");
		System.loadLibrary("mediaapiplus");
		initNativeContext();
	}

	private static native void initNativeContext();

	/**
	 * Protected, so instances come only from subclasses or this package.
	 */
	protected Decoder() {
	}

	protected static native void setAutoDownloadCachePath(String path);

	protected native boolean isInited();

	protected native int initAudioPlayer();

	/**
	 * forceRefreshCache is passed through to native code together with the cache path used for the
	 * input.
	 */
	protected native int openInput(String filePath, String cachePath,
			boolean forceRefreshCache);

	protected native void stopImmediately();

	/**
	 * Fills dataArray with decoded audio up to maxlen bytes; the int result comes from native
	 * code.
	 */
	protected native int getAudioBuf(byte[] dataArray, int maxlen);

	protected interface AutoDownloadCompleteListener {
		public void onAutoDownloadComplete(String cachePath);
	}

	protected void setOnAutoDownloadCompleteListener(
			AutoDownloadCompleteListener l) {
		mOnAutoDownloadCompleteListener = l;
	}

	/**
	 * Drops the event when no listener is registered.
	 */
	private void onAutoDownloadComplete(String cachePath) {
		if (mOnAutoDownloadCompleteListener != null)
			mOnAutoDownloadCompleteListener.onAutoDownloadComplete(cachePath);
	}

	protected interface AudioBufferingUpdateListener {
		public void onAudioBufferingUpdate(int percent);
	}

	protected void setOnAudioBufferingUpdateListener(
			AudioBufferingUpdateListener l) {
		mOnAudioBufferingUpdateListener = l;
	}

	private void onAudioBufferingUpdate(int percent) {
		if (mOnAudioBufferingUpdateListener != null)
			mOnAudioBufferingUpdateListener.onAudioBufferingUpdate(percent);
	}

	protected interface NativeCrashedListener {
		public void onNativeCrashed(int signal);
	}

	protected void setOnNativeCrashedListener(NativeCrashedListener l) {
		mOnNativeCrashedListener = l;
	}

	/**
	 * The signal is logged before forwarding, so it is recorded even with no listener set.
	 */
	private void onNativeCrashed(int signal) {
		Log.d("NativeDecoder", "crashed signal:" + signal);
		if (mOnNativeCrashedListener != null)
			mOnNativeCrashedListener.onNativeCrashed(signal);
	}

	/**
	 * Defaults to also closing the native player.
	 */
	protected void release() {
		release(false);
	}

	/**
	 * With keep true the native player stays open and only the crash and buffering listeners are
	 * cleared; the auto-download listener is left in place either way.
	 */
	protected void release(boolean keep) {
		if (!keep)
			closeAudioPlayer();
		mOnNativeCrashedListener = null;
		mOnAudioBufferingUpdateListener = null;
	}

	private native void closeAudioPlayer();

	protected native void seekTo(long msec);

	protected native int getSamplerate();

	protected native int getChannel();

	protected native int getAudioFormat();

	protected native long getDuration();

	protected native double getCurrentPosition();

	protected native int getCachePercent();

	protected native int isDownloadOver();

	protected static native int mixAudio(String fileName1, String fileName2);

	protected static native byte[] getTagInfo(String filePath);

	protected static native byte[] getTagAPIC(String filePath);

	protected native void stopDownloading();

	protected native void forceStopDownloading();

	protected static native String getABI();

	protected static native void initEqualizerConfig(byte[] signalHd, String fileName);
	
	protected static native int  getEqSize();
	protected static native String getEqBandValuesByIndex(int index);
	/**
	 * Fills the caller's bandValues array with size entries for the named preset.
	 */
	protected static native void  getEqBandValuesByName(String eqName, float[] bandValues, int size);
	protected static native void  setBandValues(String eqName, float[] bandValues, int size, String caller);
	
	protected static native void startEqualizerByEqName(String eqName);
	
	
	/**
	 * Each array is paired with a start offset, so the native transform works inside larger
	 * caller-owned buffers.
	 */
	protected static native void doFFT(int fftSize, double[] xArray, int xOffset, double[] yArray, int yOffset, double[] thetaPreArray, int thetaPreOffset, double[] nxArray, int nxOffset);
	protected static native double processSampleData(byte[] touchStack, int touchStackNum);
	

}
