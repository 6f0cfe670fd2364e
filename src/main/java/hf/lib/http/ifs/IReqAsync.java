package hf.lib.http.ifs;

/**
 * 请求的回调，tag 为每次调用的标识
 */
public interface IReqAsync {
    interface IReqBase<T> {
        void onStart(Object tag);

        void onResponse(T t, boolean isCache, Object tag);

        /**
         * @param code -1 参数错误, -2 服务器出错, -3 文件错误, -4 网络未连接, 其他为 HTTP 状态码
         */
        void onFailure(int code, String msg, Object tag);
    }

    interface OnReqStringListener extends IReqBase<String> {
    }

    /** 返回保存文件的路径 */
    interface OnReqIOListener extends IReqBase<String> {
    }

    /** 返回图片缓存文件的路径 */
    interface OnReqImgListener extends IReqBase<String> {
    }
}
