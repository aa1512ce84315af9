/*
 * Checks pure helpers: UrlUtils share links and query strings, TimeUtils formatting and date
 * arithmetic, and the sized image URLs of parsed catalogue models. Each link builder is paired
 * with its matching test* parser, which returns the id or -1 for a link of another kind.
 */
package com.selvanix.sdk;

import com.google.gson.JsonParser;
import com.selvanix.core.util.TimeUtils;
import com.selvanix.core.util.UrlUtils;
import com.selvanix.music.api.parser.GsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void shareLinksAndTheirIds() {
        assertEquals(42, UrlUtils.testSong(UrlUtils.song(42)));
        assertEquals(7, UrlUtils.testAlbum(UrlUtils.album(7)));
        assertEquals(9, UrlUtils.testArtist(UrlUtils.artist(9)));
        assertEquals(11, UrlUtils.testCollect(UrlUtils.collect(11)));
        // a collect's link is no song's link, nor an album's a song's
        assertEquals(-1, UrlUtils.testSong(UrlUtils.collect(11)));
        assertEquals(-1, UrlUtils.testSong(UrlUtils.album(7)));

        // The LinkedHashMap keeps the query in insertion order. Spaces become %20 and & becomes
        // %26, a list repeats its key for each element, a null value is dropped and an empty value
        // leaves the bare key.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("key", "a b&c");
        params.put("ids", Arrays.asList(1, 2));
        params.put("none", null);
        params.put("empty", "");
        StringBuilder query = new StringBuilder();
        UrlUtils.addQueryParams(params.entrySet(), query);
        assertEquals("?key=a%20b%26c&ids=1&ids=2&empty", query.toString());
    }

    @Test
    public void timeFormatting() {
        // Milliseconds are cut to whole seconds, so 125999 ms is 125 s, which is 02:05. Minutes do
        // not roll over into hours, so 3660000 ms is 61:00.
        assertEquals("02:05", TimeUtils.formatToPlayTime(125_999));
        assertEquals("61:00", TimeUtils.formatToPlayTime(3_660_000));
        // formatToMMSS takes seconds and fills the pattern with zero-padded minutes and seconds.
        assertEquals("01分05秒", TimeUtils.formatToMMSS(65, "%s分%s秒"));
        long day = new GregorianCalendar(2026, 0, 5).getTimeInMillis();
        assertEquals("2026年01月05日", TimeUtils.formatDate(day));
        assertEquals("2026/01/05", TimeUtils.formatDateWithSep(day, "/"));
        assertEquals(2026, TimeUtils.getYear(day));
        // Months are zero-based, as in Calendar.
        assertEquals(0, TimeUtils.getMonth(day));
        long june = new GregorianCalendar(2026, 5, 10).getTimeInMillis();
        // Fourteen days later is two weeks later in the week count.
        assertEquals(2, TimeUtils.weekInYear(june + 14 * 86_400_000L) - TimeUtils.weekInYear(june));
        // Days are counted whole, so three days and one second ago gives 3.
        assertEquals(3, TimeUtils.daysToNow(System.currentTimeMillis() - 3 * 86_400_000L - 1000));
        // NowToDays turns a millisecond span into days and drops the remainder.
        assertEquals(5, TimeUtils.NowToDays(5 * 86_400_000L + 1));
    }

    @Test
    public void sizedImageUrls() {
        String logo = "{\"logo\":\"http://img.musicservice.example/cover_2.jpg\"}";
        // getImageUrl drops the _2 suffix from the parsed logo. For 200 it appends a 220 crop and
        // for 80 an 80 crop, while -1 and 721 give the plain URL.
        OnlineSong song = new GsonParser<>(OnlineSong.class).parse(JsonParser.parseString(logo));
        assertEquals("http://img.musicservice.example/cover.jpg@!c-220-220", song.getImageUrl(200));
        assertEquals("http://img.musicservice.example/cover.jpg@!c-80-80",
                new GsonParser<>(OnlineAlbum.class).parse(JsonParser.parseString(logo)).getImageUrl(80));
        assertEquals("http://img.musicservice.example/cover.jpg",
                new GsonParser<>(OnlineArtist.class).parse(JsonParser.parseString(logo)).getImageUrl(-1));
        assertEquals("http://img.musicservice.example/cover.jpg",
                new GsonParser<>(OnlineCollect.class).parse(JsonParser.parseString(logo)).getImageUrl(721));
        // A model with no logo gives null.
        assertNull(new OnlineSong().getImageUrl(200));
    }
}
