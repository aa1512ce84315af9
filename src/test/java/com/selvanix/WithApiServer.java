package com.selvanix;

import com.selvanix.core.http.RequestClient;
import com.selvanix.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests against the stand-in API server, which RequestClient.ENDPOINT and TOKEN_URL point at before each. */
public abstract class WithApiServer {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        RequestClient.ENDPOINT = server.endpoint();
        RequestClient.TOKEN_URL = server.tokenUrl();
    }
}
