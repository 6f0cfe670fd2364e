package hf.lib.http.bean;

/**
 * 缓存文件的记录
 */
public class HeaderInfo {
    public String sHeaderFilePath; // 记录文件路径
    public String sCharset; // 字符编码
    public String sIfModifiedSince; // 服务器返回的 Last-Modified
    public String sFileLastModified; // 缓存文件写入后的修改时间
}
