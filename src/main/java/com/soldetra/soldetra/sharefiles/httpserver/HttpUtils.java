/*
 * HTTP/1.0 helpers for the file-sharing server. They read request lines and headers byte by byte,
 * read bodies by Content-Length or until the stream ends, and search byte arrays. They also build
 * response headers that close the connection and, except in buildCacheHeader, disable caching.
 * sendFile streams a file and resumes from an offset only when the client's checksum matches. Most
 * failures are printed and turned into sentinel returns such as -1, "" or null instead of being
 * thrown.
 */
package com.soldetra.soldetra.sharefiles.httpserver;

import android.text.TextUtils;

import com.soldetra.soldetra.utils.FileSignatures;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static String FILE_NAME = "filename";

    /**
     * Reads one byte at a time so nothing after the line feed is consumed, leaving the body for
     * later reads. CR bytes are dropped wherever they appear, and each byte is cast to a char, so
     * multibyte UTF-8 text is not decoded. If the stream ends before a line feed, any partial text
     * is discarded and "<CAN_NOT_READ_ONE_LINE>" is returned.
     */
    public static String readLine(InputStream inputStream) {
        String line = "";
        StringBuilder buffer = new StringBuilder();
        byte[] bytes = new byte[1];
        try {
            while (readFully(inputStream, bytes, 1) >= 0) {
                if (10 == bytes[0]) {
                    return buffer.toString();
                } else {
                    if (13 != bytes[0]) {
                        buffer.append((char) bytes[0]);
                    }
                }
            }
            // Stream ended before a line feed was read
            return "<CAN_NOT_READ_ONE_LINE>";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return line;
    }

    /**
     * Stops at the blank line that ends the headers or at end of stream, and joins lines with
     * '\n'. Example: "Host: a\r\nX: b\r\n\r\n" becomes "Host: a\nX: b\n".
     */
    public static String readHeaders(InputStream inputStream) {
        StringBuilder headerBuffer = new StringBuilder();
        while (true) {
            String line = HttpUtils.readLine(inputStream);
            if (!"<CAN_NOT_READ_ONE_LINE>".equals(line) && !"".equals(line)) {
                headerBuffer.append(line);
                headerBuffer.append('\n');
            } else {
                break;
            }
        }
        return  headerBuffer.toString();
    }

    /**
     * Each line is split at its first ": ", so "Range: bytes=0-" maps "Range" to "bytes=0-". Lines
     * without ": " are skipped, keys stay case-sensitive, and a repeated name keeps its last
     * value.
     */
    public static Map<String, String> parseHeaders(String requestHeaderContent) {
        Map<String, String> headerMap = new HashMap<>();
        if (!TextUtils.isEmpty(requestHeaderContent)) {
            try {
                String[] requestHeaderArgs = requestHeaderContent.split("\n");
                int maoIndex;
                for (String str : requestHeaderArgs) {
                    maoIndex = str.indexOf(": ");
                    if (maoIndex < 0) {
                        continue;
                    }
                    headerMap.put(str.substring(0, maoIndex), str.substring(maoIndex + 2));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return headerMap;
    }

    /**
     * The buffer holds at most 4096 bytes. Example: contentLength 10000 is read as 4096, 4096 and
     * 1808, stopping early on a short or failed read. contentLength 0 makes a zero-length buffer,
     * so the read returns 0 and the body is "". Bytes are decoded with the platform default
     * charset.
     */
    public static String readBody(InputStream inputStream, int contentLength) {
        byte[] bytes = new byte[contentLength >= 0 ? Math.min(contentLength, 4096) : 4096];
        String body;
        if (contentLength > 0) {
            // Read the declared length in chunks as the data arrives
            ByteArrayOutputStream received = new ByteArrayOutputStream(bytes.length);
            int remaining = contentLength;
            while (remaining > 0) {
                int readBytes = readFully(inputStream, bytes, Math.min(remaining, bytes.length));
                if (readBytes <= 0) {
                    break;
                }
                received.write(bytes, 0, readBytes);
                remaining -= readBytes;
            }
            body = received.size() > 0 ? new String(received.toByteArray()) : "";
        } else {
            int readBytes = readFully(inputStream, bytes, bytes.length);
            // Unknown length: read until the stream ends
            StringBuilder content = new StringBuilder();
            while (readBytes > 0) {
                content.append(new String(bytes, 0, readBytes));
                readBytes = readFully(inputStream, bytes, bytes.length);
            }
            body = content.toString();
        }
        return body;
    }

    /**
     * Fills the buffer from index 0 until length bytes arrive or the stream ends. It returns -1
     * only for end of stream before any byte or for an exception, and a partial count when the
     * stream ends later. A negative length means the whole buffer.
     */
    private static int readFully(InputStream inputStream, byte[] bytes, int length) {
        try {
            if (length < 0) {
                length = bytes.length;
            }
            int total = 0;
            while (length > 0) {
                int nRead = inputStream.read(bytes, total, length);
                if (nRead < 0) {
                    if (total == 0) {
                        return -1;
                    }
                    break;
                }
                total += nRead;
                length -= nRead;
            }
            return total;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Each read is limited to what available() reports, so a call collects the bytes already
     * buffered rather than waiting for the full length. Example: length 100 with 30 bytes buffered
     * returns 30 once available() drops to 0. With nothing buffered it returns 0; it returns -1 on
     * end of stream before any byte or on an exception.
     */
    public static int readAvailable(InputStream inputStream, byte[] bytes, int length) {
        int total = 0;
        while (length > 0) {
            try {
                int size = inputStream.available();
                if (size >= length) {
                    size = length;
                }
                int nRead = inputStream.read(bytes, total, size);
                if (nRead <= 0) {
                    if (total == 0) {
                        return nRead;
                    }
                    break;
                }
                total += nRead;
                length -= nRead;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }
        return total;
    }

    /**
     * Here i walks the pattern and j walks the text. failure must come from computeFailureTable
     * for the same pattern. After a mismatch, matching resumes at pattern index failure[i - 1] + 1
     * without moving j. The result is the start of the first match, or -1.
     */
    public static int kmpSearch(byte[] text, byte[] pattern, int[] failure) {
        int i = 0, j = 0;
        while (i < pattern.length && j < text.length) {
            if (text[j] == pattern[i]) {
                i++;
                j++;
            } else if (i == 0) {
                j++;
            } else {
                i = failure[i - 1] + 1;
            }
        }
        if (i == pattern.length) return j - i;
        return -1;
    }

    /**
     * failure[i] is the index of the last byte of the longest proper prefix of pattern[0..i] that
     * is also its suffix, or -1 if there is none. Example: "abab" gives [-1, -1, 0, 1]. The
     * pattern needs at least one byte, because failure[0] is written unconditionally.
     */
    public static int[] computeFailureTable(byte[] pattern) {
        int len = pattern.length;
        int[] failure = new int[len];
        failure[0] = -1;
        for (int i = 1; i < len; i++) {
            int k = failure[i - 1];
            while (k >= 0 && pattern[i] != pattern[k + 1]) {
                k = failure[k];
            }
            if (pattern[i] == pattern[k + 1]) {
                failure[i] = k + 1;
            } else {
                failure[i] = -1;
            }
        }
        return failure;
    }

    /**
     * A plain scan that returns the first index where the pattern's default-charset bytes occur,
     * or -1. The loop bound keeps every comparison inside text.
     */
    public static int indexOfString(byte[] text, String pattern1) {
        int length1 = text.length;
        byte[] pattern = pattern1.getBytes();
        int length2 = pattern.length;
        int index = 0;
        while (index < length1 && length2 + index <= length1) {
            if (text[index] == pattern[0]) {
                int i = 1;
                while (i < length2 && text[index + i] == pattern[i]) {
                    i++;
                }
                if (i == length2) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    public static void writeUtf8(DataOutputStream outputStream, String content) {
        try {
            outputStream.write(content.getBytes("utf-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Content-Length is written only for positive lengths, so 0 and -1 leave it out. Because of
     * "Connection: close", the client then reads the body until the connection closes.
     */
    public static String buildHeader(int statusCode, long contentLength, String contentType) {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.0 ").append(HttpUtils.statusLine(statusCode)).append("\r\n");
        sb.append("Connection: close\r\n");
        sb.append("Cache-Control: no-cache\r\n");
        sb.append("Pragma: no-cache\r\n");
        if (contentLength > 0) {
            sb.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Content-Length is the file's full current length.
     */
    public static String buildFileHeader(int statusCode, File file, String contentType, String fileChecksum) {
        long fileLength = file.length();
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.0 ").append(HttpUtils.statusLine(statusCode)).append("\r\n");
        sb.append("Connection: close\r\n");
        sb.append("Cache-Control: no-cache\r\n");
        sb.append("Pragma: no-cache\r\n");
        sb.append("Content-Length: ").append(fileLength).append("\r\n");
        sb.append("Content-Type: ").append(contentType).append("\r\n");
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Content-Length counts only the bytes after offset: a 1000-byte file with offset 400 declares
     * 600. The checksum, csVersion, valid and offset headers tell the client whether its resume
     * point was honoured.
     */
    public static String buildRangeHeader(int statusCode, File file, String contentType, String fileChecksum, int csVersion, int valid, long offset) {
        long fileLength = file.length();
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.0 ").append(HttpUtils.statusLine(statusCode)).append("\r\n");
        sb.append("Connection: close\r\n");
        sb.append("Cache-Control: no-cache\r\n");
        sb.append("Pragma: no-cache\r\n");
        sb.append("Content-Length: ").append(fileLength - offset).append("\r\n");
        sb.append("Content-Type: ").append(contentType).append("\r\n");
        sb.append("checksum: ").append(fileChecksum).append("\r\n");
        sb.append("csVersion: ").append(csVersion).append("\r\n");
        sb.append("valid: ").append(valid).append("\r\n");
        sb.append("offset: ").append(offset).append("\r\n");
        sb.append("\r\n");
        return sb.toString();
    }

    public static void sendJsonResponse(DataOutputStream outputStream, int statusCode, String content) {
        byte[] contentBytes = content.getBytes();
        String header = HttpUtils.buildHeader(statusCode, contentBytes.length, "application/json; charset=utf-8");
        HttpUtils.writeUtf8(outputStream, header);
        HttpUtils.writeUtf8(outputStream, content);
    }

    public static void sendCodeResponse(DataOutputStream outputStream, int statusCode, int code) {
        String header = HttpUtils.buildHeader(statusCode, 0, null);
        int index  = header.lastIndexOf("\r\n");
        if (index > 0 && code > 0) {
            header = header.substring(0, index) + "code: " + code + "\r\n\r\n";
        }
        header += "code:" + code;
        HttpUtils.writeUtf8(outputStream, header);
    }

    public static void sendStatus(DataOutputStream outputStream, int statusCode) {
        String header = HttpUtils.buildHeader(statusCode, 0, null);
        HttpUtils.writeUtf8(outputStream, header);
    }

    /**
     * The client's offset is honoured only when its checksum equals the file's signature for
     * csVersion. Example: a 1000-byte file, offset 400 and a matching checksum send valid 1,
     * length 600 and bytes 400 to 999. Without a match the whole file is sent with valid 0. The
     * header reports the full-file signature with csVersion 1. Only the file stream is closed
     * here; the caller keeps ownership of outputStream.
     */
    public static void sendFile(long offset, String checksum, int csVersion, DataOutputStream outputStream, File file) {
        String calcChecksum;
        if (file == null || !file.exists()) {
            HttpUtils.sendStatus(outputStream, 404);
            return;
        }
        // Resume from the offset only when the client's checksum matches the file
        long checksumOffset = 0;
        int valid = 0;
        if (checksum != null && checksum.equals(calcChecksum = FileSignatures.getSignature(file, csVersion))) {
            checksumOffset = offset;
            valid = 1;
        }
        calcChecksum = FileSignatures.getFileSignature(file);
        calcChecksum = calcChecksum == null ? "" : calcChecksum;
        String contentType = FileUtils2.isPdfFile(file.getPath()) ? "application/pdf" : "multipart/x-zip";
        long offset1 = checksumOffset;
        String header = HttpUtils.buildRangeHeader(200, file, contentType, calcChecksum, 1, valid, checksumOffset);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            if (valid == 1) {
                inputStream.skip(offset1);
            }
        } catch (Exception ex) {
            String error404 = HttpUtils.buildHeader(404, -1, null);
            HttpUtils.writeUtf8(outputStream, error404);
            return;
        }
        try {
            HttpUtils.writeUtf8(outputStream, header);
            byte[] buffer = new byte[4096];
            int count = -1;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String buildCacheHeader(int statusCode, long contentLength, String contentType, String cacheControl) {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.0 ").append(HttpUtils.statusLine(statusCode)).append("\r\n");
        sb.append("Connection: close\r\n");
        if (cacheControl != null) {
            sb.append("Cache-Control: ").append(cacheControl).append("\r\n");
            sb.append("Pragma: ").append(cacheControl).append("\r\n");
        }
        if (contentLength > 0) {
            sb.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Codes not listed, 501 included, fall through to "501 Not Implemented".
     */
    private static String statusLine(int statusCode) {
        switch (statusCode) {
            case 200: {
                return "200 OK";
            }
            case 302: {
                return "302 Moved Temporarily";
            }
            case 400: {
                return "400 Bad Request";
            }
            case 403: {
                return "403 Forbidden";
            }
            case 404: {
                return "404 Not Found";
            }
            case 500: {
                return "500 Internal Server Error";
            }
        }
        return "501 Not Implemented";
    }

    /**
     * Turns "+" into a space and decodes %XX escapes as UTF-8. It returns null only if UTF-8 is
     * reported as unsupported.
     */
    public static String decodeUrl(String url) {
        String url1 = null;
        try {
            url1 = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return url1;
    }

    /**
     * "a=1&b=&c" gives a=1, b="" and c="". Values are not URL-decoded, text after a second "=" is
     * lost ("k=a=b" keeps "a"), and a repeated key keeps its last value. A null query string is
     * caught and yields an empty map.
     */
    public static Map<String, String> parseQuery(String queryString) {
        Map<String, String> paramsMap = new HashMap<>();
        try {
            String[] params = queryString.split("&");
            for (String param : params) {
                String[] pos = param.split("=");
                paramsMap.put(pos.length > 0 ? pos[0] : "", pos.length > 1 ? pos[1] : "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return paramsMap;
    }
}
