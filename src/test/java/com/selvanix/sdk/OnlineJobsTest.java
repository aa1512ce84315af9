package com.selvanix.sdk;

import com.selvanix.Results;
import com.selvanix.core.http.RequestClient;
import com.selvanix.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    private static ApiServer server;
    private XiamiSDK sdk;
    private final Results results = new Results();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void createSdk() {
        RequestClient.ENDPOINT = server.endpoint();
        sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");
    }

    @Test
    public void findSongByIdDecryptsTheListenFile() throws Exception {
        sdk.findSongById(301, results::put);
        Results.Delivery<OnlineSong> song = results.take();
        assertEquals(0, song.code);
        assertEquals("Neon Rain", song.value.getSongName());
        assertEquals(server.baseUrl() + "/audio/301.wav", song.value.getListenFile());
    }
}
