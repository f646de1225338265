/*
 * Runs HttpConnection and EaseConnect against an in-process JDK HttpServer on a free loopback
 * port, under Robolectric so the connectivity service can be shadowed. setUp registers four
 * handlers under /api/. The items handler counts hits and echoes the method, raw query and two
 * headers as JSON. The body handler echoes the method and body, missing answers 404, and slow
 * blocks until released. Listeners built by recorder() push one line per callback into a queue
 * that next() polls with a timeout, so each test checks which callbacks arrived, in order, across
 * threads. The slow latches link the handler to the tests, and tearDown opens the release latch
 * before stopping the server.
 */
package com.lorsatra.ease_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorsatra.ease_connect.connections.HttpConnection;
import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.requests.model.MultipartData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;
import com.lorsatra.ease_connect.responses.StringResponseListener;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

    /**
     * Filled from connection callbacks on other threads; a blocking queue lets the test thread
     * wait for each outcome.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    /**
     * Counts only requests that reached /api/items, so a test can prove that a refused request
     * never touched the server.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Opened when the slow handler starts, so a test knows the request is in flight before it
     * cancels it.
     */
    private final CountDownLatch slowEntered = new CountDownLatch(1);
    /**
     * Keeps the slow handler from answering until a test or tearDown opens it.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private HttpServer server;
    /**
     * Ends in "/api/", so a request path such as "items" is addressed to /api/items.
     */
    private String base;

    /** Parsed from the server's echo by GenericObjResponseListener. */
    static class Echo {
        /**
         * These names must match the JSON keys the items handler writes (method, query, token,
         * device) for the listener to fill them.
         */
        String method;
        String query;
        String token;
        String device;
    }

    @Before
    public void setUp() throws IOException {
        // EaseConnect receives the Robolectric application as its context before any connection is
        // created.
        EaseConnect.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS pick a free port, and backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler block without stopping other requests from being
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/items", exchange -> {
            hits.incrementAndGet();
            JSONObject echo = new JSONObject();
            try {
                // getRawQuery keeps the query as the client encoded it, so the test sees "a=1+2"
                // rather than a decoded space.
                echo.put("method", exchange.getRequestMethod())
                        .put("query", exchange.getRequestURI().getRawQuery())
                        .put("token", exchange.getRequestHeaders().getFirst("X-Token"))
                        .put("device", exchange.getRequestHeaders().getFirst("X-Device"));
            } catch (Exception e) {
                // JSONObject.put throws a checked JSONException, and the handler may throw only
                // IOException, so the exception is wrapped.
                throw new IOException(e);
            }
            respond(exchange, 200, echo.toString());
        });
        // Echoes "METHOD body", so one assertion checks both the verb and the exact bytes that
        // were sent.
        server.createContext("/api/body", exchange -> respond(exchange, 200,
                exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/api/missing", exchange -> respond(exchange, 404, "no such item"));
        server.createContext("/api/slow", exchange -> {
            slowEntered.countDown();
            try {
                // Waits at most 10 seconds, so the handler still finishes if nobody opens the
                // latch.
                slowRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            respond(exchange, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void tearDown() {
        // Opening the latch first lets a blocked slow handler return instead of waiting out its 10
        // seconds while the server stops.
        slowRelease.countDown();
        server.stop(0);
    }

    /**
     * Sends the UTF-8 byte count, not the character count, as a fixed Content-Length, and closing
     * the body stream ends the exchange.
     */
    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Turns each callback into one string, such as "success 200 late", "fail 404 no such item" or
     * "error <message>", so tests compare plain text.
     */
    private StringResponseListener recorder() {
        return new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String result) {
                outcomes.add("success " + statusCode + " " + result);
            }

            @Override
            public void onFail(int statusCode, String result) {
                outcomes.add("fail " + statusCode + " " + result);
            }

            @Override
            public void onError(String error) {
                outcomes.add("error " + error);
            }
        };
    }

    /**
     * Returns null after 10 seconds without a callback, so a missing callback fails the assertion
     * instead of hanging the test.
     */
    private String next() throws InterruptedException {
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Shadow ConnectivityManager; passing null leaves the device with no active network.
     */
    private void setActiveNetwork(NetworkInfo networkInfo) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(networkInfo);
    }

    @Test
    public void easeConnectSendsTheQueryAndHeadersAndParsesTheAnswer() throws Exception {
        HttpConnectionSettings settings = new HttpConnectionSettings(base);
        settings.addHeader("X-Token", "t1");
        // The settings also set X-Device, and the request's own X-Device below is expected to win
        // ("d1"), while X-Token still comes from the settings.
        settings.addHeader("X-Device", "from-settings");
        HashMap<String, String> query = new HashMap<>();
        // The space is expected to arrive encoded as a plus sign, "a=1+2".
        query.put("a", "1 2");
        HttpRequestData data = new HttpRequestData(query, "items", EHttpRequestMethod.GET);
        data.addHeader("X-Device", "d1");

        EaseConnect.send(settings, data, new GenericObjResponseListener<Echo>(Echo.class) {
            @Override
            public void onSuccess(int statusCode, Echo echo) {
                outcomes.add(statusCode + " " + echo.method + " " + echo.query + " " + echo.token + " " + echo.device);
            }

            @Override
            public void onFail(int statusCode, String result) {
                outcomes.add("fail " + statusCode);
            }

            @Override
            public void onError(String error) {
                outcomes.add("error " + error);
            }
        });

        // Traced: status 200, method GET, query "a=1+2", token "t1" from the settings, device "d1"
        // from the request.
        assertEquals("200 GET a=1+2 t1 d1", next());
    }

    @Test
    public void bodiesReachTheServerWithTheirMethod() throws Exception {
        // Registered under the name "api" and fetched again by that name for each send.
        EaseConnect.createConnection("api", new HttpConnectionSettings(base));
        MultipartData multipart = new MultipartData();
        multipart.addField("name", "value");

        // The JSON body is serialised as {"k":1}, and the body handler answers "PUT {"k":1}".
        EaseConnect.getConnection("api").send(new HttpRequestData(new JSONObject().put("k", 1), "body", EHttpRequestMethod.PUT), recorder());
        assertEquals("success 200 PUT {\"k\":1}", next());
        // No method is given for the multipart request, and the server sees POST with exactly the
        // bytes of getMultipartRequest().
        EaseConnect.getConnection("api").send(new HttpRequestData(multipart, "body"), recorder());
        assertEquals("success 200 POST " + multipart.getMultipartRequest(), next());
    }

    @Test
    public void aStatusOutside2xxGoesToOnFailWithTheBody() throws Exception {
        // Any status outside 2xx, here 404, goes to onFail with the response body, not to onError.
        new HttpConnection(new HttpConnectionSettings(base)).send(new HttpRequestData("missing"), recorder());

        assertEquals("fail 404 no such item", next());
    }

    @Test
    public void theNetworkRulesAreCheckedBeforeTheServerIsAsked() throws Exception {
        HttpConnectionSettings settings = new HttpConnectionSettings(base);
        HttpConnection connection = new HttpConnection(settings);

        // With no active network, the connection reports the no-internet error without contacting
        // the server.
        setActiveNetwork(null);
        connection.send(new HttpRequestData("items"), recorder());
        assertEquals("error " + HttpConnection.HTTP_REQ_ERROR_NO_INTERNET_CONNECTION, next());

        // Once lack of connection is ignored, the same request goes through; this is the only hit
        // the items handler counts.
        settings.setIgnoreNoInternetConnection(true);
        connection.send(new HttpRequestData("items"), recorder());
        assertTrue(next().startsWith("success 200 "));

        // A connected mobile network combined with wifiOnly is refused with the 3G error before
        // any request is made.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        settings.setWifiOnly(true);
        connection.send(new HttpRequestData("items"), recorder());
        assertEquals("error " + HttpConnection.HTTP_REQ_ERROR_3G_NOT_ALLOWED, next());
        // Exactly one hit proves both errors were decided on the device.
        assertEquals(1, hits.get());
    }

    @Test
    public void transportFailuresGoToOnError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket right away yields a port that nothing listens on,
        // so the connect fails with an IO error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new HttpConnection(new HttpConnectionSettings("http://127.0.0.1:" + closedPort + "/")).send(new HttpRequestData("items"), recorder());
        assertEquals("error " + HttpConnection.HTTP_REQ_ERROR_ERROR_IO, next());

        HttpConnectionSettings settings = new HttpConnectionSettings(base);
        // A read timeout of 300 is far shorter than the 10 seconds the slow handler can hold its
        // answer, so a timeout error is expected.
        settings.setReadTimeout(300);
        new HttpConnection(settings).send(new HttpRequestData("slow"), recorder());
        assertEquals("error " + HttpConnection.HTTP_REQ_ERROR_TIMEOUT, next());
    }

    @Test
    public void aCancelledRequestCallsNoListener() throws Exception {
        HttpConnectionSettings settings = new HttpConnectionSettings(base);
        // One worker: the second request starts only once the cancelled one has ended.
        settings.setNumberOfPossibleSimultaneousRequests(1);
        HttpConnection connection = new HttpConnection(settings);

        // send returns a BaseRequest handle that can cancel the request later.
        BaseRequest slow = connection.send(new HttpRequestData("slow"), recorder());
        // Cancels only after the server has received the slow request, so the cancel hits a
        // request that is already running.
        slowEntered.await(10, TimeUnit.SECONDS);
        slow.cancel();
        // Releases the slow handler so the cancelled request ends and frees the single worker for
        // the next send.
        slowRelease.countDown();
        connection.send(new HttpRequestData("missing"), recorder());

        assertEquals("fail 404 no such item", next());
        // Any callback from the cancelled request would have come before the 404 line, so an empty
        // queue here means none was made.
        assertNull(outcomes.poll());
    }
}
