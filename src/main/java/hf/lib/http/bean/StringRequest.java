/*
 * Reads the body as text, stores an AES-encrypted copy in the cache file and returns the plain
 * text. A cache read decrypts that file with the same key through IO.read.
 */
package hf.lib.http.bean;

import hf.lib.data.AESJava;
import hf.lib.data.Empty;
import hf.lib.data.StrUtil;
import hf.lib.http.data.ReqMode;
import hf.lib.http.util.IO;

import java.io.InputStream;

public class StringRequest extends BaseRequest<String>{
    private String sAesKey;

    StringRequest(String url, ReqMode reqMode, String absCachePath, String sAesKey, String appendUA) {
        super(url, reqMode, absCachePath, appendUA);
        this.sAesKey = sAesKey;
    }

    public String parseResponse(InputStream inputStream, long totalLength, String charset, String mLastModified) {
        // 以字符串形式读取返回数据
        String sJson = StrUtil.getString(inputStream, charset);
        // Empty text is returned without writing, so the cache file stays as it was. The write's
        // success is not checked, and the text is returned either way.
        if(!Empty.isEmpty(sJson)) {
            // 加密后写入文件缓存
            writeToFile(new AESJava(sAesKey).encrypt(sJson), mLastModified, charset);
        }
        return sJson;
    }

    public String parseResponse(String charset, String absCachePath){
        return IO.read(absCachePath, charset, sAesKey);
    }
}
