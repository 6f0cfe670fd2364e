/*
 * Fades pages with their distance from the centre: alpha is 1 minus the absolute position inside
 * [-1, 1] and 0 outside it. For example, position 0.25 gives alpha 0.75.
 */
package hf.lib.viewpager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransformerAlpha implements ViewPager.PageTransformer
{
	@SuppressLint("NewApi")
	public void transformPage(View view, float position)
	{
		if (position < -1)
		{
			view.setAlpha(0);
		} else if (position <= 0)
		{
			view.setAlpha(1 + position);
		} else if (position <= 1)
		{
			view.setAlpha(1 - position);
		} else
		{
			view.setAlpha(0);
		}
	}
}
