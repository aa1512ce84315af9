/*
 * Plays real audio through MusicPlayer, AudioPlayer and PlayerManager under Robolectric: local WAV
 * files that AudioFiles writes into a temporary folder, a song streamed from the test server,
 * queue edits, play modes and error reports. ShadowAudioTrack takes written audio at once, so the
 * device listener sleeps for each buffer's playing time to let positions and completions advance
 * in real time. Player events run on the main looper, which Robolectric runs only when told.
 * await() therefore idles the looper in a loop until a condition holds or 15 seconds pass. Each
 * MusicPlayer comes from createPlayer(), which routes its completions and errors into shared lists
 * and registers it for release after the test.
 */
package com.selvanix.sdk;

import android.media.MediaPlayer;
import android.os.Looper;

import com.selvanix.AudioFiles;
import com.selvanix.Results;
import com.selvanix.WithApiServer;
import com.selvanix.audio.AudioPlayer;
import com.selvanix.audio.PlayerThread;
import com.selvanix.audio.exception.PlayerException;
import com.selvanix.player.PlayMode;
import com.selvanix.player.Player;
import com.selvanix.player.PlayerManager;
import com.selvanix.player.mediaplayer.MediaPlayerFactory;
import com.selvanix.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends WithApiServer {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final XiamiSDK sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");
    /**
     * Every player created here is released in releasePlayers, even when a test fails part way
     * through.
     */
    private final List<MusicPlayer> players = new ArrayList<>();
    /**
     * Completion codes are kept in arrival order; errors are kept as what and extra pairs.
     */
    private final List<Integer> completions = new ArrayList<>();
    private final List<int[]> errors = new ArrayList<>();

    /** Plays written audio at the pace of a real device: the host's AudioTrack takes it at once. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener device = (track, data, format) -> {
        try {
            // The sleep is the byte count divided by the byte rate of two-byte samples. At 44100
            // Hz mono, 88200 bytes sleep 1000 ms.
            Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2));
        } catch (InterruptedException e) {
            // This restores the interrupt flag so the writing thread can still see it.
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void attachDevice() {
        // The listener is registered on ShadowAudioTrack statically, so each test adds it and
        // releasePlayers removes it.
        ShadowAudioTrack.addAudioDataListener(device);
    }

    @After
    public void releasePlayers() {
        players.forEach(MusicPlayer::release);
        ShadowAudioTrack.removeAudioDataListener(device);
    }

    private MusicPlayer createPlayer() {
        MusicPlayer player = sdk.createMusicPlayer();
        player.setOnCompletionListener(completions::add);
        player.setOnErrorListener((what, extra) -> errors.add(new int[] {what, extra}));
        players.add(player);
        return player;
    }

    private static LocalSong local(File file, long id) {
        LocalSong song = new LocalSong();
        song.setSongId(id);
        song.setListenFile(file.getPath());
        return song;
    }

    private List<LocalSong> songs(int count, double seconds) throws Exception {
        List<LocalSong> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Ids run from 1 to count in file order, and each file lasts the given number of
            // seconds.
            songs.add(local(AudioFiles.wav(folder.getRoot(), "song" + i + ".wav", seconds), i + 1));
        }
        return songs;
    }

    /** Runs the main looper, where the player's events arrive, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after idling, so events already posted count. The 10 ms
        // sleep lets the playback thread move on between checks.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // If the condition never holds within 15 seconds, the test fails.
        fail("timed out");
    }

    @Test
    public void playsPausesSeeksAndCompletesALocalSong() throws Exception {
        MusicPlayer player = createPlayer();
        player.setSong(songs(1, 2).get(0));
        // setSong starts playback on its own; no play() call is made.
        await(player::isPlaying);
        // A two-second file reports 2000 ms.
        assertEquals(2000, player.getDuration());
        // This waits until playback has passed 200 ms and the buffer position is above 0.
        await(() -> player.getCurrentPosition() > 200 && player.getBufferPosition() > 0);

        player.pause();
        await(() -> !player.isPlaying());
        int position = player.getCurrentPosition();
        // Once paused, the position must not move over 200 ms.
        Thread.sleep(200);
        assertEquals(position, player.getCurrentPosition());

        player.seekTo(1500);
        // seekTo reports the target position at once, before playback resumes.
        assertEquals(1500, player.getCurrentPosition());
        player.play();
        await(player::isPlaying);
        await(() -> !completions.isEmpty());
        assertEquals(Collections.singletonList(PlayerManager.MANAGER_COMPLETION_SONG), completions);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void streamsAnOnlineSong() throws Exception {
        Results results = new Results();
        // Song 304 is fetched through the SDK, so its listen file points at the test server and
        // the audio is streamed from there.
        sdk.findSongById(304, results::put);
        OnlineSong song = results.<OnlineSong>take().value;
        MusicPlayer player = createPlayer();
        player.setSong(song);
        await(player::isPlaying);
        assertEquals(2000, player.getDuration());
        await(() -> player.getCurrentPosition() > 100);
    }

    @Test
    public void navigatesInTheThreePlayModes() throws Exception {
        List<LocalSong> songs = songs(3, 1);
        MusicPlayer player = createPlayer();
        player.setSongs(songs);
        // After setSongs the first song is current, so one playNext lands on the second.
        player.playNext();
        assertSame(songs.get(1), player.getCurrentSong());
        player.playPrev();
        // Two steps back from the second song pass the first and wrap to the last.
        player.playPrev();
        assertSame(songs.get(2), player.getCurrentSong());

        // repeat-one holds on completion only: a skip moves on
        player.setPlayMode(PlayMode.LOOP_SINGLE);
        player.playNext();
        // From the last song, a skip wraps around to the first.
        assertSame(songs.get(0), player.getCurrentSong());

        player.setPlayMode(PlayMode.SHUFFLE);
        // each song once a round
        Set<Long> played = new HashSet<>();
        // In shuffle mode, three playNext calls over three songs visit three distinct ids.
        for (int i = 0; i < 3; i++) {
            player.playNext();
            played.add(player.getCurrentSong().getSongId());
        }
        assertEquals(3, played.size());
        await(player::isPlaying);
    }

    @Test
    public void autoPlayNextOnCompletion() throws Exception {
        List<LocalSong> songs = songs(2, 0.3);
        MusicPlayer player = createPlayer();
        int[] changes = {0};
        player.setOnSongChangeListener(() -> changes[0]++);
        // With auto-play on, the first song's completion moves the player to the second without
        // any call from the test.
        player.setAutoPlayNext(true);
        player.setSongs(songs);
        await(() -> player.getCurrentSong() == songs.get(1));

        // In LOOP_SINGLE a completion keeps the second song current. Meanwhile a second completion
        // arrives and the change listener fires again.
        player.setPlayMode(PlayMode.LOOP_SINGLE);
        int changed = changes[0];
        await(() -> completions.size() == 2 && changes[0] > changed);
        assertSame(songs.get(1), player.getCurrentSong());
        await(player::isPlaying);
    }

    @Test
    public void editsTheQueueWhilePlaying() throws Exception {
        List<LocalSong> songs = songs(4, 2);
        MusicPlayer player = createPlayer();
        // Playback starts with the middle two songs, at indices 1 and 2; indices 0 and 3 are then
        // added around them.
        player.setSongs(songs.subList(1, 3));
        await(player::isPlaying);

        player.addSongFirst(songs.get(0));
        player.addSongLast(songs.get(3));
        // Adding at either end keeps both the current song and playback.
        assertSame(songs.get(1), player.getCurrentSong());
        assertTrue(player.isPlaying());

        player.removeSong(songs.get(3));
        assertSame(songs.get(1), player.getCurrentSong());
        // removing the current song plays the one before it
        player.removeSong(songs.get(1));
        assertSame(songs.get(0), player.getCurrentSong());
        await(player::isPlaying);
        // After song 0 comes song 2, since song 1 was removed.
        player.playNext();
        assertSame(songs.get(2), player.getCurrentSong());
    }

    @Test
    public void reportsErrorsAndSongChanges() throws Exception {
        MusicPlayer player = createPlayer();
        int[] changes = {0};
        player.setOnSongChangeListener(() -> changes[0]++);

        // A missing file and then a text file each produce one error. The empty list's error is
        // asserted right after setSongs, with no await.
        player.setSong(local(new File(folder.getRoot(), "missing.mp3"), 1));
        await(() -> errors.size() == 1);
        player.setSong(local(folder.newFile("notes.txt"), 2));
        await(() -> errors.size() == 2);
        player.setSongs(Collections.emptyList());

        assertArrayEquals(new int[] {PlayerManager.MANAGER_ERROR_AUDIO_SOURCE, PlayerManager.EXTRA_ERROR_FILE_NOT_EXISTS}, errors.get(0));
        assertArrayEquals(new int[] {PlayerManager.MANAGER_ERROR_AUDIO_SOURCE, PlayerManager.EXTRA_ERROR_FORMAT_NOT_SUPPORT}, errors.get(1));
        assertArrayEquals(new int[] {PlayerManager.MANAGER_ERROR_AUDIO_SOURCE, PlayerManager.EXTRA_ERROR_AUDIO_SOURCE_EMPTY}, errors.get(2));
        // There are two song changes in all across the three calls, and no completion.
        assertEquals(2, changes[0]);
        assertTrue(completions.isEmpty());
    }

    @Test
    public void aTrackThatCannotBeSetUpIsReportedAndTheNextSongPlays() throws Exception {
        byte[] wav = ApiServer.wav(1, 440);
        // 2000 Hz mono, below the lowest rate that an AudioTrack takes
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(24, 2000).putInt(28, 4000);
        File low = folder.newFile("low.wav");
        Files.write(low.toPath(), wav);
        AudioPlayer player = new AudioPlayer();
        List<Integer> codes = new ArrayList<>();
        player.setOnErrorListener((p, what, extra) -> codes.add(what));
        // Playback starts as soon as the source is prepared, so setDataSource alone leads to
        // playback. A failed start fails the test.
        player.setOnPreparedListener(p -> {
            try {
                p.start();
            } catch (PlayerException e) {
                throw new AssertionError(e);
            }
        });

        player.setDataSource(low.getPath());
        // The error arrives through the main looper, so it is awaited.
        await(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(PlayerThread.MEDIA_ERROR_AUDIOTRACK_INIT_FAILED), codes);
        // the next song comes a moment later, once the failed open has let its thread go
        Thread.sleep(300);
        player.setDataSource(songs(1, 1).get(0).getListenFile());
        await(player::isPlaying);
        // This AudioPlayer is not in players, so releasePlayers does not cover it and it is
        // released here.
        player.release();
    }

    private static ListSongSource sourceOf(String path, int duration) {
        // This registers the path's duration, with no preparation delay, so setDataSource on the
        // path prepares with that duration. No file exists at the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ListSongSource source = new ListSongSource();
        // The list holds one song on the same path.
        source.changeSongList(Arrays.asList(local(new File(path), 1)));
        return source;
    }

    @Test
    public void theAndroidPlayerUnderPlayerManager() {
        MediaPlayerFactory.Options options = new MediaPlayerFactory.Options();
        options.playerType = MediaPlayerFactory.PlayerType.A_MEDIA_PLAYER;
        Player player = MediaPlayerFactory.createMediaPlayer(options);
        // a device's MediaPlayer throws on a call that its state does not allow
        shadowOf((MediaPlayer) player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        PlayerManager manager = new PlayerManager();
        manager.setMediaPlayer(player);
        manager.setOnCompletionListener((m, what) -> completions.add(what));
        manager.setOnErrorListener((m, what, extra) -> errors.add(new int[] {what, extra}));

        manager.setAudioSource(sourceOf("/music/song.mp3", 3000));
        // Idling the looper lets the shadow player prepare and start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isPlaying());
        assertEquals(3000, manager.getDuration());
        // a new list while the song plays
        manager.setAudioSource(sourceOf("/music/next.mp3", 2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isPlaying());
        assertEquals(2000, manager.getDuration());
        // Advancing the clock two seconds plays out next.mp3's 2000 ms. The replaced song.mp3 adds
        // no completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(PlayerManager.MANAGER_COMPLETION_SONG), completions);

        // setDataSource on this path throws IOException. PlayerManager reports it without any
        // idling, as MANAGER_ERROR_DIED with an unknown extra.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException("gone"));
        manager.setAudioSource(sourceOf("/music/gone.mp3", 1000));
        assertEquals(1, errors.size());
        assertArrayEquals(new int[] {PlayerManager.MANAGER_ERROR_DIED, PlayerManager.EXTRA_ERROR_MEDIA_PLAYER_ERROR_UNKNOWN}, errors.get(0));
        manager.release();
    }
}
