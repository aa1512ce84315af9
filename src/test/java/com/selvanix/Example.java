package com.selvanix;

import android.os.Looper;

import com.selvanix.core.http.RequestClient;
import com.selvanix.sdk.MusicPlayer;
import com.selvanix.sdk.OnlineSong;
import com.selvanix.sdk.XiamiSDK;
import com.selvanix.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The short example, run on the Robolectric host and kept out of the default test run: it starts
 * the stand-in API server, searches for -Dkeyword, prints the songs found, fetches the first one's
 * lyrics and plays it. mvn -B test -Dtest=Example -Dkeyword=rain
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void searchFetchLyricsAndPlay() throws Exception {
        ApiServer server = ApiServer.start();
        RequestClient.ENDPOINT = server.endpoint();
        RequestClient.TOKEN_URL = server.tokenUrl();
        // the host's AudioTrack takes audio at once: play it at a device's pace
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        XiamiSDK sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");
        Results results = new Results();

        sdk.searchSong(System.getProperty("keyword", "rain"), 10, 1, results::put);
        List<OnlineSong> songs = results.<List<OnlineSong>>take().value;
        for (OnlineSong song : songs) {
            System.out.println(song.getSongId() + "  " + song.getSongName() + " - " + song.getArtistName());
        }
        if (!songs.isEmpty()) {
            sdk.getLrc(songs.get(0), results::put);
            System.out.println(results.<String>take().value);

            MusicPlayer player = sdk.createMusicPlayer();
            boolean[] completed = {false};
            player.setOnCompletionListener(what -> completed[0] = true);
            player.setSong(songs.get(0));
            while (!completed[0]) {
                shadowOf(Looper.getMainLooper()).idle();
                if (player.isPlaying()) {
                    System.out.println(player.getCurrentPosition() + " / " + player.getDuration() + " ms");
                }
                Thread.sleep(250);
            }
            player.release();
        }
        server.stop();
    }
}
