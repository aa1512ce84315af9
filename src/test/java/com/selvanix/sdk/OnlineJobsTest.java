/*
 * Drives XiamiSDK's online lookups against the server inherited from WithApiServer. Each SDK
 * method gets results::put as its callback, and results.take() yields a Delivery holding the
 * callback's code and value. A test therefore makes one call and takes its answer before the next
 * call. Code 0 marks success. These tests also show code 1 for a lookup that found nothing, and a
 * nonzero code with a null value when signing fails. The expected ids and names are whatever the
 * server's catalogue returns.
 */
package com.selvanix.sdk;

import com.selvanix.Results;
import com.selvanix.WithApiServer;
import com.selvanix.music.model.RadioCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest extends WithApiServer {

    /**
     * The field is not final because aWrongSecretFails swaps in an SDK with another secret. JUnit
     * builds a new test instance for each test method, so the swap stays within that test.
     */
    private XiamiSDK sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");
    /**
     * Tests take exactly one delivery for each SDK call they make.
     */
    private final Results results = new Results();

    @Test
    public void findSongByIdDecryptsTheListenFile() throws Exception {
        // The expected listen file is built from server.baseUrl(), so the check holds whichever
        // port the server uses.
        sdk.findSongById(301, results::put);
        Results.Delivery<OnlineSong> song = results.take();
        assertEquals(0, song.code);
        assertEquals("Neon Rain", song.value.getSongName());
        assertEquals(server.baseUrl() + "/audio/301.wav", song.value.getListenFile());
    }

    /**
     * These helpers reduce result lists to ids in their given order, so the assertions check order
     * as well as membership.
     */
    private static List<Long> songIds(List<OnlineSong> songs) {
        return songs.stream().map(OnlineSong::getSongId).collect(Collectors.toList());
    }

    private static List<Long> albumIds(List<OnlineAlbum> albums) {
        return albums.stream().map(OnlineAlbum::getAlbumId).collect(Collectors.toList());
    }

    private static List<Long> artistIds(List<OnlineArtist> artists) {
        return artists.stream().map(OnlineArtist::getId).collect(Collectors.toList());
    }

    @Test
    public void findSongByNameTakesTheNameAndAlbumTitle() throws Exception {
        // The name matches regardless of case, so "neon rain" finds "Neon Rain". The second
        // argument is "Lumen Drive", the artist_name served for id 101, while the album that comes
        // back is Night Circuit.
        sdk.findSongByName("neon rain", "Lumen Drive", results::put);
        Results.Delivery<OnlineSong> song = results.take();
        assertEquals(0, song.code);
        assertEquals(301, song.value.getSongId());
        assertEquals("Neon Rain", song.value.getSongName());
        assertEquals("Night Circuit", song.value.getAlbumName());
    }

    @Test
    public void findSongByNameLeavesABlankNameOut() throws Exception {
        // An empty name is left out, so the second argument alone picks the song.
        sdk.findSongByName("", "青木谣", results::put);
        Results.Delivery<OnlineSong> song = results.take();
        assertEquals(0, song.code);
        assertEquals("山间信", song.value.getSongName());
    }

    @Test
    public void weekHotAlbums() throws Exception {
        // The expected order, 203 before 201, is not id order, so the list keeps the order the
        // server sends.
        sdk.getWeekHotAlbums(10, 1, results::put);
        Results.Delivery<List<OnlineAlbum>> albums = results.take();
        assertEquals(Arrays.asList(203L, 201L), albumIds(albums.value));
        assertEquals("山间信", albums.value.get(0).getAlbumName());
    }

    @Test
    public void albumDetailListsItsSongs() throws Exception {
        sdk.getAlbumsDetail(201, results::put);
        Results.Delivery<List<OnlineSong>> songs = results.take();
        assertEquals(Arrays.asList(301L, 302L), songIds(songs.value));
    }

    @Test
    public void recommendedSongsAreFetchedInFull() throws Exception {
        // There are no paging arguments; all three recommended songs arrive in one delivery.
        sdk.getRecommendSongs(results::put);
        Results.Delivery<List<OnlineSong>> songs = results.take();
        assertEquals(0, songs.code);
        assertEquals(Arrays.asList(301L, 303L, 304L), songIds(songs.value));
        assertEquals("Bloom", songs.value.get(1).getSongName());
    }

    @Test
    public void lyricsBySongIdBySongAndByName() throws Exception {
        // Lyrics by id come back as text that opens with a time tag.
        sdk.getLrcBySongId(301, results::put);
        Results.Delivery<String> byId = results.take();
        assertEquals(0, byId.code);
        assertTrue(byId.value.startsWith("[00:00.00]Neon Rain"));

        // getLrc takes a whole OnlineSong, so the song is fetched and its delivery taken first.
        sdk.findSongById(302, results::put);
        OnlineSong song = results.<OnlineSong>take().value;
        sdk.getLrc(song, results::put);
        assertTrue(results.<String>take().value.contains("beating in code"));

        // The second argument is the name artistDetail shows for artist 102.
        sdk.getLrcByName("山间信", "青木谣", results::put);
        Results.Delivery<String> byName = results.take();
        assertEquals(0, byName.code);
        assertTrue(byName.value.contains("风把信带到山间"));
    }

    @Test
    public void aSongWithoutLyricsAndANameWithNoMatchGetNone() throws Exception {
        // Song 303 has no lyrics. By id this is still code 0 with a null value, while getLrc on
        // the song, and a name with no match, both report code 1.
        sdk.getLrcBySongId(303, results::put);
        Results.Delivery<String> byId = results.take();
        assertEquals(0, byId.code);
        assertNull(byId.value);

        sdk.findSongById(303, results::put);
        sdk.getLrc(results.<OnlineSong>take().value, results::put);
        Results.Delivery<String> bySong = results.take();
        assertEquals(1, bySong.code);
        assertNull(bySong.value);

        // A null second name is accepted.
        sdk.getLrcByName("No Such Song", null, results::put);
        Results.Delivery<String> byName = results.take();
        assertEquals(1, byName.code);
        assertNull(byName.value);
    }

    @Test
    public void recommendedCollects() throws Exception {
        // Only one collect comes back although the page holds 10. Its list id is 401, not the 402
        // that searchCollects finds.
        sdk.getCollectsRecommend(10, 1, results::put);
        Results.Delivery<List<OnlineCollect>> collects = results.take();
        assertEquals(1, collects.value.size());
        assertEquals("Rainy Day Mix", collects.value.get(0).getCollectName());
        assertEquals(401, collects.value.get(0).getListId());
    }

    @Test
    public void collectDetailListsItsSongs() throws Exception {
        sdk.getCollectDetail(402, results::put);
        assertEquals(Arrays.asList(302L, 304L), songIds(results.<List<OnlineSong>>take().value));
    }

    @Test
    public void searchesByKeywordWithPages() throws Exception {
        // Keyword search ignores case, so RAIN and rain find the same songs. With page size 10 on
        // page 1, both 301 and 305 come back. With page size 1 on page 2, only the second, 305,
        // does, which shows the arguments are page size then page number.
        sdk.searchSong("RAIN", 10, 1, results::put);
        assertEquals(Arrays.asList(301L, 305L), songIds(results.<List<OnlineSong>>take().value));
        sdk.searchSong("rain", 1, 2, results::put);
        assertEquals(Arrays.asList(305L), songIds(results.<List<OnlineSong>>take().value));
        sdk.searchArtists("lumen", 10, 1, results::put);
        assertEquals(Arrays.asList(101L), artistIds(results.<List<OnlineArtist>>take().value));
        sdk.searchAlbums("bloom", 10, 1, results::put);
        assertEquals(Arrays.asList(202L), albumIds(results.<List<OnlineAlbum>>take().value));
        // A non-ASCII keyword works the same way; only the first hit's list id is checked.
        sdk.searchCollects("深夜", 10, 1, results::put);
        assertEquals(402, results.<List<OnlineCollect>>take().value.get(0).getListId());
    }

    @Test
    public void hotSearchWords() throws Exception {
        sdk.searchHotWords(results::put);
        List<HotWord> words = results.<List<HotWord>>take().value;
        // Hot words come in the server's order, mixing ASCII and non-ASCII text.
        assertEquals(Arrays.asList("Neon Rain", "青木谣", "Bloom"),
                words.stream().map(HotWord::getWord).collect(Collectors.toList()));
    }

    @Test
    public void hotArtists() throws Exception {
        sdk.getHotArtists(10, 1, results::put);
        Results.Delivery<List<OnlineArtist>> artists = results.take();
        assertEquals(0, artists.code);
        assertEquals(Arrays.asList(102L, 101L), artistIds(artists.value));
    }

    @Test
    public void artistsByRegionAreStreamed() throws Exception {
        // Region WESTERN yields artists 101 and 103, each with its album count filled in.
        sdk.getArtists(ArtistRegion.WESTERN, results::put);
        Results.Delivery<List<OnlineArtist>> artists = results.take();
        assertEquals(0, artists.code);
        assertEquals(Arrays.asList(101L, 103L), artistIds(artists.value));
        assertEquals("Harbor Lights", artists.value.get(1).getName());
        // Artist 101 has two albums, matching the 201 and 202 that albumsOfAnArtist lists.
        assertEquals(2, artists.value.get(0).getAlbumsCount());
    }

    @Test
    public void albumsOfAnArtist() throws Exception {
        sdk.fetchAlbumsByArtistId(101, 10, 1, results::put);
        assertEquals(Arrays.asList(201L, 202L), albumIds(results.<List<OnlineAlbum>>take().value));
    }

    @Test
    public void hotSongsOfAnArtist() throws Exception {
        sdk.fetchSongsByArtistId(102, results::put);
        assertEquals(Arrays.asList(304L, 305L), songIds(results.<List<OnlineSong>>take().value));
    }

    @Test
    public void artistDetail() throws Exception {
        sdk.fetchArtistDetail(102, results::put);
        OnlineArtist artist = results.<OnlineArtist>take().value;
        assertEquals("青木谣", artist.getName());
        assertEquals(1, artist.getAlbumsCount());
        // The 8800 comes from the detail record, while fetchSongsByArtistId gives only two songs
        // for this same artist.
        assertEquals(8800, artist.getSongCount());
    }

    @Test
    public void rankSongs() throws Exception {
        sdk.getRankSongs(RankType.MUSIC_ORIGINAL, results::put);
        assertEquals(Arrays.asList(304L, 305L), songIds(results.<List<OnlineSong>>take().value));
    }

    @Test
    public void radioCategoriesAndTheirSongs() throws Exception {
        sdk.fetchRadioLists(results::put);
        List<RadioCategory> radios = results.<List<RadioCategory>>take().value;
        assertEquals("民谣", radios.get(1).getRadioName());
        // A radio is fetched by both its type and its id, taken from the category list; index 1 is
        // the second category.
        sdk.fetchRadioDetail(radios.get(1).getRadioType(), radios.get(1).getRadioId(), results::put);
        assertEquals(Arrays.asList(304L, 305L), songIds(results.<List<OnlineSong>>take().value));
    }

    @Test
    public void aWrongSecretFails() throws Exception {
        // With a wrong secret the signature no longer matches. Both calls below report a nonzero
        // code and a null value.
        sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "wrong-secret");
        sdk.searchSong("rain", 10, 1, results::put);
        Results.Delivery<List<OnlineSong>> songs = results.take();
        assertNotEquals(0, songs.code);
        assertNull(songs.value);
        sdk.getWeekHotAlbums(10, 1, results::put);
        Results.Delivery<List<OnlineAlbum>> albums = results.take();
        assertNotEquals(0, albums.code);
        assertNull(albums.value);
    }

    @Test
    public void anUnknownIdGivesAnEmptySong() throws Exception {
        // An unknown id gives code 1 but still a song object, with its fields unset. The code, not
        // a null value, tells that nothing was found.
        sdk.findSongById(999, results::put);
        Results.Delivery<OnlineSong> song = results.take();
        assertEquals(1, song.code);
        assertNull(song.value.getSongName());
    }
}
