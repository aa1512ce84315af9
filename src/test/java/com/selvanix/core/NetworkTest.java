/*
 * Exercises ApiClient and RequestClient against the server field inherited from WithApiServer. It
 * covers request signing, POST answers and streams, how failures become failed responses or an
 * AuthException, and token refresh. Every client comes from client() or is built directly over a
 * fresh map. signingWith() exposes that map as the app's credential store, so a test can seed an
 * access token, a refresh token and an expiry, then read back what the client wrote. The keys
 * carry the NONE_ prefix. An expiry of Long.MAX_VALUE keeps a seeded token as it is, while 0 sends
 * the client to refresh first.
 */
package com.selvanix.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import com.selvanix.core.api.ApiCallback;
import com.selvanix.core.api.ApiClient;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exception.AuthException;
import com.selvanix.core.http.RequestClient;
import com.selvanix.core.util.HashUtils;
import com.selvanix.music.api.AppConfig;
import com.selvanix.music.api.MusicApiClient;
import com.selvanix.WithApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends WithApiServer {

    /**
     * Robolectric's application context is passed to each ApiClient, though the callbacks below
     * never read it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** An app's callback that signs with the secret and keeps what the credential store puts. */
    private static ApiCallback signingWith(String secret, Map<String, Object> kept) {
        // Signing is md5 of the data with the secret appended. A secret other than the server's
        // therefore yields a signature the server turns down, which failuresMapToFailedResponses
        // relies on.
        return new ApiCallback() {
            @Override
            public String getSignedData(Context context, String data) {
                try {
                    return HashUtils.md5(data + secret);
                } catch (NoSuchAlgorithmException e) {
                    // The checked exception becomes a test failure rather than a value the client
                    // would go on to send.
                    throw new AssertionError(e);
                }
            }

            @Override
            public String getString(ContextWrapper contextWrapper, String key) {
                // A key that was never put reads as null. This is how a client from client() sees
                // no refresh token.
                return (String) kept.get(key);
            }

            @Override
            public long getLong(ContextWrapper contextWrapper, String key) {
                // An absent expiry reads as 0. The cast holds because every expiry put here, by
                // the tests or by putLong, is a Long.
                return (Long) kept.getOrDefault(key, 0L);
            }

            @Override
            public int putString(ContextWrapper contextWrapper, String key, String element) {
                // Writes land straight in the test's map, so after a call the test can see the
                // token and expiry the client stored.
                kept.put(key, element);
                return 0;
            }

            @Override
            public int putLong(ContextWrapper contextWrapper, String key, long element) {
                kept.put(key, element);
                return 0;
            }
        };
    }

    /** A client whose app holds the token, if any, as granted and not expired. */
    private ApiClient client(String secret, String storedToken) {
        Map<String, Object> kept = new HashMap<>();
        // A null storedToken is put as a null value, which getString returns just as it would for
        // an absent key.
        kept.put("NONE_access_token", storedToken);
        // Long.MAX_VALUE as the expiry makes the held token, when there is one, count as not
        // expired.
        kept.put("NONE_expiration_time", Long.MAX_VALUE);
        // Every client uses app key demo-key; only the secret and the stored token vary between
        // tests.
        return new ApiClient("app", context, "demo-key", signingWith(secret, kept));
    }

    private static Map<String, Object> id(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return params;
    }

    @Test
    public void theSignatureSortsKeysJoinsListsAndAddsTheSecret() {
        // getApiSig is static and takes no key or secret of its own. The static AppConfig fields
        // are therefore set, and a MusicApiClient built, before it is called.
        AppConfig.APP_KEY = "demo-key";
        AppConfig.APP_SECRET = "s";
        new MusicApiClient(context);
        // A HashMap keeps no insertion order, so the expected digest holds only if getApiSig sorts
        // the keys itself: a, b, ids, each key followed directly by its value with no separators.
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        // A list value contributes the second element of each Pair, joined with commas, so x and y
        // give x,y.
        params.put("ids", Arrays.asList(new Pair<>("0", "x"), new Pair<>("1", "y")));
        params.put("a", 1);
        // md5("a1b2idsx,y" + "s")
        assertEquals("d6a9258cc32419dbc6271d25f8a60b8e", RequestClient.getApiSig(params));
    }

    @Test
    public void postCallsAnswerAndStream() throws Exception {
        // postResponse succeeds with null as its last argument. getData holds the JSON object
        // whose artist_name the server returns for id 101.
        ApiResponse artist = client("demo-secret", null).postResponse("Artists.detail", id(101), null);
        assertTrue(artist.isSuccess());
        assertEquals("Lumen Drive", artist.getData().getAsJsonObject().get("artist_name").getAsString());

        Map<String, Object> params = new HashMap<>();
        params.put("key", "bloom");
        // postResponseWithStream returns the raw body, which try-with-resources closes. The check
        // reads the JSON text itself rather than a parsed ApiResponse.
        try (InputStream stream = client("demo-secret", null).postResponseWithStream("Search.songs", params)) {
            String body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // The body is the assertion message, so a failure prints what came back.
            assertTrue(body, body.startsWith("{\"status\":\"ok\"") && body.contains("\"song_id\":303"));
        }
    }

    @Test
    public void failuresMapToFailedResponses() throws Exception {
        // a server error written only in ASCII is hidden, on GET only
        ApiResponse wrongSecret = client("wrong", null).getResponse("Artists.detail", id(101));
        assertFalse(wrongSecret.isSuccess());
        assertEquals(ApiClient.NETWORK_ERROR_RESPONSE_EXCEPTION, wrongSecret.getErr());
        // Each check builds a new client, so nothing carries over from the GET above.
        assertEquals("invalid api_sig", client("wrong", null).postResponse("Artists.detail", id(101), null).getErr());
        // one in other text is passed on
        assertEquals("数据不存在", client("demo-secret", null).getResponse("Artists.detail", id(999)).getErr());

        // ENDPOINT is static, so this redirect to an unserved path holds for every client built
        // after it.
        RequestClient.ENDPOINT = server.baseUrl() + "/no-such-path";
        ApiResponse notFound = client("demo-secret", null).getResponse("Artists.detail", id(101));
        // An unserved path gives the same NETWORK_ERROR_RESPONSE_EXCEPTION as the hidden ASCII
        // error. The stream call returns null instead of throwing.
        assertEquals(ApiClient.NETWORK_ERROR_RESPONSE_EXCEPTION, notFound.getErr());
        assertNull(client("demo-secret", null).postResponseWithStream("Artists.detail", id(101)));
    }

    @Test(expected = AuthException.class)
    public void anInvalidGrantIsAnAuthException() throws Exception {
        // The seeded token has an expiry of Long.MAX_VALUE, so the client sends it as is. The
        // server's refusal of that grant comes out as AuthException.
        client("demo-secret", "a-token-the-server-never-issued").getResponse("Artists.detail", id(101));
    }

    @Test
    public void anExpiredTokenIsRefreshedThroughTheCallback() throws Exception {
        Map<String, Object> kept = new HashMap<>();
        kept.put("NONE_access_token", "old");
        kept.put("NONE_refresh_token", "demo-refresh");
        // An expiry of 0 lies in the past, so before the request the client must refresh, using
        // the stored refresh token and signing through the callback.
        kept.put("NONE_expiration_time", 0L);
        ApiResponse artist = new ApiClient("app", context, "demo-key", signingWith("demo-secret", kept))
                .getResponse("Artists.detail", id(101));
        assertTrue(artist.getErr(), artist.isSuccess());
        String token = (String) kept.get("NONE_access_token");
        assertNotNull(token);
        // The token the client stored is the one the server last saw, so the refreshed token was
        // both saved and sent.
        assertEquals(token, server.lastAccessToken());
        // The refresh token is written back unchanged.
        assertEquals("demo-refresh", kept.get("NONE_refresh_token"));
        // The new expiry is stored as an absolute time in milliseconds, later than now.
        assertTrue((Long) kept.get("NONE_expiration_time") > System.currentTimeMillis());

        // a refresh token that the catalogue never granted
        kept.put("NONE_refresh_token", "never-granted");
        kept.put("NONE_expiration_time", 0L);
        // This fresh client reads the same map, so it picks up the rewritten refresh token and the
        // zero expiry.
        ApiClient refused = new ApiClient("app", context, "demo-key", signingWith("demo-secret", kept));
        assertThrows(AuthException.class, () -> refused.getResponse("Artists.detail", id(101)));
    }
}
