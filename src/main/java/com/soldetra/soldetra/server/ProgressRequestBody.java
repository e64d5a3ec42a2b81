/*
 * Streams a file from a given byte offset to its end as an OkHttp request body. An optional
 * listener is told the progress after each chunk and once more when the file is done. ApiClient's
 * upload methods wrap it in a multipart part.
 */
package com.soldetra.soldetra.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long current, long total, boolean completed);
    }

    private final MediaType mediaType;
    private final File mFile;
    private final ProgressListener listener;
    private final long offset;

    public ProgressRequestBody(final MediaType mediaType, long offset, final File input, ProgressListener listener) {
        this.mediaType = mediaType;
        this.mFile = input;
        this.listener = listener;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        // -1 tells OkHttp the length is unknown. Otherwise the result is the bytes left after
        // offset: a 10,000-byte file with offset 4,000 gives 6,000.
        return mFile == null? -1: mFile.length() - offset;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mFile == null)
            return;

        // total is the whole file length, not the part after offset, so with an offset the final
        // current stays below total: 6,000 of 10,000 in the example above.
        long total = mFile.length();
        Source source = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(mFile);
            fileInputStream.skip(offset);
            source = Okio.source(fileInputStream);
            long current = 0;
            long read;

            // Reads at most 4096 bytes into the sink's buffer per pass and flushes each time, so
            // the reported progress follows what has been handed to the sink.
            while ((read = source.read(sink.buffer(), 4096)) != -1) {
                current += read;
                sink.flush();
                if (listener != null)
                    listener.onProgress(current, total, false);
            }

            if (listener != null)
                listener.onProgress(current, total, true);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
