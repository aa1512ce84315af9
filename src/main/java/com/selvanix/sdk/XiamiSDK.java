/*
 * Wraps one shared MusicManager in a set of asynchronous music queries, lyric downloads and
 * synchronous local tag reads. The constructor configures the manager with a device ID and this
 * class's version constants. Each query method builds a parameter map on a new background Thread
 * and hands a remote method name plus that map to queryMusic. The ResponseListener it passes in
 * turns the ApiResponse's JSON data into model objects with GsonParser and GsonFactory.parseList,
 * then calls the caller's typed callback. Some methods chain queries: recommendations feed a batch
 * lookup by ids, and lyric lookups first resolve a song and then download its lyric file with
 * HttpUtils. Most listeners report null when the code is not 0.
 */
package com.selvanix.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.audio.AudioTagReader;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.util.DeviceUtils;
import com.selvanix.core.util.GsonFactory;
import com.selvanix.core.util.HttpUtils;
import com.selvanix.music.api.listener.ResponseListener;
import com.selvanix.music.api.parser.GsonParser;
import com.selvanix.music.model.RadioCategory;
import com.selvanix.sdk.callback.OnlineAlbumsCallback;
import com.selvanix.sdk.callback.OnlineArtistCallback;
import com.selvanix.sdk.callback.OnlineArtistsCallback;
import com.selvanix.sdk.callback.OnlineCollectsCallback;
import com.selvanix.sdk.callback.OnlineHotWordsCallback;
import com.selvanix.sdk.callback.OnlineSongCallback;
import com.selvanix.sdk.callback.OnlineSongsCallback;
import com.selvanix.sdk.callback.RadioCategoriesCallback;
import com.selvanix.sdk.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 虾米音乐SDK，把提供的所有音乐相关接口类型通过此类暴露，也请提供所需参数。
 * 注意：<br/>
 * 1.参数异常不做判空，抛出异常中断执行。<br/>
 * </p>
 */
public class XiamiSDK {

    /**
     * Log tag for the Log.e calls in getLrc, readFileTags and readAPIC.
     */
    private static final String TAG = "XiamiSDK";
    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "v0.0.4";
    /**
     * 版本号
     */
    public static final int VERSION_CODE = 4;

    /**
     * The manager that every query goes through. It is assigned only in the constructor and is
     * then read from the background threads that the query methods start.
     */
    private MusicManager musicManager;

    /**
     * 创建SDK调用接口类。
     *
     * @param context   上下文
     * @param appKey    应用的key
     * @param appSecret 应用的密码
     */
    public XiamiSDK(Context context, String appKey, String appSecret) {
        // The device ID and both version constants are set before the constructor returns, so any
        // query method called on this object afterwards uses a manager that already carries them.
        musicManager = new MusicManager(context, appKey, appSecret);
        musicManager.setDeviceId(DeviceUtils.getDeviceID(context));
        musicManager.setAppVersionName(VERSION_NAME);
        musicManager.setAppVersion(VERSION_CODE);
    }

    /**
     * 创建音乐播放器。
     *
     * @return 音乐播放器实例{@link MusicPlayer}。
     */
    public MusicPlayer createMusicPlayer() {
        // Each call builds a separate player. Neither the manager nor the credentials given to the
        // constructor are passed to it.
        return new MusicPlayer();
    }

    /**
     * 根据歌曲ID获取歌曲详情。
     *
     * @param songId   歌曲在虾米的ID，长整型
     * @param callback 获取异步数据执行体，操作UI界面请注意UI线程使用。
     */
    public void findSongById(final long songId, final OnlineSongCallback callback) {
        // The code is not checked here. A response with data is parsed even when the code is
        // non-zero. A missing response or missing data yields a freshly constructed OnlineSong
        // rather than null, unlike findSongByName.
        final ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(final int code, final ApiResponse response) {
                if (response != null && response.getData() != null) {
                    // Gson's getAsJsonObject throws IllegalStateException if the data is not a
                    // JSON object, and nothing in this listener catches it.
                    JsonObject data = response.getData().getAsJsonObject();
                    GsonParser<OnlineSong> parser = new GsonParser<>(
                            OnlineSong.class);
                    // The song is read from the "song" field of the data object.
                    OnlineSong song = parser.parse(data.get("song"));
                    callback.onResponse(code, song);
                } else {
                    callback.onResponse(code, new OnlineSong());
                }
            }
        };
        // queryMusic runs on this new thread, so a caller on the UI thread is not blocked while
        // the request is made. The listener built above is the only route by which the result
        // comes back.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The long id is autoboxed to a Long when stored in the Object-valued map.
                params.put("id", songId);
                musicManager.queryMusic("Songs.detailWithEncrypt", params, listener);
            }
        }.start();
    }

    /**
     * findSongById(long, OnlineSongCallback)的拓展。
     *
     * @param songName   歌曲名
     * @param artistName 歌手名
     * @param callback   OnlineSongCallback 获取异步数据处理，操作UI界面请注意UI线程使用。
     */
    public void findSongByName(final String songName, final String artistName, final OnlineSongCallback callback) {
        final ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(final int code, final ApiResponse response) {
                // The song stays null when the response or its data is missing or JSON null.
                if (response != null) {
                    OnlineSong song = null;
                    JsonElement data = response.getData();
                    if (data != null && !data.isJsonNull()) {
                        // Unlike findSongById, the whole data object is parsed as the song, not a
                        // nested field. Its "name" and "title" values then overwrite the parsed
                        // song name and album name when present. For example, data
                        // {"name":"A","title":"B"} gives songName "A" and albumName "B".
                        JsonObject jo = data.getAsJsonObject();
                        if (jo != null) {
                            GsonParser<OnlineSong> parser = new GsonParser<>(
                                    OnlineSong.class);
                            song = parser.parse(data);
                            JsonElement item = jo.get("name");
                            if (item != null) {
                                song.setSongName(item.getAsString());
                            }
                            item = jo.get("title");
                            if (item != null) {
                                song.setAlbumName(item.getAsString());
                            }
                        }
                    }
                    callback.onResponse(code, song);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Null or empty names are left out of the map entirely rather than sent blank. If
                // both are empty, only "type" is sent.
                if (!TextUtils.isEmpty(songName)) {
                    params.put("s", songName);
                }
                if (!TextUtils.isEmpty(artistName)) {
                    params.put("ar", artistName);
                }
                // This remote method also serves getLrcByName, which sends type 2 and list-valued
                // names instead of plain strings.
                params.put("type", 0);
                musicManager.queryMusic("Songs.matchSong", params, listener);
            }
        }.start();
    }

    /**
     * 获取虾米最热专辑接口。
     *
     * @param pageIndex 获取页面序号
     * @param pageSize  一页包含多少个结果
     * @param callback  获取异步数据执行体
     * @see #getAlbumsDetail(long, OnlineSongsCallback)
     */
    public void getWeekHotAlbums(int pageSize, int pageIndex,
                                 final OnlineAlbumsCallback callback) {
        final ResponseListener weekHotAlbumsListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                // A non-zero code reports null. The request takes pageSize first, then pageIndex.
                if (code == 0) {
                    if (response != null) {
                        // A non-null response is assumed to carry object data here. The albums are
                        // read from its "albums" field and handed over with the code, which is 0
                        // on this branch.
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineAlbum> parser = new GsonParser<>(
                                OnlineAlbum.class);
                        List<OnlineAlbum> albums = GsonFactory.parseList(
                                data.get("albums"), parser);
                        callback.onResponse(code, albums);
                    } else {
                        callback.onResponse(code, null);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // For example, getWeekHotAlbums(20, 1, cb) sends limit 20, page 1 and type "all".
                params.put("limit", pageSize);
                params.put("page", pageIndex);
                params.put("type", "all");
                musicManager.queryMusic("Rank.getWeekHotAlbums", params,
                        weekHotAlbumsListener);
            }
        }.start();
    }

    /**
     * 获取专辑详情，包括专辑下的所有歌曲。
     *
     * @param albumId  album id
     * @param callback data callback
     */
    public void getAlbumsDetail(final long albumId, final OnlineSongsCallback callback) {
        // With code 0 and a response present, the song list is read from the data's "songs" field.
        // Any other code reports null.
        final ResponseListener albumDetailListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                        List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                        callback.onResponse(code, songs);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", albumId);
                musicManager.queryMusic("Albums.detail", params, albumDetailListener);
            }
        }.start();
    }

    /**
     * 推荐接口。
     *
     * @param callback 推荐数据的回调。数据可能为空，使用前请做判空处理。
     */
    public void getRecommendSongs(final OnlineSongsCallback callback) {
        // Two-step flow. The recommended list from the first query is passed to getSongDetail,
        // which makes a second query by those songs' ids. The callback therefore receives the
        // detail list from the second query, not the first list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This query sends null instead of a parameter map. The received code is not
                // checked; only the shape of the data decides the path.
                musicManager.queryMusic("Recommend.getBackSongs", null, new ResponseListener() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (response != null) {
                            JsonObject data = response.getData().getAsJsonObject();
                            JsonElement songs = data.get("songs");
                            if (songs != null) {
                                GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                                List<OnlineSong> result = GsonFactory.parseList(songs, parser);
                                if (result != null && result.size() > 0) {
                                    // getSongDetail is only reached with a non-empty list, which
                                    // it requires. The return keeps the null report below from
                                    // also firing, so the callback is called once on this path.
                                    XiamiSDK.this.getSongDetail(result, callback);
                                    return;
                                }
                            }
                        }
                        // Reached when the response, its "songs" field or the parsed list is
                        // missing or empty. The received code is passed through unchanged.
                        callback.onResponse(code, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 根据歌曲ID获取其歌词。
     *
     * @param songId   歌曲ID
     * @param callback 获取LRC歌词回调
     */
    public void getLrcBySongId(final long songId, final StringCallback callback) {
        // This outer thread only calls findSongById, which starts its own thread for the query.
        // The lyric download then runs inside findSongById's callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XiamiSDK.this.findSongById(songId, new OnlineSongCallback() {
                    @Override
                    public void onResponse(int code, OnlineSong song) {
                        String lfile;
                        // The song != null test covers a parser that returns null. findSongById
                        // itself substitutes an empty OnlineSong when the data is missing.
                        if (code == 0 && song != null && song.getLyricFile() != null) {
                            // A missing or blank lyric path skips the download and reports null.
                            lfile = song.getLyricFile().trim();
                            if (!TextUtils.isEmpty(lfile)) {
                                try {
                                    // A malformed lyric path makes the URL constructor throw
                                    // MalformedURLException, which is an IOException. It is
                                    // therefore caught below like a failed download.
                                    String lrc = HttpUtils.doGet(new URL(lfile));
                                    callback.onResponse(code, lrc);
                                    return;
                                } catch (IOException e) {
                                    // After a failed download, control falls through and the
                                    // callback gets code 0, which was checked above, with null
                                    // lyrics.
                                    e.printStackTrace();
                                }
                            }
                        }
                        callback.onResponse(code, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 根据获取的歌曲实体中获取歌词。
     *
     * @param callback 回调处理。歌词可能为空，做判空处理。
     * @param song     需要获取歌词的歌曲
     */
    public void getLrc(final OnlineSong song, final StringCallback callback) {
        // If the song is null or its lyric path is missing or blank, an error is logged and code 1
        // is reported at once.
        if (song != null && song.getLyricFile() != null
                && !TextUtils.isEmpty(song.getLyricFile().trim())) {
            // The song and its path are validated on the caller's thread. Only the download runs
            // on the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lfile = song.getLyricFile().trim();
                    if (!TextUtils.isEmpty(lfile)) {
                        try {
                            String lrc = HttpUtils.doGet(new URL(lfile));
                            // getLrc reports fixed codes: 0 with the lyric text on success and 1
                            // on failure. getLrcBySongId instead passes on the code it received
                            // from the remote lookup.
                            callback.onResponse(0, lrc);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResponse(1, null);
                }
            }).start();
        } else {
            Log.e(TAG, "getLrc: empty song or empty lyric file path.");
            // In this branch the callback runs synchronously on the caller's thread, before getLrc
            // returns.
            callback.onResponse(1, null);
        }
    }

    /**
     * 根据歌名和歌手获取歌词数据。
     *
     * @param songName   歌曲名
     * @param artistName 歌手名
     * @param callback 获取数据，回调。
     * @see #getLrc(OnlineSong, StringCallback)
     * @see #getLrcBySongId(long, StringCallback)
     */
    public void getLrcByName(final String songName, final String artistName, final StringCallback callback) {
        // Chained flow. The match query picks a song, then getLrc starts another thread to
        // download that song's lyric file. The caller's callback receives getLrc's codes.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null && response.getData() != null) {
                    JsonElement result = response.getData();
                    GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                    // Only the first match is used; no match reports code 1. The data must be a
                    // JSON array, or getAsJsonArray throws on the callback thread.
                    JsonArray matches = result.getAsJsonArray();
                    // The first element of the array is parsed as the song. Other matches are
                    // ignored.
                    OnlineSong song = matches.size() == 0 ? null : parser.parse(matches.get(0));
                    if (song == null || song.getLyricFile() == null) {
                        callback.onResponse(1, null);
                        return;
                    }
                    // getLrc reports code 1 for a blank lyric path.
                    getLrc(song, callback);
                } else {
                    callback.onResponse(1, null);
                }
            }
        };
        new Thread() {
            @TargetApi(5)
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Names are sent as lists of Pair entries keyed "0". The song name is always
                // added, even when empty, while the artist is added only when non-empty. For
                // example, ("X", "") sends s=[("0","X")] and type 2, with no "ar" key.
                List<Pair<String, String>> names = new ArrayList<>();
                names.add(new Pair<>("0", songName));
                params.put("s", names);
                if (!TextUtils.isEmpty(artistName)) {
                    names = new ArrayList<>();
                    names.add(new Pair<>("0", artistName));
                    params.put("ar", names);
                }
                params.put("type", 2);
                musicManager.queryMusic("Songs.matchSong", params, listener);
            }
        }.start();
    }

    /**
     * The list must be non-empty. With an empty list, the StringBuilder is empty and
     * deleteCharAt(-1) throws StringIndexOutOfBoundsException. Its only caller, getRecommendSongs,
     * checks for at least one song first.
     */
    private void getSongDetail(final List<OnlineSong> simpleSongs,
                               final OnlineSongsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ids are joined with commas. Songs 12 and 34 give "12,34," and the trailing comma
                // is then removed, leaving "12,34".
                StringBuilder ids = new StringBuilder();
                for (OnlineSong song : simpleSongs) {
                    ids.append(song.getSongId()).append(",");
                }
                ids.deleteCharAt(ids.length() - 1);//去逗号

                Map<String, Object> params = new HashMap<>();
                params.put("ids", ids.toString());
                musicManager.queryMusic("Songs.getByIds", params, new ResponseListener() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        // The code is not checked. A response whose data has a "songs" field is
                        // parsed and delivered with the received code; otherwise null is
                        // delivered.
                        if (response != null) {
                            JsonObject data = response.getData().getAsJsonObject();
                            JsonElement songs = data.get("songs");
                            if (songs != null) {
                                GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                                List<OnlineSong> result = GsonFactory.parseList(songs, parser);
                                callback.onResponse(code, result);
                                return;
                            }
                        }
                        callback.onResponse(code, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 获取推荐精选集返回值callback。
     *
     * @param pageIndex page index
     * @param pageSize  one page
     * @param callback  data callback
     */
    public void getCollectsRecommend(final int pageSize, final int pageIndex,
                                            final OnlineCollectsCallback callback) {
        // With code 0 and a response present, the collect list comes from the data's "collects"
        // field. Any other code reports null.
        final ResponseListener collectRecommendListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineCollect> parser = new GsonParser<>(OnlineCollect.class);
                        List<OnlineCollect> collects = GsonFactory.parseList(data.get("collects"), parser);
                        callback.onResponse(code, collects);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // pageSize is sent as "limit" and pageIndex as "page", matching the other paged
                // queries.
                params.put("limit", pageSize);
                params.put("page", pageIndex);
                musicManager.queryMusic("Collects.recommend",
                        params, collectRecommendListener);
            }
        }.start();
    }

    /**
     * 获取精选集详情，包括精选集下的所有歌曲。
     *
     * @param collectId collect id
     * @param callback  data callback
     */
    public void getCollectDetail(long collectId, final OnlineSongsCallback callback) {
        // collectId is not declared final but is captured by the anonymous Thread, so it must stay
        // effectively final.
        final ResponseListener collectDetailListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                        List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                        callback.onResponse(code, songs);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", collectId);
                musicManager.queryMusic("Collects.detail", params, collectDetailListener);
            }
        }.start();
    }

    /**
     * 搜索歌曲接口
     *
     * @param keywords 关键词
     * @param pageSize page size
     * @param pageIndex page index
     * @param callback data callback
     */
    public void searchSong(final String keywords, final int pageSize,
                           final int pageIndex, final OnlineSongsCallback callback) {
        // On success the callback gets a literal 0 rather than the received code. The songs come
        // from the data's "songs" field.
        final ResponseListener searchSongListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                        List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                        callback.onResponse(0, songs);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The keywords go in unchanged. A null value is allowed, since HashMap accepts
                // null values.
                params.put("key", keywords);
                params.put("limit", pageSize);
                params.put("page", pageIndex);
                musicManager.queryMusic("Search.songs", params, searchSongListener);
            }
        }.start();
    }

    /**
     * 搜索歌手接口。
     *
     * @param keywords 关键词
     * @param pageSize page size
     * @param pageIndex page index
     * @param callback data callback
     */
    public void searchArtists(final String keywords, final int pageSize,
                           final int pageIndex, final OnlineArtistsCallback callback) {
        // Same shape as searchSong, but reading the data's "artists" field into OnlineArtist
        // objects.
        final ResponseListener searchArtistListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineArtist> parser = new GsonParser<>(OnlineArtist.class);
                        List<OnlineArtist> artists = GsonFactory.parseList(data.get("artists"), parser);
                        callback.onResponse(0, artists);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", keywords);
                params.put("page", pageIndex);
                params.put("limit", pageSize);
                musicManager.queryMusic("Search.artists", params, searchArtistListener);
            }
        }.start();
    }

    /**
     * 搜索专辑接口。
     *
     * @param keywords 关键词
     * @param pageSize page size
     * @param pageIndex page index
     * @param callback data callback
     */
    public void searchAlbums(final String keywords, final int pageSize,
                              final int pageIndex, final OnlineAlbumsCallback callback) {
        // Same shape as searchSong, but reading the data's "albums" field into OnlineAlbum
        // objects.
        final ResponseListener searchAlbumListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineAlbum> parser = new GsonParser<>(OnlineAlbum.class);
                        List<OnlineAlbum> albums = GsonFactory.parseList(data.get("albums"), parser);
                        callback.onResponse(0, albums);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", keywords);
                params.put("page", pageIndex);
                params.put("limit", pageSize);
                musicManager.queryMusic("Search.albums", params, searchAlbumListener);
            }
        }.start();
    }

    /**
     * 搜索精选集接口。
     *
     * @param keywords 关键词
     * @param pageSize page size
     * @param pageIndex page index
     * @param callback data callback
     */
    public void searchCollects(final String keywords, final int pageSize,
                                    final int pageIndex, final OnlineCollectsCallback callback) {
        // Same shape as searchSong, but reading the data's "collects" field into OnlineCollect
        // objects.
        final ResponseListener searchCollectListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<OnlineCollect> parser = new GsonParser<>(OnlineCollect.class);
                        List<OnlineCollect> collects = GsonFactory.parseList(data.get("collects"), parser);
                        callback.onResponse(0, collects);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", keywords);
                params.put("page", pageIndex);
                params.put("limit", pageSize);
                musicManager.queryMusic("Search.collects", params, searchCollectListener);
            }
        }.start();
    }

    /**
     * 获取热门搜索关键词接口。
     *
     * @param callback 结果回调。
     */
    public void searchHotWords(final OnlineHotWordsCallback callback) {
        // The hot words are read from the data's "result" field rather than a field named after
        // the type.
        final ResponseListener searchHotWordListener =
                new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        JsonObject data = response.getData().getAsJsonObject();
                        GsonParser<HotWord> parser = new GsonParser<>(HotWord.class);
                        List<HotWord> hotWords = GsonFactory.parseList(data.get("result"), parser);
                        callback.onResponse(0, hotWords);
                    }
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Paging is fixed at page 1 with a limit of 50 and type "rank". The caller cannot
                // choose these values.
                params.put("page", 1);
                params.put("limit", 50);
                params.put("type", "rank");
                musicManager.queryMusic("Search.getMobileHotWords", params, searchHotWordListener);
            }
        }.start();
    }

    /**
     * 读取音频文件的标签。
     *
     * @param fileName file path
     */
    public Map<String, String> readFileTags(String fileName) {
        // Runs synchronously on the caller's thread, unlike the query methods. A missing file is
        // logged and returns null before AudioTagReader is called.
        File file = new File(fileName);
        if (!file.exists()) {
            Log.e(TAG, "readFileTags, file not exists");
            return null;
        }
        return AudioTagReader.readFileTags(fileName);
    }

    /**
     * Same existence check as readFileTags. The decode options are passed on to
     * AudioTagReader.readAPIC unchanged.
     */
    public Bitmap readAPIC(String fileName, BitmapFactory.Options options) {
        File file = new File(fileName);
        if (!file.exists()) {
            Log.e(TAG, "readAPIC, file not exists");
            return null;
        }
        return AudioTagReader.readAPIC(fileName, options);
    }

    /**
     * 获取热门歌手。
     *
     * @see com.selvanix.sdk.XiamiSDK#searchAlbums(String, int, int, com.selvanix.sdk.callback.OnlineAlbumsCallback)
     */
    public void getHotArtists(final int pageSize, final int pageIndex,
                              final OnlineArtistsCallback callback) {
        // Unlike most queries, this expects the data itself to be a JSON array, not an object
        // holding a named list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("limit", pageSize);
                params.put("page", pageIndex);
                musicManager.queryMusic("Musician.getHotArtists", params, new ResponseListener() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (response != null) {
                            // getAsJsonArray throws IllegalStateException if the data is not an
                            // array, so the null test only guards the value it returns.
                            JsonArray data = response.getData().getAsJsonArray();
                            if (data != null) {
                                GsonParser<OnlineArtist> parser = new GsonParser<>(OnlineArtist.class);
                                List<OnlineArtist> artists = GsonFactory.parseList(data, parser);
                                // An empty parsed list is reported as null, with the received
                                // code, by the fallthrough below.
                                if (artists != null && artists.size() > 0) {
                                    callback.onResponse(code, artists);
                                    return;
                                }
                            }
                        }
                        callback.onResponse(code, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 该签名无分页
     */
    public void getArtists(final ArtistRegion region, final OnlineArtistsCallback callback) {
        // Uses getResponseStream and fastjson's streaming JSONReader instead of queryMusic and
        // Gson, reading the raw response stream directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The enum constant's declared name is sent as the "type" value.
                params.put("type", region.name());
                InputStream stream = musicManager.getResponseStream("Artists.wordbook", params);
                if (stream != null) {
                    List<OnlineArtist> list = new ArrayList<>();
                    try {
                        JSONReader reader = new JSONReader(new InputStreamReader(stream));
                        // This reads the response as a stream, one key per loop pass, so the keys
                        // status, data and err may come in any order.
                        reader.startObject();
                        while (reader.hasNext()) {
                            String key = reader.readString();
                            if ("status".equals(key)) {
                                // When status is anything but "ok", the method closes the reader
                                // and the stream, reports code 1 with a null list and returns.
                                if (!"ok".equals(reader.readString())) {
                                    reader.close();
                                    stream.close();
                                    callback.onResponse(1, null);
                                    return;
                                }
                            } else if ("data".equals(key)) {
                                reader.startArray();
                                while (reader.hasNext()) {
                                    // fastjson maps each element of the "data" array straight to
                                    // an OnlineArtist as it is read.
                                    list.add(reader.readObject(OnlineArtist.class));
                                }
                                reader.endArray();
                            } else if ("err".equals(key)) {
                                // The "err" value is read and discarded only to move the reader
                                // past it.
                                reader.readString();
                            }
                        }
                        reader.endObject();
                        reader.close();
                        stream.close();
                    } catch (IOException | JSONException e) {
                        // A stream that fails or breaks off reports code 1 with a null list.
                        e.printStackTrace();
                        callback.onResponse(1, null);
                        return;
                    }
                    // Code 0 is reported after the whole object has been read. An empty "data"
                    // array, or no "data" key at all, gives an empty list rather than null.
                    callback.onResponse(0, list);
                } else {
                    // getResponseStream returned null, so nothing was read and code 1 is reported.
                    callback.onResponse(1, null);
                }
            }
        }).start();
    }

    /**
     * 根据歌手ID获取专辑列表。
     *
     * @param artistsId artists id
     * @param pageIndex page index
     * @param pageSize page size
     * @param callback callback for data delivery
     */
    public void fetchAlbumsByArtistId(final long artistsId, final int pageSize, final int pageIndex,
                                      final OnlineAlbumsCallback callback) {
        // The try block catches IllegalStateException from getAsJsonObject when the data is not an
        // object. That case falls through to the null report, still with code 0.
        final ResponseListener fetchAlbumsByArtistIdListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0) {
                    if (response != null) {
                        try {
                            JsonObject data = response.getData().getAsJsonObject();
                            GsonParser<OnlineAlbum> parser = new GsonParser<>(OnlineAlbum.class);
                            List<OnlineAlbum> albums = GsonFactory.parseList(data.get("albums"), parser);
                            callback.onResponse(0, albums);
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached with code 0 when the response is null or parsing threw.
                    callback.onResponse(code, null);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", artistsId);
                params.put("page", pageIndex);
                params.put("limit", pageSize);
                musicManager.queryMusic("Artists.albums", params, fetchAlbumsByArtistIdListener);
            }
        }.start();
    }

    /**
     * 根据歌手ID获取其热门歌曲。
     *
     * @param artistsId 歌手ID
     * @param onlineSongsCallback 回调。
     */
    public void fetchSongsByArtistId(final long artistsId, final OnlineSongsCallback onlineSongsCallback) {
        // Success requires both code 0 and a response. The songs come from the data's "songs"
        // field, and the callback gets a literal 0.
        final ResponseListener fetchSongListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null) {
                    JsonObject data = response.getData().getAsJsonObject();
                    GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                    List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                    onlineSongsCallback.onResponse(0, songs);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", artistsId);
                musicManager.queryMusic("Artists.hotSongs", params, fetchSongListener);
            }
        }.start();
    }

    /**
     * 根据虾米的排行榜分类{@link com.selvanix.sdk.RankType}获取其排行榜内的歌曲。
     *
     * @param type 排行榜分类。
     * @param callback 回调。
     * @see com.selvanix.sdk.RankType
     */
    public void getRankSongs(final RankType type, final OnlineSongsCallback callback) {
        // The rank type is sent as its enum constant name. The songs come from the data's "songs"
        // field.
        final ResponseListener getRankSongsListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null) {
                    JsonObject data = response.getData().getAsJsonObject();
                    GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                    List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                    callback.onResponse(0, songs);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", type.name());
                musicManager.queryMusic("Rank.Song", params, getRankSongsListener);
            }
        }.start();
    }

    /**
     * 获取虾米音乐的电台类型列表。
     *
     * @param callback 回调。
     */
    public void fetchRadioLists(final RadioCategoriesCallback callback) {
        // The data is parsed directly as the list of categories, so it must be a JSON array rather
        // than an object holding one.
        final ResponseListener fetchRadioListListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null) {
                    List<RadioCategory> radios = GsonFactory.parseList(response.getData(),
                            new GsonParser<>(RadioCategory.class));
                    callback.onResponse(0, radios);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // An empty map is sent here, whereas getRecommendSongs passes null for its
                // parameters.
                HashMap<String, Object> params = new HashMap<>();
                musicManager.queryMusic("Radios.info", params, fetchRadioListListener);
            }
        }.start();
    }

    /**
     * 根据电台类型和电台ID获取电台的歌曲列表。
     *
     * @param radioId 电台ID
     * @param radioType 电台类型
     * @param callback 回调
     */
    public void fetchRadioDetail(final int radioType, final long radioId,
                                 final OnlineSongsCallback callback) {
        // The songs come from the data's "songs" field, with a literal 0 on success.
        final ResponseListener fetchRadioDetailListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null) {
                    JsonObject data = response.getData().getAsJsonObject();
                    GsonParser<OnlineSong> parser = new GsonParser<>(OnlineSong.class);
                    List<OnlineSong> songs = GsonFactory.parseList(data.get("songs"), parser);
                    callback.onResponse(0, songs);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The radio type and id are sent as "type" and "id". Note that the method takes
                // the type first, then the id.
                params.put("type", radioType);
                params.put("id", radioId);
                musicManager.queryMusic("Radios.detail", params, fetchRadioDetailListener);
            }
        }.start();
    }

    /**
     * 获取某个歌手的信息。
     * @param artistsId 歌手ID
     * @param callback 回调
     */
    public void fetchArtistDetail(final long artistsId, final OnlineArtistCallback callback) {
        // The whole data element is parsed as one OnlineArtist rather than a nested field or a
        // list.
        final ResponseListener fetchArtistsDetailListener = new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (code == 0 && response != null) {
                    JsonElement data = response.getData();
                    GsonParser<OnlineArtist> parser = new GsonParser<>(OnlineArtist.class);
                    OnlineArtist artist = parser.parse(data);
                    callback.onResponse(0, artist);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", artistsId);
                musicManager.queryMusic("Artists.detail", params, fetchArtistsDetailListener);
            }
        }.start();
    }
}
