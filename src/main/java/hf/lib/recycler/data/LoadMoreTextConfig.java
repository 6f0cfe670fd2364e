package hf.lib.recycler.data;

import android.graphics.Typeface;

/**
 * VLoad 的文字设置
 */
public class LoadMoreTextConfig {
	public int size; // 字号(px)，0 时保持默认 12sp
	public String value; // 文字
	public Typeface tf; // 字体
}
