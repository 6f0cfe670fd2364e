/*
 * Callbacks for one ReqOkHttp call: start, parsed result, or failure codes.
 */
package hf.lib.http.ifs;

/**
 * ReqOkHttp 的回调
 */
public interface IOkHttpBase<T> {
    void onStart();

    void onResponse(T t, int httpCode);

    void onFailure(int code, int errorCode, String msgError);
}
