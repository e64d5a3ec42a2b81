/*
 * Stores the files of a multipart HTTP upload whose body is read straight off a stream.
 * receiveFile writes one part's data to disk up to the CRLF-dashes-boundary delimiter, using the
 * KMP search helpers in HttpUtils. When more parts follow, it hands the leftover bytes to
 * receiveMultipart, which parses the next part's headers for a filename and calls receiveFile
 * again, so each further part adds one level of recursion. The bytes already in hand and the
 * running count of body bytes consumed are passed down at each step, so the last part can be
 * recognised against contentLength. The returned int counts the files stored, or is 0 on failure.
 */
package com.soldetra.soldetra.sharefiles.transfer.upload;

import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadHelper {

    /**
     * 接收文件
     *
     * @param preRead       socket开始读到的文件信息
     * @param boundary      用于文件分割
     * @param filename      文件名
     * @param fileDir       文件路径
     * @param contentLength 文件总大小 = 包括文件信息部分 和 文件实体部分 的大小
     * @param readedCount   已经读取的文件总大小 = 文件信息部分 和 文件实体部分
     * @param preReadLength 已经读取文件的大小 = 文件实体部分的大小
     * @param imageFlag     图片标识
     * @return 失败时返回 0
     */
    public static int receiveFile(
            byte[] preRead,
            String boundary,
            String filename,
            String fileDir,
            long contentLength,
            long readedCount,
            long preReadLength,
            int imageFlag,
            InputStream input,
            DataOutputStream output) {
        // Accumulates the count from nested receiveMultipart calls; the finally block adds one for
        // this file only when success was set. For example, two parts in one chunk give 1 from the
        // nested call plus 1 here, which is 2.
        int finished = 0;
        // 是否已成功接收
        boolean success = false;
        // For boundary "xyz" this is the 7-byte "\r\n--xyz"; none of these bytes belong to the
        // file.
        String endBoundary = "\r\n--" + boundary;
        // 检测文件路径
        String filepath;
        // With -1, which receiveMultipart always passes, the path goes through
        // FileUtils2.getUniquePath; any other flag uses the exact name, truncating the file unless
        // the flag is 1.
        if (imageFlag == -1) {
            filepath = FileUtils2.getUniquePath(fileDir + File.separator + filename);
        } else { // 不生成新文件名
            filepath = fileDir + File.separator + filename;
        }
        // A path outside fileDir is blanked, so nothing is opened, success stays false and 0 is
        // returned.
        if (!isInsideDir(fileDir, filepath)) {
            filepath = "";
        }

        // Built once and reused for every delimiter search in this call.
        int[] fail = HttpUtils.computeFailureTable(endBoundary.getBytes());
        DataOutputStream fileDos = null;

        if (!"".equals(filepath)) {
            try {
                // imageFlag 为 1 时追加写入
                fileDos = new DataOutputStream(new FileOutputStream(filepath, imageFlag == 1));
                // nEnd is where endBoundary starts in the first chunk. A negative value means it
                // was not found.
                int nEnd = HttpUtils.kmpSearch(
                        preRead,
                        endBoundary.getBytes(),
                        fail);
                // 首包中已包含结束边界
                if ((nEnd >= 0)) {
                    // Writes preRead up to the delimiter and closes fileDos; a failure arrives as
                    // a RuntimeException in the catch below and yields 0.
                    writeUntilBoundary(preRead, endBoundary, fail, fileDos);

                    // Last part: at most 4 bytes of the declared body remain and the delimiter
                    // plus 4 bytes reaches the end of the data in hand. For example, contentLength
                    // 1000 and readedCount 997 leave 3 bytes, drained by one read into a 10-byte
                    // buffer so they do not stay in the stream.
                    if ((contentLength - readedCount) <= 4L
                            && ((nEnd + endBoundary.length() + 4) >= preReadLength)) {// 最后一个文件
                        // 有2个回车换行，需要读完
                        if ((contentLength - readedCount) > 0L) {
                            byte[] reserve = new byte[10];
                            input.read(reserve);
                        }

                        success = true;
                    } else { // 有多个文件
                        // Another part starts in preRead; receiveMultipart returns how many later
                        // files were stored, and this file is still counted once in the finally
                        // block.
                        finished = receiveMultipart(preRead, boundary, fileDir, contentLength, readedCount, preReadLength, input, output);
                        success = true;
                    }
                } else {// 首包没有包含全文件，兼顾content-Length == 0 的情况，不做空文件过滤
                    // The delimiter was not in the first chunk, so data is streamed in 4096-byte
                    // reads while the last kmpKeepNum bytes are held back; without that, a
                    // delimiter split across two reads would be half written and never found.
                    byte[] next = new byte[4096];
                    int count;
                    // For example, boundary "xyz" gives a 7-byte delimiter, so 17 bytes are held;
                    // a 100-byte preRead writes 83 now and keeps 17 in kmpBuffer.
                    int kmpKeepNum = (endBoundary.length() + 10);
                    boolean isKeep = false;
                    byte[] kmpBuffer = new byte[kmpKeepNum];
                    byte[] kmpSegment;
                    // A preRead no longer than the hold-back size is written whole, and nothing is
                    // kept.
                    if (preReadLength <= kmpKeepNum) {
                        fileDos.write(preRead);
                        fileDos.flush();
                        isKeep = false;
                    } else {
                        fileDos.write(preRead, 0, (int) preReadLength - kmpKeepNum);
                        System.arraycopy(preRead, (int) preReadLength - kmpKeepNum, kmpBuffer, 0, kmpKeepNum);// 只保留一部分
                        fileDos.flush();
                        isKeep = true;
                    }
                    long lastReadTime = System.currentTimeMillis();
                    while (true) {
                        // A count of 0 is polled every 100 ms and fails after 5 s without data; a
                        // negative count fails at once. In both cases success stays false, so a
                        // file made under flag -1 is deleted.
                        count = HttpUtils.readAvailable(input, next, 4096);
                        if (count > 0) {
                            lastReadTime = System.currentTimeMillis();
                        } else if (count == 0) {
                            // 如果5s没有收到数据，认为连接已经断开
                            if (System.currentTimeMillis() - lastReadTime > 5000) {
                                finished = 0;
                                break;
                            } else {
                                Thread.sleep(100);
                                continue;
                            }
                        } else if (count < 0) {
                            finished = 0;
                            break;
                        }
                        // Counts only newly read bytes, not held-back ones, so the total stays
                        // comparable with contentLength.
                        readedCount += count;
                        // The search covers the held bytes followed by the new read, for example
                        // 17 + 4096 = 4113 bytes.
                        if (isKeep) {
                            kmpSegment = new byte[kmpKeepNum + count];
                            System.arraycopy(kmpBuffer, 0, kmpSegment, 0, kmpKeepNum);
                            System.arraycopy(next, 0, kmpSegment, kmpKeepNum, count);
                        } else {
                            kmpSegment = new byte[count];
                            System.arraycopy(next, 0, kmpSegment, 0, count);
                        }

                        if ((nEnd = HttpUtils.kmpSearch(
                                kmpSegment,
                                endBoundary.getBytes(),
                                fail)) >= 0) {

                            // ---写文件完成---//
                            byte[] writeBuffer = new byte[nEnd];
                            System.arraycopy(
                                    kmpSegment,
                                    0,
                                    writeBuffer,
                                    0,
                                    nEnd);
                            // Everything before the delimiter goes to the file, including
                            // held-back bytes not yet written.
                            fileDos.write(writeBuffer);
                            fileDos.flush();

                            // Same last-part test as for the first chunk, but measured against
                            // this read's count.
                            if (((contentLength - readedCount) <= 4L)
                                    && ((nEnd + endBoundary.length() + 4) >= count)) {// 最后一个文件
                                // 有2个回车换行，需要读完
                                if ((contentLength - readedCount) > 0L) {
                                    byte[] reserve = new byte[10];
                                    input.read(reserve);
                                }
                                success = true;
                                break;
                            } else {// 有多个文件
                                // The whole segment is handed on; receiveMultipart locates the
                                // boundary in it itself.
                                finished = receiveMultipart(
                                        kmpSegment,
                                        boundary,
                                        fileDir,
                                        contentLength,
                                        readedCount,
                                        kmpSegment.length,
                                        input,
                                        output);
                                success = true;
                                break;
                            }
                        }

                        // With no delimiter found, the held bytes are now known to be file data
                        // and are written before the new ones, keeping byte order.
                        if (isKeep) {
                            fileDos.write(kmpBuffer);
                        }

                        // Holds back the last kmpKeepNum bytes of this read; a shorter read is
                        // written in full and nothing is held.
                        if (count >= (kmpKeepNum)) {
                            fileDos.write(next, 0, count - kmpKeepNum);
                            // 保留一部分
                            System.arraycopy(next, count - kmpKeepNum, kmpBuffer, 0, kmpKeepNum);
                            isKeep = true;
                        } else { // 小于就不需要了
                            fileDos.write(next, 0, count);
                            isKeep = false;
                        }

                        fileDos.flush();

                    }
                }

            } catch (Exception e) {
                // Any I/O error, an interrupted sleep, or an exception from writeUntilBoundary or
                // a nested receiveMultipart sets the count to 0.
                finished = 0;
                e.printStackTrace();
            } finally {
                if (fileDos != null) {
                    try {
                        // Placed here so the increment happens only when fileDos was opened and
                        // success was set.
                        if (success)
                            finished++;
                        fileDos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }// end if

        // For generated names, a failed file is deleted and a finished one is passed to
        // FileUtils2.scanMediaFile; for fixed names, the file is kept and only the count is reset.
        if (imageFlag == -1) {
            if (!success) {
                File file = new File(filepath);
                file.delete();
            } else {
                FileUtils2.scanMediaFile(filepath);
            }
        } else {
            if (!success) {
                finished = 0;
            }
        }

        return finished;
    }

    /**
     * Both paths are canonicalised, resolving .. and links, and the target must start with the
     * base plus a separator. For example, base /data/in with filename ../x becomes /data/x and is
     * rejected, as are /data/in2/x and /data/in itself; an IOException also counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 循环接收文件
     *
     * @param preRead       socket开始读到的文件信息
     * @param boundary      用于文件分割
     * @param fileDir       文件路径
     * @param contentLength 文件总大小 = 包括文件信息部分 和 文件实体部分 的大小
     * @param readedCount   已经读取的文件总大小 = 文件信息部分 和 文件实体部分
     * @param preReadLength 已经读取文件的大小 = 文件实体部分的大小
     */
    public static int receiveMultipart(
            byte[] preRead,
            String boundary,
            String fileDir,
            long contentLength,
            long readedCount,
            long preReadLength,
            InputStream input,
            DataOutputStream output) {

        int finished = 0;

        // Built for the bare boundary rather than the delimiter, so the search finds the first
        // place the boundary text occurs.
        int[] failArr = HttpUtils.computeFailureTable(boundary.getBytes());
        int nStart = HttpUtils.kmpSearch(preRead, boundary.getBytes(), failArr);

        // 要求一个边界包含文件的基本信息
        // boundary+
        // 2个换行+"Content-Disposition: form-data; name=\"file\";
        // filename=\"dddd.dar\""+2个换行+"Content-Type:
        // application/octet-stream"+两个换行
        int informationLength = (int) preReadLength - nStart;
        // Runs from the boundary to the end of the bytes in hand: nStart 10 with preReadLength 300
        // gives 290 bytes.
        byte[] rest = new byte[informationLength];
        System.arraycopy(preRead, nStart, rest, 0, informationLength);
        // 整个分段完全包含在 rest中,
        // 拆分信息 和 文件数据
        int preInfoEnd = HttpUtils.indexOfString(rest, "\r\n\r\n");
        // A part's headers end at the first blank line; if it is not yet in hand, the else branch
        // reads more.
        if (preInfoEnd > 0) {
            String preInfoString = new String(rest, 0, preInfoEnd);

            // The filename runs from just after filename=" to the last double quote in the header
            // block, so ...filename="a.txt" gives a.txt.
            int filenameStart = preInfoString.indexOf("filename=\"");
            int filenameEnd = preInfoString.lastIndexOf("\"");
            String filename = preInfoString.substring(
                    filenameStart + "filename=\"".length(),
                    filenameEnd);
            // 取实体部分数据
            byte[] preWriteSeg = new byte[informationLength - preInfoEnd - "\r\n\r\n".getBytes().length];
            // These are the part's first data bytes: with 290 bytes in rest and the blank line at
            // 120, that is 290 - 120 - 4 = 166 bytes.
            System.arraycopy(rest, preInfoEnd + "\r\n\r\n".getBytes().length, preWriteSeg, 0, preWriteSeg.length);

            // Later files always use flag -1; the returned count covers this file and any after
            // it.
            finished = receiveFile(preWriteSeg,
                    boundary,
                    filename,
                    fileDir,
                    contentLength,
                    readedCount,
                    preWriteSeg.length,
                    -1,
                    input,
                    output);

        } else {
            try {
                // Reads up to 400 more bytes, appends them to rest and retries the parse, adding
                // the bytes read to readedCount so the last-part test stays in step with
                // contentLength.
                byte[] preRead2 = new byte[400];
                int read2Len = input.read(preRead2);
                byte[] newPreRead = new byte[informationLength + read2Len];
                System.arraycopy(rest, 0, newPreRead, 0, rest.length);
                System.arraycopy(preRead2, 0, newPreRead, rest.length, read2Len);
                // 重新合并读取
                finished = receiveMultipart(newPreRead, boundary, fileDir, contentLength,
                        readedCount + read2Len, newPreRead.length, input, output);
            } catch (Exception e) {
                // Any exception here is printed, and 0 is returned.
                e.printStackTrace();
            }
        }

        return finished;
    }

    /**
     * 写入到分割符为止，然后关闭输出流
     */
    public static void writeUntilBoundary(byte[] preRead, String endBoundary, int[] fail,
                                          DataOutputStream fileDos) {
        int nEnd;
        try {
            // Only bytes before the first delimiter are written; a match at index 0 means an empty
            // part, and no match writes nothing.
            nEnd = HttpUtils.kmpSearch(preRead, endBoundary.getBytes(), fail);
            if (nEnd > 0) {
                // ---写文件完成---//
                fileDos.write(preRead, 0, nEnd);
                fileDos.flush();
            }
            // Closed on every path that does not throw, so callers must not write to fileDos
            // afterwards.
            fileDos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked so that receiveFile's catch sees the failure and returns 0.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the service whether the peer device (id and uid from the request headers) may use the
     * peer API; the service forwards this to its ServerCallback.verifyAccess.
     *
     * @param deviceId the peer's deviceId
     */
    public static boolean verifyPeerAccess(String deviceId, long userId, HttpServerService service) {
        // A null service returns false without asking.
        return service != null ? service.verifyAccess(deviceId, userId) : false;
    }

}
