/*
 * Stand-in for the music API server that the SDK signs its calls for, which can't be had here.
 * A small working replacement on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only,
 * over the catalogue in stubs/server/catalogue.json. It checks each call's api_key and api_sig
 * as RequestClient.getApiSig signs them, answers every API method that the facade calls, and
 * serves each song's audio (a WAV tone written from its entry) and any lyric file. Its token URL
 * refreshes the access token for the refresh tokens that the catalogue grants to an app.
 */
package com.selvanix.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** The key of the listen-file cipher; its twin is CIPHER_KEY in stubs/native/cipher.h. */
    static final byte[] CIPHER_KEY = "selvanix-stand-in-key".getBytes(StandardCharsets.US_ASCII);
    static final int SAMPLE_RATE = 22050;
    static final long TOKEN_SECONDS = 3600;
    private static final Pattern LIST_KEY = Pattern.compile("(.+)\\[(\\d+)\\]");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject catalogue;
    private final HttpServer server;
    /** The access tokens it issued, with their expiry in milliseconds. */
    private final Map<String, Long> issuedTokens = new ConcurrentHashMap<>();
    private volatile String lastAccessToken;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/catalogue.json")) {
            catalogue = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", this::api);
        server.createContext("/api/oauth2/token", this::token);
        server.createContext("/audio/", this::audio);
        server.createContext("/lyric/", this::lyric);
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for RequestClient.ENDPOINT. */
    public String endpoint() {
        return baseUrl() + "/api";
    }

    /** The value for RequestClient.TOKEN_URL. */
    public String tokenUrl() {
        return endpoint() + "/oauth2/token";
    }

    /** The access token that the latest call granted by it carried. */
    public String lastAccessToken() {
        return lastAccessToken;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        String err = checkSignature(params);
        String accessToken = params.get("access_token");
        if (err == null && accessToken != null) {
            Long expiry = issuedTokens.get(accessToken);
            if (expiry == null || expiry < System.currentTimeMillis()) {
                err = "invalid_grant";
            } else {
                lastAccessToken = accessToken;
            }
        }
        JsonElement data = null;
        if (err == null) {
            try {
                data = call(params.get("method"), params);
                if (data == null) {
                    err = "数据不存在";
                }
            } catch (RuntimeException e) {
                err = "参数错误: " + e.getMessage();
            }
        }
        // status, then the data of a call that succeeded, then err
        answer.addProperty("status", err == null ? "ok" : "failed");
        if (err == null) {
            answer.add("data", data);
        }
        answer.addProperty("err", err);
        send(exchange, 200, "application/json; charset=utf-8",
                gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** POST of a refresh_token grant: a new access token, or 400 invalid_grant. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = queryParams(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JsonObject app = app(form.get("client_id"));
        String refreshToken = form.get("refresh_token");
        JsonObject answer = new JsonObject();
        int code = 400;
        if ("refresh_token".equals(form.get("grant_type")) && app != null && refreshToken != null
                && app.getAsJsonArray("refresh_tokens").contains(new JsonPrimitive(refreshToken))) {
            String accessToken = UUID.randomUUID().toString();
            issuedTokens.put(accessToken, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
            answer.addProperty("access_token", accessToken);
            answer.addProperty("token_type", "Bearer");
            answer.addProperty("expires_in", TOKEN_SECONDS);
            answer.addProperty("refresh_token", refreshToken);
            code = 200;
        } else {
            answer.addProperty("error", "invalid_grant");
        }
        send(exchange, code, "application/json; charset=utf-8",
                gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The catalogue's app of that api_key, or null. */
    private JsonObject app(String apiKey) {
        for (JsonElement app : catalogue.getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("api_key").getAsString().equals(apiKey)) {
                return app.getAsJsonObject();
            }
        }
        return null;
    }

    /** Null when the call is signed with a known key's secret, else the error. */
    private String checkSignature(Map<String, String> params) {
        JsonObject app = app(params.get("api_key"));
        if (app == null) {
            return "invalid api_key";
        }
        String secret = app.get("secret").getAsString();
        // list values k[0], k[1]... are signed under k, joined by commas
        Map<String, String> signed = new TreeMap<>();
        Map<String, TreeMap<Integer, String>> lists = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            if (key.equals("api_sig") || key.equals("access_token")) {
                continue;
            }
            Matcher m = LIST_KEY.matcher(key);
            if (m.matches()) {
                lists.computeIfAbsent(m.group(1), k -> new TreeMap<>())
                        .put(Integer.parseInt(m.group(2)), param.getValue());
            } else {
                signed.put(key, param.getValue());
            }
        }
        lists.forEach((key, values) -> signed.put(key, String.join(",", values.values())));
        StringBuilder sb = new StringBuilder();
        signed.forEach((key, value) -> sb.append(key).append(value));
        return md5(sb.append(secret).toString()).equals(params.get("api_sig"))
                ? null : "invalid api_sig";
    }

    private JsonElement call(String method, Map<String, String> p) {
        switch (String.valueOf(method)) {
        case "Songs.detailWithEncrypt":
            return wrap("song", song(find("songs", "song_id", p.get("id"))));
        case "Songs.matchSong":
            return matchSong(p);
        case "Songs.getByIds": {
            JsonArray songs = new JsonArray();
            for (String id : p.get("ids").split(",")) {
                JsonObject song = song(find("songs", "song_id", id));
                if (song != null) {
                    songs.add(song);
                }
            }
            return wrap("songs", songs);
        }
        case "Rank.getWeekHotAlbums": {
            List<JsonObject> albums = select("albums", a -> a.get("week_hot").getAsInt() > 0);
            albums.sort((a, b) -> a.get("week_hot").getAsInt() - b.get("week_hot").getAsInt());
            return wrap("albums", array(page(albums, p)));
        }
        case "Albums.detail": {
            JsonObject album = find("albums", "album_id", p.get("id"));
            return album == null ? null : withSongs(album, "album_id", p.get("id"));
        }
        case "Recommend.getBackSongs": {
            // ids only: the SDK fetches the songs in full through Songs.getByIds
            JsonArray songs = new JsonArray();
            for (JsonObject song : select("songs", s -> s.get("recommended").getAsBoolean())) {
                JsonObject brief = new JsonObject();
                brief.add("song_id", song.get("song_id"));
                songs.add(brief);
            }
            return wrap("songs", songs);
        }
        case "Collects.recommend":
            return wrap("collects", array(page(select("collects",
                    c -> c.get("recommended").getAsBoolean()), p)));
        case "Collects.detail": {
            JsonObject collect = find("collects", "list_id", p.get("id"));
            return collect == null ? null : withSongList(collect);
        }
        case "Search.songs":
            return wrap("songs", songs(page(search("songs", "song_name", p), p)));
        case "Search.artists":
            return wrap("artists", array(page(search("artists", "artist_name", p), p)));
        case "Search.albums":
            return wrap("albums", array(page(search("albums", "album_name", p), p)));
        case "Search.collects":
            return wrap("collects", array(page(search("collects", "collect_name", p), p)));
        case "Search.getMobileHotWords": {
            List<JsonObject> words = new ArrayList<>();
            for (JsonElement word : catalogue.getAsJsonArray("hot_words")) {
                JsonObject hotWord = new JsonObject();
                hotWord.add("word", word);
                words.add(hotWord);
            }
            return wrap("result", array(page(words, p)));
        }
        case "Musician.getHotArtists": {
            List<JsonObject> artists = select("artists", a -> a.get("hot").getAsInt() > 0);
            artists.sort((a, b) -> a.get("hot").getAsInt() - b.get("hot").getAsInt());
            return array(page(artists, p));
        }
        case "Artists.wordbook":
            return array(select("artists", a -> a.get("region").getAsString().equals(p.get("type"))));
        case "Artists.albums":
            return wrap("albums", array(page(select("albums",
                    a -> a.get("artist_id").getAsString().equals(p.get("id"))), p)));
        case "Artists.hotSongs":
            return wrap("songs", songs(select("songs",
                    s -> s.get("artist_id").getAsString().equals(p.get("id")))));
        case "Artists.detail":
            return find("artists", "artist_id", p.get("id"));
        case "Rank.Song":
            return wrap("songs", songs(select("songs",
                    s -> s.getAsJsonArray("ranks").contains(new JsonPrimitive(p.get("type"))))));
        case "Radios.info": {
            JsonArray radios = new JsonArray();
            for (JsonObject radio : select("radios", r -> true)) {
                JsonObject category = radio.deepCopy();
                category.remove("song_ids");
                radios.add(category);
            }
            return radios;
        }
        case "Radios.detail": {
            List<JsonObject> radios = select("radios", r -> r.get("radio_id").getAsString().equals(p.get("id"))
                    && r.get("radio_type").getAsString().equals(p.get("type")));
            return radios.isEmpty() ? null : withSongList(radios.get(0));
        }
        default:
            return null;
        }
    }

    /** Type 0: the song that fits s and ar, with name and title; type 2: all that fit s[0], ar[0]. */
    private JsonElement matchSong(Map<String, String> p) {
        boolean list = "2".equals(p.get("type"));
        String name = p.get(list ? "s[0]" : "s");
        String artist = p.get(list ? "ar[0]" : "ar");
        List<JsonObject> found = select("songs", s -> (name == null
                || s.get("song_name").getAsString().equalsIgnoreCase(name))
                && (artist == null || s.get("artist_name").getAsString().equalsIgnoreCase(artist)));
        if (list) {
            return songs(found);
        }
        if (found.isEmpty() || (name == null && artist == null)) {
            return null;
        }
        JsonObject song = song(found.get(0));
        song.add("name", song.get("song_name"));
        song.add("title", song.get("album_name"));
        return song;
    }

    /** A song as the API gives it: with its encrypted listen file and, if it has lyrics, its lyric file's url. */
    private JsonObject song(JsonObject entry) {
        if (entry == null) {
            return null;
        }
        JsonObject song = entry.deepCopy();
        String id = song.get("song_id").getAsString();
        byte[] url = Base64.getEncoder().encode(
                (baseUrl() + "/audio/" + id + ".wav").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < url.length; i++) {
            url[i] ^= CIPHER_KEY[i % CIPHER_KEY.length];
        }
        song.addProperty("listen_file", Base64.getEncoder().encodeToString(url));
        if (song.has("lrc")) {
            song.addProperty("lyric_file", baseUrl() + "/lyric/" + id + ".lrc");
        }
        song.remove("lrc");
        return song;
    }

    private JsonArray songs(List<JsonObject> entries) {
        JsonArray songs = new JsonArray();
        for (JsonObject entry : entries) {
            songs.add(song(entry));
        }
        return songs;
    }

    private JsonObject withSongs(JsonObject owner, String key, String id) {
        JsonObject result = owner.deepCopy();
        result.add("songs", songs(select("songs", s -> s.get(key).getAsString().equals(id))));
        return result;
    }

    private JsonObject withSongList(JsonObject owner) {
        JsonObject result = owner.deepCopy();
        JsonArray songs = new JsonArray();
        for (JsonElement id : owner.getAsJsonArray("song_ids")) {
            songs.add(song(find("songs", "song_id", id.getAsString())));
        }
        result.add("songs", songs);
        return result;
    }

    private List<JsonObject> select(String table, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : catalogue.getAsJsonArray(table)) {
            if (filter.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private JsonObject find(String table, String key, String id) {
        List<JsonObject> rows = select(table, r -> r.get(key).getAsString().equals(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows whose name holds the keyword, ignoring case. */
    private List<JsonObject> search(String table, String nameKey, Map<String, String> p) {
        String keyword = p.get("key").toLowerCase(Locale.ROOT);
        return select(table, r -> r.get(nameKey).getAsString().toLowerCase(Locale.ROOT).contains(keyword));
    }

    /** Page "page" (from 1) of "limit" rows. */
    private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * limit;
        return rows.subList(Math.min(Math.max(from, 0), rows.size()), Math.min(Math.max(from, 0) + limit, rows.size()));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** {key: value}, or null for a value that isn't there. */
    private static JsonObject wrap(String key, JsonElement value) {
        if (value == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    /** GET /audio/{id}.wav: the song's tone, 16-bit mono PCM. */
    private void audio(HttpExchange exchange) throws IOException {
        JsonObject entry = find("songs", "song_id", fileId(exchange, ".wav"));
        if (entry == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "audio/wav", wav(entry.get("seconds").getAsDouble(),
                entry.get("frequency").getAsDouble()));
    }

    /** GET /lyric/{id}.lrc: the song's LRC text. */
    private void lyric(HttpExchange exchange) throws IOException {
        JsonObject entry = find("songs", "song_id", fileId(exchange, ".lrc"));
        if (entry == null || !entry.has("lrc")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "text/plain; charset=utf-8",
                entry.get("lrc").getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private static String fileId(HttpExchange exchange, String suffix) {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : "";
    }

    /** A WAV file of a sine tone. */
    public static byte[] wav(double seconds, double frequency) {
        int samples = (int) (seconds * SAMPLE_RATE);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        return wav.array();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
