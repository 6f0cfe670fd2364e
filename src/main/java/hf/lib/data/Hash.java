/*
 * Computes hex digests of a file or a byte array with MessageDigest, and uses SHA512 when no
 * algorithm is named. Both paths feed the bytes into the digest and format the result with
 * StrUtil.byte2hex. An unknown algorithm name, an unreadable file or a null array is caught and
 * returns null.
 */
package hf.lib.data;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * hash 计算
 */
public class Hash
{
    public static final String HASH_MD5    = "MD5";
    public static final String HASH_SHA1   = "SHA1";
    public static final String HASH_SHA256 = "SHA256";
    public static final String HASH_SHA384 = "SHA384";
    public static final String HASH_SHA512 = "SHA512";

    /**
     * 文件 SHA512 计算
     */
    public static String getFileHash (final String sPath)
    {
        return getFileHash(sPath, Hash.HASH_SHA512);
    }

    public static String getFileHash (final String sPath, final String hashType)
    {
        if (Empty.isEmpty(sPath) || Empty.isEmpty(hashType)) return null;
        InputStream fis = null;
        try
        {
            fis = new FileInputStream(sPath);
            final byte[] buffer = new byte[2048];
            final MessageDigest md = MessageDigest.getInstance(hashType);
            int numRead = 0;
            // The file is streamed in 2048-byte chunks rather than loaded whole; read returns -1
            // at end of file, which ends the loop.
            while ((numRead = fis.read(buffer)) > 0)
                md.update(buffer, 0, numRead);
            return StrUtil.byte2hex(md.digest());
        }
        catch (final Exception exc)
        {
            exc.printStackTrace();
            Logger.e("getFileHash() " + exc.toString());
        }
        finally
        {
            // Closing sits in finally, so the stream is released whether hashing finished or
            // threw.
            try
            {
                if (fis != null) fis.close();
            }
            catch (final Exception exc)
            {
                exc.printStackTrace();
            }
        }
        return null;
    }

    public static String getFileHash (final byte[] bytes)
    {
        return getFileHash(bytes, Hash.HASH_SHA512);
    }

    public static String getFileHash (final byte[] bytes, final String hashType)
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance(hashType);
            md.update(bytes, 0, bytes.length);
            return StrUtil.byte2hex(md.digest());
        }
        catch (final Exception exc)
        {
            exc.printStackTrace();
        }
        return null;
    }
}
