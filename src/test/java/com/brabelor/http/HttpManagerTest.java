/*
 * Starts a local HTTP server and sends real Retrofit calls through the HttpManager singleton to
 * it. The test checks that the dev flag selects the dev host, that an explicit URL replaces it for
 * later calls, and that the header sent is the first header map, not the one set second. The
 * finally block resets the shared singleton, because later tests use the same instance.
 */
package com.brabelor.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    @Test
    public void theServerUrlAndTheFirstHeaderMapReachEveryCall() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 makes the system pick a free port; the chosen port is read back from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Records the path and the X-App header of each request in arrival order. Because
            // execute() is synchronous, the two entries come in call order.
            seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("X-App"));
            byte[] body = "{\"Result\":true}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        HttpManager manager = HttpManager.getInstance();
        try {
            manager.setServerUrl(true);
            assertEquals(CSyncApi.API_HOST_DEV, manager.getServerUrl());
            manager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The second setHeader is expected to change nothing. The expected list below has
            // "first" for both calls.
            manager.setHeader(Collections.singletonMap("X-App", "first"));
            manager.setHeader(Collections.singletonMap("X-App", "second"));
            manager.getApiService().getAdList("p", "1", "1").execute();
            manager.getApiService().setCpi("101", "1", "p", "d", "a").execute();
            assertEquals("[/sdk/ad_list.php first, /sdk/set_cpi.php first]", seen.toString());
        } finally {
            // The client and URL are cleared before the server stops, so later tests do not keep a
            // client or URL pointing at this closed port.
            manager.setClient(null);
            manager.setServerUrl((String) null);
            server.stop(0);
        }
    }
}
