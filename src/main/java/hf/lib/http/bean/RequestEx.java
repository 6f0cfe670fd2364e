/*
 * Builds and holds the OkHttp request for one call: URL, User-Agent, a conditional
 * If-Modified-Since header and an optional multipart or form POST body, plus the charset, cache
 * path and ReqMode that the response handlers read back. The constructor sets up a GET builder.
 * setFileBody, setFormBody and setHeader then modify that same builder. getReqInfo builds a fresh
 * Request from it on every call, so changes made after construction show up in later builds.
 */
package hf.lib.http.bean;

import android.os.Build;

import hf.lib.data.Empty;
import hf.lib.data.Logger;
import hf.lib.data.StrUtil;
import hf.lib.file.FileUtil;
import hf.lib.http.data.HeaderEntry;
import hf.lib.http.data.ReqMode;

import java.io.File;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Version;

public class RequestEx {

    /**
     * Values reported by getMethod. A body setter changes the value as soon as it runs, even when
     * its map is empty and the builder keeps its GET.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_POST_FORM = 2;

    private int iMethod;// 请求方式
    private String sCharset; // 返回字符编码
    private String sCachePath; // 缓存文件名
    private ReqMode reqMode; // 请求模式
    private Request.Builder reqBuilder;

    RequestEx(String url, ReqMode reqMode, String absCachePath, String appendUA){
        this.sCachePath = absCachePath;
        this.reqMode = reqMode;
        this.sCharset = StrUtil.UTF_8;
        iMethod = METHOD_GET;

        String sIfModifiedSince = null;
        // 判断是否有服务器返回的 Last-Modified 数据
        // 判断本地文件最后修改时间是否与 记录相同
        HeaderEntry headerEntry = new HeaderEntry();
        HeaderInfo mHeaderInfo = headerEntry.getHeaderInfo(absCachePath);
        // The stored validator is reused only while the recorded file time still equals the cache
        // file's current last-modified value as a decimal string. For example, a record of "12345"
        // matches only a file whose timestamp is 12345; any other timestamp means no validator is
        // sent.
        if(mHeaderInfo != null && !Empty.isEmpty(mHeaderInfo.sFileLastModified) && !Empty.isEmpty(mHeaderInfo.sIfModifiedSince) && !Empty.isEmpty(absCachePath)) {
            long lTimer = FileUtil.fileLastModify(absCachePath);
            if(mHeaderInfo.sFileLastModified.equals(lTimer+"")) {
                sIfModifiedSince = mHeaderInfo.sIfModifiedSince;
            }
        }
        Logger.i("本地缓存文件记录的 If-Modified-Since " + sIfModifiedSince);

        CacheControl.Builder cacheBuilder = new CacheControl.Builder().noStore();
        reqBuilder = new Request.Builder();
        // If-Modified-Since is added even with no stored value, as an empty string. noStore stops
        // OkHttp's own cache from storing the response. The result of the trailing build() is
        // discarded; only the builder is kept.
        reqBuilder.get()
                .addHeader("If-Modified-Since", !Empty.isEmpty(sIfModifiedSince) ? sIfModifiedSince : "")
                .addHeader("User-Agent", getUserAgent(appendUA))
                .cacheControl(cacheBuilder.build())
                .url(url)
                .build();

        Logger.i("over");
    }

    /**
     * Starts from OkHttp's default agent string and appends a device segment, then appendUA, each
     * preceded by a space. A segment containing characters outside tab and 32..126 goes through
     * StrUtil.zh2url first and is dropped if that yields empty. A failure in either step is logged
     * and keeps the agent built so far.
     */
    private String getUserAgent(String appendUA) {
        String sUserAgent = Version.userAgent();
        try{
            // android
            String sbuildInfo = "Build/1.0 ("
                    + Build.BRAND + "; "
                    + Build.MODEL + "; "
                    + "Android "
                    + Build.VERSION.RELEASE + ")";
            if(!checkValid(sbuildInfo)) {
                sbuildInfo = StrUtil.zh2url(sbuildInfo);
                if(!Empty.isEmpty(sbuildInfo))
                    sUserAgent += " " + sbuildInfo;
            }else
                sUserAgent += " " + sbuildInfo;
        }catch (Exception exc) {
            exc.printStackTrace();
            Logger.e("getUserAgent convert Build/1.0 zh2url " + exc.toString());
        }

        try{
            // 渠道或者产品名
            if(!Empty.isEmpty(appendUA)) {
                if(!checkValid(appendUA)) {
                    appendUA = StrUtil.zh2url(appendUA);
                    if(!Empty.isEmpty(appendUA))
                        sUserAgent += " " + appendUA;
                }else
                    sUserAgent += " " + appendUA;
            }
        }catch (Exception exc) {
            exc.printStackTrace();
            Logger.e("getUserAgent convert appendUA zh2url " + exc.toString());
        }

        return sUserAgent;
    }

    /**
     * User-Agent 只能包含制表符及 [32..126] 范围内的字符 即存在不合法字符 返回 false
     */
    private boolean checkValid(String sStr) {
        // Null or empty input counts as valid. For example, "abc\t" passes, while a string
        // containing a CJK character or DEL (127) fails.
        if(!Empty.isEmpty(sStr)) {
            int iLen = sStr.length();
            for (int i = 0; i < iLen; ++i) {
                char c = sStr.charAt(i);
                if (((c <= '\u001F' && c != '\t') || c >= '\u007F'))
                    return false;
            }
        }
        return  true;
    }

    public void setCharset(String charset) {
        sCharset = charset;
    }
    public void setReqMode(ReqMode reqMode) {
        this.reqMode = reqMode;
    }

    /**
     * Each File value becomes an octet-stream part named after the file. Other values are sent as
     * toString text and skipped when the key or text is empty; null values are skipped as well.
     * The builder gets a POST body only when the map is non-empty.
     */
    public void setFileBody(Map<String, ?> map) {
        iMethod = METHOD_POST;
        if(!Empty.isEmpty(map)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Object value = entry.getValue();
                if (null != value) {
                    if (value instanceof File) {
                        File file = (File) value;
                        RequestBody fileBody = RequestBody
                                .create(MediaType.parse("application/octet-stream"),
                                        file);
                        builder.addFormDataPart(entry.getKey(), file.getName(),
                                fileBody);
                    } else {
                        String key = entry.getKey();
                        String fileValue = entry.getValue().toString();
                        if(!Empty.isEmpty(key) && !Empty.isEmpty(fileValue))
                            builder.addFormDataPart(key, fileValue);
                    }
                }
            }
            reqBuilder.post(builder.build());
        }
    }

    public void setFormBody(Map<String, String> map){
        // Entries with an empty key or value are left out. A non-empty map whose entries are all
        // skipped still posts an empty form.
        iMethod = METHOD_POST_FORM;
        if(!Empty.isEmpty(map)) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if(!Empty.isEmpty(key) && !Empty.isEmpty(value))
                        builder.add(key, value);
                }
            }
            reqBuilder.post(builder.build());
        }
    }

    public void setHeader(Map<String, String> map){
        if(!Empty.isEmpty((map))) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if(entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if(!Empty.isEmpty(key) && !Empty.isEmpty(value))
                        reqBuilder.addHeader(key, value);
                }
            }
        }
    }

    public boolean isNeedSave() {
        // Every other mode counts as needing a saved copy, including a null mode.
        return reqMode != ReqMode.ONLY_REQUEST_NETWORK;
    }

    public int getMethod() {
        return iMethod;
    }
    public String getCharset() {
        return sCharset;
    }
    public String getUrl() {
        // Reads the URL back from a freshly built Request instead of keeping its own copy.
        Request request = getReqInfo();
        if(request != null) {
            HttpUrl httpUrl = request.url();
            return httpUrl != null ? httpUrl.toString() : null;
        }
        return null;
    }
    public String getCachePath() {
        return sCachePath;
    }
    public Request getReqInfo() {
        // Each call builds a new Request from the shared builder, so headers or bodies added later
        // appear only in later results.
        return reqBuilder.build();
    }
    public ReqMode getReqMode(){
        return  reqMode;
    }
}
