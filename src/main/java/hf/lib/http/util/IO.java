/*
 * Reads and writes files with Okio for the HTTP layer, optionally passing string content through
 * AESJava when a key is given. Each write method streams into a sibling temp file named path plus
 * ".hf" and then renames it onto the target path, creating parent directories first through
 * mkdirs. saveFile chains a write with writeHeaderInfo, which stores the path as converted by
 * HeaderEntry, the charset, the If-Modified-Since value and the file's last-modified time.
 * Failures are printed and reported as null or false, never thrown.
 */
package hf.lib.http.util;

import hf.lib.data.AESJava;
import hf.lib.data.Empty;
import hf.lib.data.StrUtil;
import hf.lib.http.bean.HeaderInfo;
import hf.lib.http.data.HeaderEntry;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * Http IO
 */
public class IO {

    /**
     * Header info is written only after the content write succeeds, so the recorded last-modified
     * time belongs to the renamed file.
     */
    public static boolean saveFile(String path, InputStream inputStream, long contentLength, String ifModifiedSince, String charset) {
        boolean isSuc = write(path, inputStream, contentLength);
        if (isSuc) {
            writeHeaderInfo(path, ifModifiedSince, charset);
        }
        return isSuc;
    }

    /**
     * The key is null, so the text is stored unencrypted, encoded with the given charset or UTF-8
     * when that is empty.
     */
    public static boolean saveFile(String path, String value, String ifModifiedSince, String charset) {
        boolean isSuc = write(path, value, charset, null);
        if (isSuc) {
            writeHeaderInfo(path, ifModifiedSince, charset);
        }
        return isSuc;
    }

    /**
     * Callers ignore the result, so a failed header save does not change saveFile's return value.
     */
    private static boolean writeHeaderInfo(String path, String ifModifiedSince, String charset) {
        if (!Empty.isEmpty(path)) {
            HeaderEntry entry = new HeaderEntry();
            HeaderInfo hInfo = new HeaderInfo();
            hInfo.sHeaderFilePath = entry.convert(path);
            hInfo.sCharset = charset;
            hInfo.sIfModifiedSince = ifModifiedSince;
            long lLast = fileLastModify(path);
            // A missing or unreadable file gives 0, stored as an empty string; 12345 would be
            // stored as "12345".
            hInfo.sFileLastModified = "" + (lLast > 0 ? lLast : "");
            return entry.saveHeaderInfo(hInfo);
        }
        return false;
    }

    /*
     * read file
     */
    public static String read(String absPath) {
        return read(absPath, null, null);
    }

    /*
     * read file
     */
    public static String read(String absPath, String charset) {
        return read(absPath, charset, null);
    }

    /*
     * read file
     */
    public static String read(String absPath, String charset, String key) {
        // Missing, unreadable or undecodable files all yield null, the same as an empty path.
        if (Empty.isEmpty(absPath)) {
            return null;
        }
        BufferedSource bufferedSource = null;
        try {
            File file = new File(absPath);
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            bufferedSource = Okio.buffer(Okio.source(file));
            // UTF-8 applies only when no charset is given, but the decrypt call below still
            // receives the caller's charset unchanged.
            String msg = bufferedSource.readString(Charset.forName(!Empty.isEmpty(charset) ? charset : StrUtil.UTF_8));
            msg = !Empty.isEmpty(key) ? new AESJava(key).decrypt(msg, charset) : msg;
            return msg;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /*
     * read Bytes from file
     */
    public static byte[] readToBytes(String absPath) {
        // No existence check here; opening a missing file throws, and the catch turns that into
        // null.
        if (Empty.isEmpty(absPath)) {
            return null;
        }
        BufferedSource bufferedSource = null;
        try {
            File file = new File(absPath);
            bufferedSource = Okio.buffer(Okio.source(file));
            return bufferedSource.readByteArray();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /*
     * read InputStream from file
     */
    public static InputStream readToInputStream(String absPath) {
        if (Empty.isEmpty(absPath)) {
            return null;
        }
        BufferedSource bufferedSource = null;
        try {
            File file = new File(absPath);
            bufferedSource = Okio.buffer(Okio.source(file));
            // The whole file is loaded into memory; an empty file yields null rather than an empty
            // stream.
            byte[] bsEncrypt = bufferedSource.readByteArray();
            if (Empty.isEmpty(bsEncrypt)) {
                return null;
            }
            return new ByteArrayInputStream(bsEncrypt);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /*
     * write String
     */
    public static boolean write(String absPath, String value) {
        return write(absPath, value, null);
    }

    /*
     * write String
     */
    public static boolean write(String absPath, String value, String key) {
        // The public string writes always encode as UTF-8.
        return write(absPath, value, StrUtil.UTF_8, key);
    }

    /*
     * write String
     */
    private static boolean write(String absPath, String value, String charset, String key) {
        // Null is rejected but an empty string passes and produces an empty file.
        if (Empty.isEmpty(absPath) || value == null) {
            return false;
        }
        BufferedSink bufferedSink = null;
        try {
            if (!mkdirs(absPath)) {
                return false;
            }
            // tmp file
            File tmpFile = new File(absPath + ".hf");
            bufferedSink = Okio.buffer(Okio.sink(tmpFile));
            // Encryption runs before charset encoding, so the ciphertext is written as a string.
            bufferedSink.writeString(!Empty.isEmpty(key) ? new AESJava(key).encrypt(value, charset) : value,
                    Charset.forName(!Empty.isEmpty(charset) ? charset : StrUtil.UTF_8));
            bufferedSink.flush();
            // rename
            return tmpFile.renameTo(new File(absPath));
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        } finally {
            closeQuietly(bufferedSink);
        }
    }

    /*
     * write inputStream
     */
    private static boolean write(String absPath, InputStream is, long contentLength) {
        // Both overloads accepting a stream close it in the finally block, whatever the outcome.
        if (Empty.isEmpty(absPath) || is == null) {
            return false;
        }
        BufferedSource bufferedSource = null;
        Sink sink = null;
        try {
            if (!mkdirs(absPath)) {
                return false;
            }
            // tmp file
            File fTmp = new File(absPath + ".hf");
            bufferedSource = Okio.buffer(Okio.source(is));
            // The sink is assigned inline so the finally block can close it even if readAll fails
            // partway.
            bufferedSource.readAll(sink = Okio.sink(fTmp));
            // This rejects only an empty temp file. A non-empty file passes even when its length
            // differs from contentLength or contentLength is unknown.
            if ((contentLength <= 0 || contentLength != fTmp.length()) && fTmp.length() <= 0) {
                return false;
            }
            // rename
            return fTmp.renameTo(new File(absPath));
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        } finally {
            try {
                // The caller's stream is closed here, so it cannot be reused after this call.
                is.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            closeQuietly(bufferedSource);
            closeQuietly(sink);
        }
    }

    /*
     * write body
     */
    public static boolean write(String absPath, byte[] body) {
        if (Empty.isEmpty(absPath) || Empty.isEmpty(body)) {
            return false;
        }
        BufferedSink bufferedSink = null;
        try {
            if (!mkdirs(absPath)) {
                return false;
            }
            // tmp file
            File fTmp = new File(absPath + ".hf");
            bufferedSink = Okio.buffer(Okio.sink(fTmp));
            bufferedSink.write(body);
            bufferedSink.flush();
            // Comparing the byte count with the file length after flush makes sure everything
            // reached disk before the rename.
            if (body.length != fTmp.length()) {
                return false;
            }
            // rename
            return fTmp.renameTo(new File(absPath));
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        } finally {
            closeQuietly(bufferedSink);
        }
    }

    private static boolean mkdirs(String absPath) {
        // The parent is everything before the last separator, e.g. "/a/b/c.txt" gives "/a/b". A
        // path with no separator makes substring throw, which each caller's catch turns into
        // false.
        File fDir = new File(absPath.substring(0, absPath.lastIndexOf(File.separator)));
        // Checking exists first lets an already present directory pass, since mkdirs returns false
        // for it.
        return fDir.exists() || fDir.mkdirs();
    }

    /*
     * close obj
     */
    private static void closeQuietly(Closeable closeable) {
        // Close errors are printed rather than thrown, so a finally block can go on closing its
        // other resources.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /*
     * file last modify
     */
    private static long fileLastModify(String absPath) {
        // 0 means the path is empty, missing or unreadable, matching the empty-value case in
        // writeHeaderInfo.
        File file = isExists(absPath);
        return file == null ? 0 : file.lastModified();
    }

    /*
     * exists
     */
    private static File isExists(String absPath) {
        try {
            if (Empty.isEmpty(absPath)) {
                return null;
            }
            File file = new File(absPath);
            // Unreadable files count as absent, the same rule read uses.
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            return file;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
}
