/*
 * Base for requests that turn a raw OkHttp response into a typed result.
 */
package hf.lib.http.bean;

import okhttp3.Response;

/**
 * 请求的基类：解析服务器的返回
 */
public abstract class FRequest<T> {
    public abstract T parseResponse(Response response);
}
