package hf.lib.http.bean;

import hf.lib.http.data.ReqMode;

import java.util.Map;

/**
 * String and InputStream request constructors are package-private, so these methods are how
 * outside code creates them.
 */
public class RequestFactory {
    /**
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param sAesKey 本地缓存加密Key
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static StringRequest getStringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, String appendUA){
        // sAesKey encrypts the cached text on write and decrypts it on read. Reads only work with
        // the same key used to write.
        return new StringRequest(url, reqMode, absCachePath, sAesKey, appendUA);
    }

    /**
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param sAesKey 本地缓存加密Key
     * @param mapBody 请求正文：支持文件和其他字符串
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static StringRequest getFileStringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, Map<String, ?> mapBody, String appendUA){
        StringRequest stringRequest = getStringRequest(url, reqMode, absCachePath, sAesKey, appendUA);
        // A null or empty mapBody attaches no body.
        stringRequest.setFileBody(mapBody);
        return stringRequest;
    }

    /**
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param sAesKey 本地缓存加密Key
     * @param mapBody 请求正文：支持文件和其他字符串
     * @param mapHeader 请求头
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static StringRequest getFileStringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, Map<String, ?> mapBody, Map<String, String> mapHeader, String appendUA){
        StringRequest stringRequest = getFileStringRequest(url, reqMode, absCachePath, sAesKey, mapBody, appendUA);
        // Headers are added after the body. A null or empty mapHeader adds nothing.
        stringRequest.setHeader(mapHeader);
        return stringRequest;
    }

    /**
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param sAesKey 本地缓存加密Key
     * @param mapBody 请求正文：支持表单
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static StringRequest getFormStringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, Map<String, String> mapBody, String appendUA) {
        StringRequest stringRequest = getStringRequest(url, reqMode, absCachePath, sAesKey, appendUA);
        // Only entries with a non-empty key and value go into the form.
        stringRequest.setFormBody(mapBody);
        return stringRequest;
    }

    /**
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param sAesKey 本地缓存加密Key
     * @param mapBody 请求正文：支持表单
     * @param mapHeader 请求头
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static StringRequest getFormStringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, Map<String, String> mapBody, Map<String, String> mapHeader, String appendUA) {
        StringRequest stringRequest = getFormStringRequest(url, reqMode, absCachePath, sAesKey, mapBody, appendUA);
        // Headers are added after the body. A null or empty mapHeader adds nothing.
        stringRequest.setHeader(mapHeader);
        return stringRequest;
    }

    /**
     *
     * @param url 绝对路径
     * @param reqMode 请求模式
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static InputStreamRequest getInputStreamRequest(String url, ReqMode reqMode, String absCachePath, String appendUA) {
        return new InputStreamRequest(url, reqMode, absCachePath, appendUA);
    }

    /**
     *
     * @param url 绝对路径
     * @param absCachePath 本地缓存路径（绝对路径）
     * @param appendUA 追加到 User-Agent 末尾的内容
     */
    public static ImageRequest getImageRequest(String url, String absCachePath, String appendUA) {
        // Images always use NONE_CACHE_REQUEST_NETWORK, which is not ONLY_REQUEST_NETWORK, so a
        // successful download returns the cache path.
        return new ImageRequest(url, ReqMode.NONE_CACHE_REQUEST_NETWORK, absCachePath, appendUA);
    }
}
