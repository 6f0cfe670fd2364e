package hf.lib.http.data;

/**
 * 请求模式，由 HttpRequest.handleCacheByMode 处理
 */
public enum ReqMode {
    /** 先读缓存，再进行网络请求 */
    CACHE_THEN_REQUEST_NETWORK,
    /** 网络请求失败时读缓存 */
    REQUEST_NETWORK_FAILED_READ_CACHE,
    /** 服务器返回 304 时读缓存 */
    REQUEST_NETWORK_NOT_MODIFIED_READ_CACHE,
    /** 网络请求并写入缓存 */
    REQUEST_NETWORK_BY_CACHE,
    /** 只进行网络请求，不写缓存 */
    ONLY_REQUEST_NETWORK,
    /** 只读缓存 */
    ONLY_READ_CACHE,
    /** 无缓存时进行网络请求 */
    NONE_CACHE_REQUEST_NETWORK
}
