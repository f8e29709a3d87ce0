/*
 * Tests DownloadTask against a local HTTP server serving 50000 bytes at /file and 404 on any other
 * path. The server honours an open-ended Range header by answering 206 with the rest of the bytes.
 * The start helper registers an Events callback, starts the task, and pumps the main looper until
 * onEnd or onError has run. The tests cover resuming a partly written file to the end and a failed
 * HTTP request.
 */
package com.torveria.lzclib.Helper;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Data.OkHttpInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * Each byte is its index truncated to a byte, so the pattern repeats every 256 bytes and a
     * wrong offset shows up in the comparison.
     */
    private static final byte[] CONTENT = new byte[50000];
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server thread writes it and the test thread reads it; it is recorded
     * for every request, 404s included.
     */
    private volatile String range;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < CONTENT.length; i++) CONTENT[i] = (byte) i;
        OkHttpInstance.InitOkHttpClient(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            if (!exchange.getRequestURI().getPath().equals("/file")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Strips every non-digit, so "bytes=1000-" gives 1000; only a range with a start and
            // no end is read correctly.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // For a start of 1000 this sends 206 with 50000 − 1000 = 49000 bytes, and a start of 0
            // gets a plain 200.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, CONTENT.length - from);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(CONTENT, from, CONTENT.length - from);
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
    public void resumesPartFileToTheEnd() throws Exception {
        File target = File.createTempFile("update", ".apk");
        // The target already holds the first 1000 bytes, as a download broken off part way would
        // leave it.
        Files.write(target.toPath(), Arrays.copyOf(CONTENT, 1000));
        DownloadTask task = new DownloadTask().setTargetFilePath(target.getPath()).setUrl(base + "/file")
                .setConfig(new DownLoadConfig(true, true)).build();
        Events events = start(task);
        // The task asked for the rest starting at the existing file length.
        assertEquals("bytes=1000-", range);
        assertNotNull(events.end);
        // The last progress reported is 100.
        assertEquals(100, events.progress);
        // The whole file matches the content, so the resumed bytes were appended at the right
        // offset.
        assertArrayEquals(CONTENT, Files.readAllBytes(target.toPath()));
        assertTrue(task.checkDownLoadFinish());
    }

    @Test
    public void httpErrorMarksTaskFailed() throws Exception {
        DownloadTask task = new DownloadTask().setTargetFilePath(File.createTempFile("update", ".apk").getPath())
                .setUrl(base + "/missing").build();
        Events events = start(task);
        // The error message carries the HTTP status, and the task's state is set to Fail.
        assertEquals("HTTP 404", events.error);
        assertEquals(DownLoadMsg.DownLoadState.Fail, task.getDownLoadMsg().currentState);
    }

    static class Events implements DownloadMsgCallBack {
        /**
         * Volatile because the download's callbacks may run on another thread while start polls
         * it.
         */
        volatile boolean done;
        /**
         * -1 means no progress was ever reported.
         */
        int progress = -1;
        File end;
        String error;

        public void onStart() {
        }

        public void onProgress(int progress) {
            this.progress = progress;
        }

        public void onPause() {
        }

        public void onEnd(File file) {
            end = file;
            done = true;
        }

        public void onError(String msg) {
            error = msg;
            done = true;
        }

        public void onDelete() {
        }
    }

    /**
     * Waits at most ten seconds, idling the main looper every 10 ms; on timeout the returned
     * events are simply incomplete.
     */
    private Events start(DownloadTask task) throws Exception {
        Events events = new Events();
        task.registerMsgCallBack(events);
        task.startDownload(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (!events.done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }
}
