/*
 * File checks by absolute path: the lookup returns a File only when it exists and is readable. The
 * size and modification-time helpers build on that lookup and report 0 otherwise, so 0 cannot tell
 * a missing file from an empty one.
 */
package hf.lib.file;

import hf.lib.data.Empty;

import java.io.File;

public class FileUtil
{
    /**
     * 文件存在且可读时返回 File，否则 null
     */
    public static File isExists (final String absPath)
    {
        if (Empty.isEmpty(absPath)) return null;
        final File file = new File(absPath);
        return (file.exists() && file.canRead()) ? file : null;
    }

    /**
     * 最后修改时间，文件不存在时为 0
     */
    public static long fileLastModify (final String absPath)
    {
        final File file = isExists(absPath);
        return file == null ? 0 : file.lastModified();
    }

    /**
     * 文件大小(byte)
     */
    public static long size (final String absPath)
    {
        final File file = isExists(absPath);
        return file == null ? 0 : file.length();
    }
}
