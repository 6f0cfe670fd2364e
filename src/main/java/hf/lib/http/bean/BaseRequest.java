/*
 * Wraps a RequestEx holding the OkHttp request settings and the cache path, and turns either a
 * server response or a local cache file into a typed result T. parseResponse(Response) filters out
 * null responses, 304 replies and missing bodies, reads the charset and Last-Modified headers,
 * then hands the body stream to the subclass's stream overload. The no-argument parseResponse
 * instead passes the stored charset and cache path to the subclass's cache overload. Subclasses
 * write downloaded data through the writeToFile helpers, which always target the cache path fixed
 * at construction.
 */
package hf.lib.http.bean;

import hf.lib.data.Empty;
import hf.lib.data.Logger;
import hf.lib.data.StrUtil;
import hf.lib.http.data.HeaderEntry;
import hf.lib.http.data.ReqMode;
import hf.lib.http.util.IO;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<T> extends FRequest<T>{

    /**
     * Created once in the constructor and shared by every getter and setter here, so body, header
     * and mode changes all land on the same request builder.
     */
    RequestEx reqInfo;

    public BaseRequest(String url){
        this(url, null);
    }

    public BaseRequest(String url, ReqMode reqMode) {
        this(url, reqMode, null, null);
    }

    /**
     * The shorter constructors pass null for the arguments they omit, and RequestEx receives those
     * nulls unchanged.
     */
    public BaseRequest(String url, ReqMode reqMode, String absCachePath, String appendUA){
        reqInfo = new RequestEx(url, reqMode, absCachePath, appendUA);
    }

    public String getUrl() {
        return reqInfo.getUrl();
    }
    public int getMethod() {return reqInfo.getMethod();}

    public void setReqMode(ReqMode reqMode) {
        reqInfo.setReqMode(reqMode);
    }

    public void setFileBody(Map<String, ?> map) {
        reqInfo.setFileBody(map);
    }
    public void setFormBody(Map<String, String> map){
        reqInfo.setFormBody(map);
    }
    public void setHeader(Map<String, String> map){
        reqInfo.setHeader(map);
    }
    public T parseResponse() throws Exception {
        return parseResponse(reqInfo.getCharset(), reqInfo.getCachePath());
    }

    /**
     * 提供字符集和缓存路径
     * 由子类实现如何解析缓存数据
     * @param charset 字符集编码
     * @param absCachePath 缓存文件的绝对路径
     * @return null 失败 解析后的泛型T对象
     * @throws Exception
     */
    public abstract T parseResponse(String charset, String absCachePath) throws Exception;

    /**
     * 提供字符集和 服务器返回的数据流
     * 由子类实现如何解析服务器返回的数据流
     * @param inputStream 服务器返回的数据流
     * @param totalLength 数据长度
     * @param charset 字符集编码
     * @param mLastModified 最新更新时间
     * @return null 失败 解析后的泛型T对象
     * @throws Exception
     */
    public abstract T parseResponse(InputStream inputStream, long totalLength, String charset, String mLastModified) throws Exception;

    @Override
    public T parseResponse(Response response) {
        try {
            if(response == null) {
                return null;
            }

            // A 304 reply returns null exactly like a failure, so a null result alone does not
            // tell "unchanged on server" apart from an error.
            if(response.code() == 304) {
                return null;
            }
            ResponseBody resBody = response.body();
            if(resBody == null) {
                return null;
            }
            // The charset comes from a response header literally named charset, not from
            // Content-Type; when that header is absent, UTF-8 is used.
            String charset = response.header("charset", StrUtil.UTF_8);
            String mLastModified = response.header("Last-Modified");
            Logger.i("服务器返回 If-Modified-Since " + mLastModified);

            InputStream inputStream = resBody.byteStream();
            // OkHttp reports -1 for contentLength when the length is unknown, and subclasses
            // receive that value as is.
            return parseResponse(inputStream, resBody.contentLength(), charset, mLastModified);
        }catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    public String getCachePath() {
        return reqInfo.getCachePath();
    }
    public String getCharset() {
        return reqInfo.getCharset();
    }
    public RequestEx getReqInfo() {
        return reqInfo;
    }
    public ReqMode getReqMode() {
        return reqInfo.getReqMode();
    }

    /**
     * 获取本地缓存文件的 记录时间
     * @return 时间
     */
    public String getIfModifiedSince(){
        // Looks up the header record kept for the cache path; returns null when no path is set or
        // no record is found.
        String absCachePath = reqInfo.getCachePath();
        if(!Empty.isEmpty(absCachePath)) {
            HeaderEntry entry = new HeaderEntry();
            HeaderInfo hInfo = entry.getHeaderInfo(absCachePath);
            return hInfo != null ? hInfo.sIfModifiedSince : null;
        }
        return null;
    }

    /**
     * 写入本地缓存文件
     * @param content 缓存字符串
     * @param mLastModified 服务器最后一次修改时间
     * @param charset 编码
     * @return ture 成功; false 失败
     */
    boolean writeToFile(final String content, final String mLastModified, final String charset) {
        // Both overloads write to the cache path chosen at construction and pass mLastModified and
        // charset through to IO.saveFile.
        return IO.saveFile(reqInfo.getCachePath(), content, mLastModified, charset);
    }

    boolean writeToFile(final InputStream inputStream, final long fileLength, final String mLastModified, final String charset) {
        return IO.saveFile(reqInfo.getCachePath(), inputStream, fileLength, mLastModified, charset);
    }
}
