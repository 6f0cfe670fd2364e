/*
 * String helpers for MD5 hex digests, byte-to-hex conversion, path and URL checks,
 * percent-encoding of characters a header cannot carry, and reading a stream into text. Failures
 * inside them are logged through Logger and returned as null instead of being thrown.
 */
package hf.lib.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class StrUtil
{
    public static final String UTF_8 = "UTF-8";

    private static final String HEX = "0123456789ABCDEF";

    public static String getMD5Lower (final String value)
    {
        // Lowers the case of the upper-case digest and passes on its null for a null input or a
        // failed digest.
        final String md5 = getMD5Upper(value);
        return md5 == null ? null : md5.toLowerCase();
    }

    /**
     * UTF-8 字节的 MD5，32 位十六进制
     */
    public static String getMD5Upper (final String value)
    {
        if (value == null) return null;
        try
        {
            // The digest is taken over the UTF-8 bytes, so the same text gives the same 32 hex
            // digits whatever the platform charset is.
            return byte2hex(MessageDigest.getInstance("MD5").digest(value.getBytes(UTF_8)));
        }
        catch (final Exception exc)
        {
            Logger.e("getMD5Upper() " + exc.toString());
        }
        return null;
    }

    public static String byte2hex (final byte[] bytes)
    {
        if (bytes == null) return null;
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes)
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        return sb.toString();
    }

    /**
     * 路径结尾补一个分隔符
     */
    public static String patchSeparator (final String path)
    {
        // Null and empty paths are returned as given, with no separator added.
        if (Empty.isEmpty(path) || path.endsWith(File.separator)) return path;
        return path + File.separator;
    }

    /**
     * Header 不能携带的字符(制表符及 32..126 以外)以 UTF-8 百分号编码，其余保留
     */
    public static String zh2url (final String value)
    {
        if (Empty.isEmpty(value)) return value;
        final StringBuilder sb = new StringBuilder();
        try
        {
            for (int i = 0; i < value.length(); )
            {
                // Walking by code point keeps a surrogate pair together, so a character outside
                // the basic plane is encoded as one four-byte UTF-8 sequence.
                final int cp = value.codePointAt(i);
                final String ch = new String(Character.toChars(cp));
                // Tab and printable ASCII, space included, pass through unchanged; a line feed
                // becomes %0A and 'é' becomes %C3%A9.
                if (cp == '\t' || (cp >= 32 && cp <= 126)) sb.append(ch);
                else sb.append(URLEncoder.encode(ch, UTF_8));
                i += Character.charCount(cp);
            }
        }
        catch (final Exception exc)
        {
            Logger.e("zh2url() " + exc.toString());
            // An encoding failure gives null, never a partly encoded string.
            return null;
        }
        return sb.toString();
    }

    /**
     * 读取整个流为字符串，charset 为空时用 UTF-8
     */
    public static String getString (final InputStream in, final String charset)
    {
        if (in == null) return null;
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int len;
            // With a non-empty buffer, read waits for at least one byte, so only -1 at the end of
            // the stream stops the loop. The stream is not closed here; the caller keeps it.
            while ((len = in.read(buffer)) > 0)
                out.write(buffer, 0, len);
            // An unknown charset name throws, is logged, and gives null.
            return out.toString(Empty.isEmpty(charset) ? UTF_8 : charset);
        }
        catch (final Exception exc)
        {
            Logger.e("getString() " + exc.toString());
        }
        return null;
    }

    public static boolean isUrl (final String url)
    {
        if (Empty.isEmpty(url)) return false;
        final String lower = url.toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }
}
