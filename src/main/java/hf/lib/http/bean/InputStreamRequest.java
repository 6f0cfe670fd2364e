/*
 * Same behaviour as the image request: the body is streamed into the cache file and its path
 * returned, or null on failure or in ONLY_REQUEST_NETWORK mode.
 */
package hf.lib.http.bean;

import hf.lib.http.data.ReqMode;

import java.io.InputStream;

public class InputStreamRequest extends BaseRequest<String>{

    /**
     * Package-private, so code outside this package obtains instances through
     * RequestFactory.getInputStreamRequest.
     */
    InputStreamRequest(String url, ReqMode reqMode, String absCachePath, String appendUA) {
        super(url, reqMode, absCachePath, appendUA);
    }

    public String parseResponse(String charset, String absCachePath){
        return absCachePath;
    }

    public String parseResponse(InputStream inputStream, long totalLength, String charset, String mLastModified) {
        // 成功就返回绝对路径 失败返回空
        if(writeToFile(inputStream, totalLength,  mLastModified, charset)) {
            return reqInfo.isNeedSave() ? reqInfo.getCachePath() : null;
        }

        return null;
    }
}
