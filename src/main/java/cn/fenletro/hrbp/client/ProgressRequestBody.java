/*
 * Wraps another OkHttp request body, forwarding its content type and length, and counts bytes as
 * the wrapped body writes them. Each counted write posts a ProgressModel through a Handler bound
 * to the main looper. The listener's onProgress therefore runs on the main thread, whichever
 * thread writes the body.
 */
package cn.fenletro.hrbp.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private RequestBody body;
    private ProgressListener listener;

    public interface ProgressListener {

        void onProgress(long bytesWritten, long contentLength, boolean done);

    }

    /**
     * Snapshot of one progress step, carried as the Message payload from the writing thread to the
     * handler.
     */
    public class ProgressModel {

        long bytesWritten = 0L;

        long totalBytes = 0L;

        boolean done = false;

        public ProgressModel(long bytesWritten, long totalBytes, boolean done) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
            this.done = done;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public boolean isDone() {
            return done;
        }

    }

    class ProgressHandler extends Handler {

        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    ProgressModel model = (ProgressModel)msg.obj;
                    // A null listener turns progress messages into no-ops.
                    if (listener != null) {
                        listener.onProgress(model.getBytesWritten(), model.getTotalBytes(), model.isDone());
                    }
            }
        }
    }

    public final static int MSG_PROGRESS = 0x01;

    private ProgressHandler handler;

    public ProgressRequestBody(final RequestBody body, final ProgressListener listener) {
        this.body = body;
        this.listener = listener;
        if (handler == null) {
            handler = new ProgressHandler();
        }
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
        // Each write gets its own counting sink over the sink it is given, so a body written twice
        // (a logging buffer, then the network) reaches both and counts from 0 each time.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink wrapSink(BufferedSink sink) {
        return new ForwardingSink(sink) {

            long bytesWritten = 0L;

            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write and cached; a length of 0 makes it be read
                // again on each write.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;
                // Message.obtain reuses a pooled message instead of allocating one per write.
                Message msg = Message.obtain();
                msg.what = MSG_PROGRESS;
                // done is true only when the count reaches the total exactly. Example: a 3000-byte
                // body written as 2048 then 952 bytes posts (2048, 3000, false) then (3000, 3000,
                // true); with an unknown length of -1, done stays false.
                msg.obj = new ProgressModel(bytesWritten, totalBytes, bytesWritten == totalBytes);
                handler.sendMessage(msg);
            }
        };
    }

}
