package hf.lib.http.util;

import android.content.Context;

import hf.lib.data.StrUtil;

public class KeysFactory {
    /**
     * 缓存加密 Key：包名 MD5 的前 16 位，同一个 App 不变
     */
    public static String getCacheAesKey(Context ctx) {
        return StrUtil.getMD5Lower(ctx.getPackageName()).substring(0, 16);
    }
}
