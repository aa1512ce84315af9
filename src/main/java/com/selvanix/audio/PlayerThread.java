/*
 * Runs one playback session on its own thread. setSource moves a shared state from idle to
 * opening, and run() then opens the source through the native Decoder. It builds an AudioTrack
 * from the stream's sample rate, channels and bit depth, and keeps writing decoded PCM into it
 * until the stream ends or a close is requested. Other threads steer it only through atomics:
 * playerState (0 idle, 2 opening, 3 playing, 4 closing, 5 exited), playCommand (play, pause or
 * stop) and the running and playing flags. Progress and failures go out as Handler messages, with
 * what 100 carrying an error code in arg1; after the loop the handler is dropped, state 5 is set
 * and the optional release callback fires at most once.
 */
package com.selvanix.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.exception.PlayerException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerThread implements Decoder.AudioBufferingUpdateListener, Decoder.AutoDownloadCompleteListener, Decoder.NativeCrashedListener, Runnable {
    /**
     * Creation time, used only as a prefix on log tags so that lines from successive player
     * instances can be told apart.
     */
    private final long createTime = System.currentTimeMillis();

    // 播放的SRC
    private String path;

    // 音频播放句柄
    private AudioTrack audioTrack;

    // 本地数据解码类
    private Decoder decoder;

    private int sampleRate;
    private int channelCount;
    private int audioFormat;
    /**
     * Platform minimum for the stream's format; writeBuffer reads twice this much per pass and
     * treats any shorter read as the end of the stream.
     */
    private int minBufferSize;
    /**
     * Track buffer size, six times the minimum, so it holds three of writeBuffer's reads.
     */
    private int bufferSize;

    /**
     * Passed unchanged to the AudioTrack constructor.
     */
    private int streamType;

    // 播放缓冲区
    private static byte readBuffer[] = new byte[512 * 1024];

    private Handler handler;
    /**
     * Stamped when run() starts and reset to -1 after the first write, so the startup delay is
     * logged only once.
     */
    private long playStartTime;

    /**
     * Passed to decoder.openInput for every source this thread opens.
     */
    private boolean cacheEnabled = false;

    /**
     * Sent as arg1 of a what=100 handler message; of these, this class itself sends the unknown,
     * native init, open-input and AudioTrack init codes.
     */
    public static final int MEDIA_ERROR_UNKNOW = 0x1;
    public static final int MEDIA_ERROR_NATIVE_INIT_FAILED = 0x2;
    public static final int MEDIA_ERROR_NATIVE_OPENINPUT_FAILED = 0x3;
    public static final int MEDIA_ERROR_AUDIOTRACK_INIT_FAILED = 0x4;
    public static final int MEDIA_ERROR_NATIVE_CRASHED = 0x5;
    public static final int MEDIA_ERROR_PATH_QUEUE_EMPTY = 0x6;
    public static final int MEDIA_ERROR_FILE_NOT_EXISTS = 0x7;
    public static final int MEDIA_ERROR_FORMAT_NOT_SUPPORT = 0x8;

    // 播放器线程状态
    private AtomicInteger closeState = new AtomicInteger(5);
    /**
     * Read by run() on every pass; setSource and close move it with compare-and-set or plain sets
     * from other threads.
     */
    private AtomicInteger playerState = new AtomicInteger(0);

    /**
     * True while the run() loop is active; close() uses it to decide whether the loop will still
     * see a state change.
     */
    private AtomicBoolean threadRunning = new AtomicBoolean(false);
    /**
     * 0x00A1 plays, 0x00A2 pauses, 0x00A3 stops; it starts at stop, so an opened track does not
     * play until requestPlay.
     */
    private AtomicInteger playCommand = new AtomicInteger(0x00A3);
    /**
     * True from the switch to state 3 until the close branch runs; close() reads it to tell an
     * active session from an idle one.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * The handler may be null; every send checks it, but openSource and writeBuffer refuse to work
     * without one.
     */
    protected PlayerThread(int streamType, Handler handler, boolean cacheEnabled) {
        this.handler = handler;
        this.streamType = streamType;
        this.cacheEnabled = cacheEnabled;
        // 初始化为0状态
        playerState.set(0);
    }

    /**
     * Creates a fresh Decoder and registers this object for buffering, crash and download-complete
     * callbacks before native init. An init failure is reported, but openSource still goes on to
     * openInput. The command is reset to stop, so a requestPlay made before opening is cleared
     * here.
     */
    private void initDecoder() {
        playing.set(false);
        decoder = new Decoder();
        decoder.setOnAudioBufferingUpdateListener(this);
        decoder.setOnNativeCrashedListener(this);
        decoder.setOnAutoDownloadCompleteListener(this);
        int ret = decoder.initAudioPlayer();
        if (ret < 0 && handler != null) {
            Log.d(createTime + "PlayerThread", "initialDecoder");
            Message msg = handler.obtainMessage(100, MEDIA_ERROR_NATIVE_INIT_FAILED, 0);
            handler.sendMessage(msg);
        }

        playCommand.set(0x00A3);
    }

    protected void setSource(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Non-http paths are URL-decoded as UTF-8. If the text holds a malformed escape, only %20
        // becomes a space and the rest is kept: "a%2%20b" throws on the incomplete escape and
        // becomes "a%2 b".
        try {
            if (!path.startsWith("http")) {
                this.path = URLDecoder.decode(path, "UTF-8");
            } else {
                this.path = path;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (path.contains("%20")) {
                this.path = path.replaceAll("%20", " ");
            } else {
                this.path = path;
            }
        }

        // From idle (0) the state becomes 2, so run() opens the path. From 2 or 3 it becomes 4, so
        // the current session closes instead of switching sources. A state of 4 or 5 is left as it
        // is.
        if (!playerState.compareAndSet(0, 2)) {
            int state = playerState.get();
            if (state == 4 || state == 5) {
                Log.d(createTime + "PlayerThread", "wait PlayerThread exit, current state:" + state);
            } else {
                // 如果目前的状态是2或者3，需要停止，以便开启一个新线程进行播放
                playerState.set(4);
            }

        }
        Log.d("THREAD_ID + TAG", "" + playerState.get());
    }

    /**
     * 获取线程状态
     */
    protected int getPlayerState() {
        return playerState.get();
    }

    /**
     * writeBuffer reads the command on its next pass; openInput also applies it once to the new
     * track.
     */
    protected void requestPlay() {
        playCommand.set(0x00A1);
    }

    protected void requestPause() {
        // Pause only takes effect while the command is play; after a stop it stays at stop.
        playCommand.compareAndSet(0x00A1, 0x00A2);
    }

    protected void requestStop() {
        playCommand.set(0x00A3);
    }

    /**
     * Stops native decoding first, then decides who finishes. If the loop is not running, the
     * state jumps straight to 5. If it is running but not yet opening or playing, only idle 0
     * moves to 5, which the loop then exits on. Otherwise state 4 is set so the loop releases the
     * track and decoder.
     */
    protected void close() {
        if (decoder != null) {
            decoder.stopImmediately();
        }

        Log.d(createTime + "PlayerThread", this + "  threadFlag:" + this.threadRunning.get() + "  playerState:" + playerState.get());
        if (!this.threadRunning.get()) {
            playerState.set(5);
        } else {
            if (!playing.get() && playerState.get() != 3 && playerState.get() != 2) {
                if (playerState.get() == 0) {
                    playerState.set(5);
                } else {
                    Log.d(createTime + "PlayerThread", "wait until close finish, current state:" + playerState.get());
                }
            } else {
                playerState.set(4);
                Log.d(createTime + "PlayerThread", "set close：" + this.threadRunning.get());
            }
        }
    }

    /**
     * Run on the player thread after the loop ends and state 5 is set; it is not run when opening
     * the source fails.
     */
    protected interface ReleaseCallback {
        void onReleaseCallBack();
    }

    private ReleaseCallback releaseCallback;

    protected void setReleaseCallback(ReleaseCallback callback) {
        this.releaseCallback = callback;
    }

    /**
     * Both the track and this thread must be playing.
     */
    protected boolean isAudioTrackPlaying() {
        if (audioTrack == null) {
            return false;
        } else {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && playerState.get() == 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * These getters answer only in state 3 with a decoder and otherwise return -1. The decoder's
     * duration is divided by 1000 with integer division, so 2500 gives 2.
     */
    protected long getDuration() {
        if (playerState.get() == 3 && decoder != null) {
            return decoder.getDuration() / 1000;
        }
        return -1;
    }

    protected long getCurrentPosition() {
        if (playerState.get() == 3 && decoder != null) {
            return (long) (1000 * decoder.getCurrentPosition());
        }
        return -1;
    }

    protected int getCachePercent() {
        if (playerState.get() == 3 && decoder != null) {
            return decoder.getCachePercent();
        }
        return -1;
    }

    /**
     * Returns 0 instead of -1 when not playing.
     */
    protected int getDownloadState() {
        if (playerState.get() == 3 && decoder != null) {
            return decoder.isDownloadOver();
        } else {
            return 0;
        }
    }

    protected void stopDownloading() {
        if (playerState.get() == 3 && decoder != null) {
            decoder.stopDownloading();
        }
    }

    /**
     * Unlike stopDownloading, this does not check the state; it needs only that a decoder has been
     * created.
     */
    protected void forceStopDownloading() {
        if (decoder != null) {
            decoder.forceStopDownloading();
        }
    }

    /**
     * Ignored until a track exists and is initialized.
     */
    protected void setVolume(float leftVolume, float rightVolume) {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The position goes to the decoder scaled by 1000, so 1500 becomes 1500000, and message 4 is
     * posted once the call returns. Outside state 3 the method throws instead of keeping the seek
     * for later.
     */
    protected void seekTo(long msec) throws PlayerException {
        if (playerState.get() == 3 && decoder != null) {
            decoder.seekTo(msec * 1000);
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        } else {
            throw new PlayerException("InitPlayerThreadException");
        }
    }


    /**
     * Without a handler or path it fails before creating a decoder; run() then releases what
     * exists and exits.
     */
    private boolean openSource() {
        if (handler == null || path == null) {
            Log.e(createTime + "PlayerThread", "param is null");
            return false;
        } else {
            initDecoder();

            return openInput();
        }
    }

    /**
     * Opens the path natively, reads the stream format and builds a streaming AudioTrack. Any
     * failure sends a what=100 error and returns false.
     */
    private boolean openInput() {
        int ret = decoder.openInput(path, null, cacheEnabled);

        if (ret < 0) {
            Log.d(createTime + "PlayerThread", "open input failed");
            if (handler != null) {
                Log.d(createTime + "PlayerThread", "open input, send failed massage");
                Message msg = handler.obtainMessage(100, MEDIA_ERROR_NATIVE_OPENINPUT_FAILED, 0);
                handler.sendMessage(msg);
            }
            return false;
        }

        // 取得音频流特征
        sampleRate = decoder.getSamplerate();
        // 声道,1 - Mono; 2 - Stereo;
        channelCount = decoder.getChannel();
        audioFormat = decoder.getAudioFormat();


        // 初始Audio类
        try {

            // One channel maps to mono and any other count to stereo. Format 8 maps to 8-bit PCM
            // and every other value to 16-bit. The same mapping is repeated for the track so that
            // its size and format agree.
            minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                    audioFormat == 16 ? AudioFormat.ENCODING_PCM_16BIT : audioFormat == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);

            bufferSize = 6 * minBufferSize;

            Log.d("AudioPlayer", "mAudioMinBufSize = " + minBufferSize);
            audioTrack = new AudioTrack(streamType, sampleRate,
                    channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO
                            : AudioFormat.CHANNEL_OUT_STEREO,
                    audioFormat == 16 ? AudioFormat.ENCODING_PCM_16BIT : audioFormat == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);

            // Applies the command current at open time, so the new track starts playing, paused or
            // stopped to match.
            switch (playCommand.get()) {
                case 0xA1:
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.play();
                    }
                    break;
                case 0xA2:
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.pause();
                    }
                    break;
                case 0xA3:
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.stop();
                    }
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(createTime + "PlayerThread", "AudioTrack initial failed ");
            if (handler != null) {
                Log.d(createTime + "PlayerThread", "openInput12");
                Message msg = handler.obtainMessage(100, MEDIA_ERROR_AUDIOTRACK_INIT_FAILED, 0);
                handler.sendMessage(msg);
            }
            e.printStackTrace();
            return false;
        }

        // Message 1 reports that the source is open; the state is still 2 until run() switches it.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }

        return true;
    }

    /**
     * One pass of the playback loop. With the play command it reads up to twice the minimum buffer
     * of PCM and writes it to the track, which blocks in stream mode while the track buffer is
     * full. With pause or stop it applies that to the track and sleeps. It returns false to end
     * the session on a missing handler, path or decoder, or on a short read.
     */
    private boolean writeBuffer() {

        if (handler == null || path == null) {
            Log.d(createTime + "PlayerThread", "param is null");
            return false;
        } else {
            if (audioTrack != null) {
                if (playCommand.get() == 0x00A1) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        // Called on every pass, so a track left paused or stopped resumes as soon
                        // as the command returns to play.
                        audioTrack.play();
                    }

                    // 读取音频流
                    if (decoder == null) {
                        if (handler != null) {
                            Log.d(createTime + "PlayerThread", "readBuffer");
                            Message msg = handler.obtainMessage(100, MEDIA_ERROR_UNKNOW, 0);
                            handler.sendMessage(msg);
                        }
                        return false;
                    }
                    int bufSize = decoder.getAudioBuf(readBuffer, 2 * minBufferSize);

                    // A short read ends the session and its bytes are not written. With a
                    // 4096-byte minimum, a final read of 3000 bytes is dropped, the track stops
                    // and message 2 is sent.
                    if (bufSize < minBufferSize) {
                        Log.d(createTime + "PlayerThread", "buf end, get last bufSize is " + bufSize);
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            audioTrack.stop();
                        }

                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }

                        return false;
                    } else {
                        if (playStartTime != -1) {
                            Log.d("PlayerThread", String.format("playdelay:%d", System.currentTimeMillis() - playStartTime));
                            playStartTime = -1;
                        }
                        audioTrack.write(readBuffer, 0, bufSize);
                    }

                } else {
                    if (playCommand.get() == 0x00A2) {
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            audioTrack.pause();
                        }
                    } else if (playCommand.get() == 0x00A3) {
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            audioTrack.stop();
                        }
                    }
                    // The sleep keeps a paused or stopped session from spinning; command changes
                    // are picked up within about 50 ms.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Releases the track and native decoder; the fields keep their references.
     */
    private void releaseResources() {
        if (audioTrack != null) {
            audioTrack.release();
        }

        if (decoder != null) {
            decoder.release();
        }

    }

    /**
     * Polls playerState on each pass: 0 sleeps 10 ms waiting for setSource, 2 opens the source, 3
     * writes one buffer, 4 releases and ends, and any other value ends without releasing. The play
     * start time is stamped before waiting, so the logged delay includes idle time before
     * setSource.
     */
    @Override
    public void run() {
        threadRunning.set(true);
        playStartTime = System.currentTimeMillis();
        while (threadRunning.get()) {
            if (playerState.get() == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (playerState.get() == 2) {
                Log.d(createTime + "PlayerThread", "STATE_INIT");
                if (openSource()) {
                    Log.d(createTime + "PlayerThread", "STATE_INIT enter1");
                    if (playerState.compareAndSet(2, 3)) { // 如果状态修改成功，进入播放
                        Log.d(createTime + "PlayerThread", "STATE_INIT enter2, change state to STATE_PLAY");
                        playing.set(true);
                    } else { // 失败，则用户已经关闭播放器
                        Log.d(createTime + "PlayerThread", "STATE_INIT enter3");
                        // close() moved the state away from 2 while the source was opening; state
                        // 4 on the next pass releases what openSource just built.
                        playerState.set(4);
                    }
                } else {
                    Log.d(createTime + "PlayerThread", "STATE_INIT open error");
                    // The decoder and any track are released, and the callback is cleared so that
                    // a failed open never triggers onReleaseCallBack.
                    releaseResources();
                    threadRunning.set(false);
                    releaseCallback = null;
                }
            } else if (playerState.get() == 3) {
                // End of stream or a missing decoder closes the session through state 4.
                if (!writeBuffer()) {
                    playerState.set(4);
                }
            } else if (playerState.get() == 4) {
                Log.d(createTime + "PlayerThread", "STATE_CLOSE");
                releaseResources();
                playing.set(false);
                threadRunning.set(false);
            } else {
                // State 5 comes from close(), which has already stopped the decoder, so nothing is
                // released here.
                threadRunning.set(false);
            }
        }
        // Pending messages are dropped and the handler is cleared, so decoder callbacks after exit
        // send nothing. The completion that the end of the stream sent is kept for the owner.
        // State 5 is set before the release callback runs.
        Log.d(createTime + "PlayerThread", "exit");
        if (handler != null) {
            handler.removeMessages(3);
            handler.removeMessages(6);
            handler.removeMessages(4);
            handler = null;
        }
        playerState.set(5);
        // 通知调用方播放线程已释放
        if (releaseCallback != null) {
            Log.d(createTime + "PlayerThread", "release callback");
            releaseCallback.onReleaseCallBack();
            releaseCallback = null;
        }
    }

    @Override
    public void onAudioBufferingUpdate(int percent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(3, percent, 0);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onNativeCrashed(int error) {
        Log.d(createTime + "PlayerThread", "onNativeCrashed");
        playerState.set(4);
    }

    @Override
    public void onAutoDownloadComplete(String path) {
        if (handler != null) {
            Message msg = handler.obtainMessage(6, 0, 0);
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
