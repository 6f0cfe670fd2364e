/*
 * Gives pages a cube-like turn and fade. Pages left of centre pivot on their right edge and pages
 * right of centre pivot on their left edge, rotating 90 degrees per unit of position. For example,
 * position -0.5 gives rotationY -45 and alpha 0.5.
 */
package hf.lib.viewpager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransformerRotate implements ViewPager.PageTransformer
{
	final float MAX_ROTATE = 90;
	@SuppressLint("NewApi")
	public void transformPage(View view, float position)
	{
		if (position < -1)
		{
			view.setAlpha(0);
		} else if (position <= 0)
		{
			view.setPivotX(view.getWidth());
			view.setRotationY(MAX_ROTATE * position);
			view.setAlpha(1 + position);
		} else if (position <= 1)
		{
			view.setPivotX(0);
			view.setRotationY(MAX_ROTATE * position);
			view.setAlpha(1 - position);
		} else
		{
			view.setAlpha(0);
		}
	}
}
