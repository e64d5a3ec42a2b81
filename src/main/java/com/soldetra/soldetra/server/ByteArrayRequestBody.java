/*
 * Wraps a byte array as an OkHttp upload body of type multipart/x-zip. It reports the array length
 * as the content length and streams the bytes to the sink in reads of up to 4096 bytes.
 */
package com.soldetra.soldetra.server;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 从字节数组读取的okhttp上传请求体
 */
public class ByteArrayRequestBody extends RequestBody{
    private ByteArrayInputStream byteStream;
    private int length;
    /**
     * Always 0 here, so contentLength equals the array length and writeTo skips nothing.
     */
    private final long offset;
    private final MediaType contentType;

    public static ByteArrayRequestBody create(byte[] bytes) {
        MediaType mediaType = MediaType.parse("multipart/x-zip; charset=utf-8");
        return new ByteArrayRequestBody(mediaType, bytes);
    }

    private ByteArrayRequestBody(MediaType contentType, byte[] bytes){
        this.contentType = contentType;
        byteStream = new ByteArrayInputStream(bytes);
        length = bytes.length;
        this.offset = 0;
    }

    @Override
    public long contentLength() {
        return length - offset;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) {
        Source source = null;
        try {
            // Rewinding to the start lets OkHttp call writeTo more than once, for example on a
            // retry. Closing a ByteArrayInputStream has no effect, so the reset still works after
            // closeQuietly.
            byteStream.reset();
            byteStream.skip(offset);
            source = Okio.source(byteStream);
            while (source.read(sink.buffer(), 4096) != -1) {
                sink.flush();
            }
        } catch (IOException e) {
            // I/O errors are printed and not rethrown, so the caller sees a normal return.
            e.printStackTrace();
        } finally {
            Util.closeQuietly(source);
        }
    }
}
