/*
 * Tests ResolveDataSingle through Api, a subclass that points at a given URL, adds a token
 * parameter and unwraps a "data" object from the JSON. The local server records each request body
 * and sends JSON only for /ok. /500 answers with status 500, /cut announces more bytes than it
 * sends, and every other path returns text that is not JSON. The run helper starts a request with
 * "Ann", pumps the main looper until a callback sets done, and collects the outcome. The static
 * CheckHttpError, GetRealError and CheckExceptionError helpers then tell the kinds of failure
 * apart.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Log.LogManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResolveDataSingleTest {
    public static class Reply extends Bean {
        String greeting;

        /**
         * Names the single value passed to StartGetData; the first test finds both "who" and "Ann"
         * in the posted body.
         */
        @Override
        public String[] GetRequestParamsName(int type) {
            return new String[]{"who"};
        }
    }

    static class Api extends ResolveDataSingle<Reply> {
        private final String url;
        boolean askedWithoutContext;

        Api(Context context, String url) {
            super(context, new Reply(), null);
            this.url = url;
        }

        @Override
        protected String getHTTP(Context context) {
            // Remembers whether getHTTP was ever called with a null context; each run copies this
            // into its outcome and the tests expect false.
            askedWithoutContext |= context == null;
            return url;
        }

        @Override
        protected void putCommentParams(RequestParams params) {
            // Added to every request; the first test finds "token" and "t1" in the body.
            params.put("token", "t1");
        }

        @Override
        protected Object resolveJsonComment(String json) throws Exception {
            // For the "not json" body this throws, which the last case shows is reported neither
            // as a reply nor as a failure text.
            return new JSONObject(json).getJSONObject("data");
        }
    }

    static class Outcome {
        /**
         * Set by either callback, so run can stop waiting whichever way the request ends.
         */
        boolean done;
        Reply reply;
        String fail;
        boolean urlWithoutContext;
    }

    private HttpServer server;
    private String base;
    private volatile String lastBody;

    @Before
    public void setUp() throws Exception {
        OkHttpInstance.InitOkHttpClient(RuntimeEnvironment.getApplication());
        LogManager.getInstance().initLog(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole request body is read before answering, so lastBody holds the posted
            // parameters.
            lastBody = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            byte[] out = (path.equals("/ok") ? "{\"data\":{\"greeting\":\"hi\"}}" : "not json").getBytes("UTF-8");
            // "/cut" promises more bytes than it sends, so the body breaks off
            exchange.sendResponseHeaders(path.equals("/500") ? 500 : 200, out.length + (path.equals("/cut") ? 10 : 0));
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsParamsAndResolvesBean() throws Exception {
        Outcome outcome = run(base + "/ok");
        assertEquals("hi", outcome.reply.greeting);
        assertTrue(lastBody, lastBody.contains("who") && lastBody.contains("Ann"));
        assertTrue(lastBody, lastBody.contains("token") && lastBody.contains("t1"));
    }

    @Test
    public void sortsHttpErrorIoFailureAndBadData() throws Exception {
        Outcome http = run(base + "/500");
        assertTrue(ResolveDataSingle.CheckHttpError(http.fail));
        // GetRealError pulls the status "500" back out of the failure text.
        assertEquals("500", ResolveDataSingle.GetRealError(http.fail));
        assertFalse(http.urlWithoutContext);

        int closedPort;
        // Opens a socket on a free port and closes it at once, leaving a port with nothing
        // listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Outcome io = run("http://127.0.0.1:" + closedPort + "/ok");
        // A refused connection still ends the wait through onFail, and the failure counts as an
        // exception error, not an HTTP error.
        assertTrue(io.done);
        assertTrue(ResolveDataSingle.CheckExceptionError(io.fail));
        assertFalse(ResolveDataSingle.CheckHttpError(io.fail));
        assertFalse(io.urlWithoutContext);

        Outcome cut = run(base + "/cut");
        // A body cut short is also sorted as an exception error.
        assertTrue(ResolveDataSingle.CheckExceptionError(cut.fail));

        Outcome bad = run(base + "/bad");
        assertTrue(bad.done);
        assertNull(bad.reply);
        // Bad data ends the request, but the callback delivered neither a reply nor a failure
        // text.
        assertNull(bad.fail);
        assertFalse(bad.urlWithoutContext);
    }

    private Outcome run(String url) throws Exception {
        final Outcome outcome = new Outcome();
        Api api = new Api(RuntimeEnvironment.getApplication(), url);
        api.setOnResolveDataFinish(new onResolveDataFinish<Reply>() {
            @Override
            public void resolveFinish(Reply object) {
                outcome.reply = object;
                outcome.done = true;
            }

            @Override
            public void onFail(String exception) {
                outcome.fail = exception;
                outcome.done = true;
            }
        });
        // Starts the request with "Ann" as its only parameter value.
        api.StartGetData("Ann");
        // Waits at most ten seconds, idling the main looper every 10 ms so callbacks posted there
        // can run.
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Copied after the wait, once the request has had its chance to call getHTTP.
        outcome.urlWithoutContext = api.askedWithoutContext;
        return outcome;
    }

    /**
     * Reads until end of stream in 1024-byte chunks and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
