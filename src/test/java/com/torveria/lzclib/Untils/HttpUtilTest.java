/*
 * Runs HttpUtil.post and HttpUtil.get against a local JDK HttpServer and inspects what actually
 * arrives. The server's handler copies the request URI, Content-Type and body into seen. call()
 * blocks on a latch until OkHttp's callback fires, so seen is filled before the assertions read
 * it. A post whose params hold a File must go out as multipart/form-data with both parts and
 * report progress 100, and a get must append the params to a URL that already has a query,
 * form-encoded.
 */
package com.torveria.lzclib.Untils;

import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Helper.RequestParams;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpUtilTest {

    @Test
    public void postWithFileIsMultipartAndGetCarriesQuery() throws Exception {
        // seen[0] holds the last request URI; seen[1] holds its Content-Type, a newline, then the
        // body decoded as UTF-8.
        final String[] seen = new String[2];
        // Port 0 lets the OS choose a free port, read back through getAddress; backlog 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads the body to end-of-stream before answering, so the whole multipart payload
                // is recorded.
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            seen[0] = exchange.getRequestURI().toString();
            seen[1] = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8");
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Puts a fresh client into OkHttpInstance before HttpUtil is called.
            OkHttpInstance.setClient(new OkHttpClient());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
            File file = File.createTempFile("sign", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("JPEGDATA".getBytes("UTF-8"));
            }
            RequestParams params = new RequestParams();
            // A space and an ampersand test encoding: as a multipart field the value stays
            // literal; in the query it must be escaped.
            params.put("uuid", "a b&c");
            params.put("signature_file", file);
            // The progress listener keeps only the last value reported, which must be 100 once the
            // upload ends.
            final int[] progress = {0};
            call(done -> HttpUtil.post(url, params, done, p -> progress[0] = p, "tag"));
            assertTrue(seen[1], seen[1].startsWith("multipart/form-data"));
            assertTrue(seen[1], seen[1].contains("name=\"uuid\"") && seen[1].contains("a b&c"));
            assertTrue(seen[1], seen[1].contains("filename=\"" + file.getName() + "\"") && seen[1].contains("JPEGDATA"));
            assertEquals(100, progress[0]);

            RequestParams query = new RequestParams();
            query.put("uuid", "a b&c");
            call(done -> HttpUtil.get(url + "?article_id=1", query, done, "tag"));
            // Traced: the existing "?article_id=1" is kept, "&" joins the new pair, the space
            // becomes "+" and "&" becomes "%26", giving "uuid=a+b%26c".
            assertEquals("/up?article_id=1&uuid=a+b%26c", seen[0]);
        } finally {
            server.stop(0);
        }
    }

    private interface Request {
        void send(Callback done);
    }

    /**
     * Turns HttpUtil's async call into a blocking one: onFailure and onResponse both count down,
     * so a failed request ends the wait at once and the test fails on the recorded request, not on
     * a timeout.
     */
    private void call(Request request) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        request.send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                latch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection back to the client.
                response.close();
                latch.countDown();
            }
        });
        // Fails the test if neither callback arrives within 10 s.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
