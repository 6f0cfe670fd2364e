/*
 * Keeps a small JSON record next to each cache file, at the cache path plus ".header". The record
 * holds the charset, the server's Last-Modified value and the cache file's modification time.
 * saveHeaderInfo writes it to the path stored in the HeaderInfo, and getHeaderInfo rebuilds a
 * HeaderInfo from the record for a given cache path.
 */
package hf.lib.http.data;

import hf.lib.data.Empty;
import hf.lib.data.JsonBase;
import hf.lib.data.Logger;
import hf.lib.http.bean.HeaderInfo;
import hf.lib.http.util.IO;

import org.json.JSONObject;

/**
 * 缓存文件旁的记录文件，保存 HeaderInfo
 */
public class HeaderEntry {
    private static final String SUFFIX = ".header";

    private static final String KEY_CHARSET = "charset";
    private static final String KEY_IF_MODIFIED_SINCE = "ifModifiedSince";
    private static final String KEY_FILE_LAST_MODIFIED = "fileLastModified";

    /**
     * 缓存文件对应的记录文件路径
     */
    public String convert(String cachePath) {
        return Empty.isEmpty(cachePath) ? null : cachePath + SUFFIX;
    }

    public boolean saveHeaderInfo(HeaderInfo info) {
        if (info == null || Empty.isEmpty(info.sHeaderFilePath)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null field is simply absent
            // from the record; when it is read back, JsonBase.getString turns the missing key into
            // an empty string.
            json.put(KEY_CHARSET, info.sCharset);
            json.put(KEY_IF_MODIFIED_SINCE, info.sIfModifiedSince);
            json.put(KEY_FILE_LAST_MODIFIED, info.sFileLastModified);
            // Returns whatever IO.write reports; a JSON error is logged and gives false.
            return IO.write(info.sHeaderFilePath, json.toString());
        } catch (Exception exc) {
            Logger.e("saveHeaderInfo " + exc.toString());
        }
        return false;
    }

    public HeaderInfo getHeaderInfo(String cachePath) {
        if (Empty.isEmpty(cachePath)) {
            return null;
        }
        String path = convert(cachePath);
        // Text that does not parse to a JSON object, including null, gives null here, and the
        // method then returns null.
        JSONObject json = JsonBase.s2Json(IO.read(path));
        if (json == null) {
            return null;
        }
        HeaderInfo info = new HeaderInfo();
        info.sHeaderFilePath = path;
        info.sCharset = JsonBase.getString(json, KEY_CHARSET);
        info.sIfModifiedSince = JsonBase.getString(json, KEY_IF_MODIFIED_SINCE);
        info.sFileLastModified = JsonBase.getString(json, KEY_FILE_LAST_MODIFIED);
        return info;
    }
}
