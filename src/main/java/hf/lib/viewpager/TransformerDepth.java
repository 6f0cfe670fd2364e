/*
 * Page transition for ViewPager: a page leaving to the left slides normally, while a page arriving
 * from the right stays in place, fading in and growing from 0.75 scale.
 */
package hf.lib.viewpager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransformerDepth implements ViewPager.PageTransformer
{
	final float MIN_SCALE = 0.75f;
	@SuppressLint("NewApi")
	public void transformPage(View view, float position)
	{
		if (position < -1)
		{
			view.setAlpha(0);
		} else if (position <= 0)
		{
			// 左側頁面照常滑動
			view.setAlpha(1);
			// These values are reset because a page may still carry the scale and offset it was
			// given while it was on the right.
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1)
		{
			// 抵銷滑動位移, 右側頁面留在原位, 隨距離淡出縮小
			view.setAlpha(1 - position);
			view.setTranslationX(view.getWidth() * -position);
			// At position 0.5 the page has alpha 0.5 and scale 0.75 + 0.25 * 0.5 = 0.875, and a
			// translation of -0.5 width cancels the pager's own offset.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		} else
		{
			view.setAlpha(0);
		}
	}
}
