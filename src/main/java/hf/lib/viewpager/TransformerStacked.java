/*
 * Keeps the incoming right-hand page fixed while the current page slides away, so the pages look
 * stacked. Pages at other positions stay untouched.
 */
package hf.lib.viewpager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransformerStacked implements ViewPager.PageTransformer
{
	@SuppressLint("NewApi")
	public void transformPage(View view, float position)
	{
		if (position <= 1 && position >= 0)
		{// 抵銷滑動位移, 讓右側頁面留在原位
			view.setX(view.getLeft() - view.getWidth() * position);
		}
	}
}
