/*
 * contentType and contentLength come from the wrapped body. writeTo passes that body a sink that
 * counts the bytes reaching the real sink, so the percentage grows chunk by chunk. The listener
 * runs on whatever thread writes the request.
 */
package com.torveria.lzclib.Helper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the share written so far, in percent, while it is sent.
 */
public class ProxyRequestBody extends RequestBody {
    private final RequestBody body;
    private final onUploadProgress listener;

    public interface onUploadProgress {
        void onProgress(int progress);
    }

    public ProxyRequestBody(RequestBody body, onUploadProgress listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // An unknown length is -1, and then no progress is reported.
        final long total = contentLength();
        // The counter sits under an Okio buffer, so bytes reach it in chunks as the buffer
        // empties.
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long written;
            private int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null && total > 0) {
                    // For example, 3000 of 12000 bytes gives 25; the listener fires only when this
                    // number changes.
                    int progress = (int) (written * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
        });
        body.writeTo(countingSink);
        // Without this flush the last buffered bytes would not reach the real sink or be counted,
        // and the final percentage would be missed.
        countingSink.flush();
    }
}
