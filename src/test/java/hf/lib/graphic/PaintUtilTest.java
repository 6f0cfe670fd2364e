/*
 * Checks PaintUtil's static text sizes at xhdpi density for the normal, big and small steps. It
 * also checks that each FONTHH value equals the baseline offset computed from a Paint's font
 * metrics at the matching size.
 */
package hf.lib.graphic;

import static hf.lib.graphic.PaintUtil.*;
import static org.junit.Assert.*;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintUtilTest {
	@Test @Config(qualifiers = "xhdpi") public void sizesAtDensityPerStep() {
		PaintUtil p = PaintUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(2f, p.getDensity(), 0);
		Paint q = new Paint();
		int[] steps = { TXT_NORMAL, TXT_BIG, TXT_SMALL }, top = { 22, 24, 20 };
		for (int n = 0; n < steps.length; n++) {
			// The first pass uses the default step, so the default must match TXT_NORMAL's sizes.
			if (n > 0) p.setTxtSize(steps[n]);
			float[] s = { FONTS_34, FONTS_32, FONTS_30, FONTS_28, FONTS_26, FONTS_24, FONTS_22 };
			float[] h = { FONTHH_34, FONTHH_32, FONTHH_30, FONTHH_28, FONTHH_26, FONTHH_24, FONTHH_22 };
			for (int i = 0; i < 7; i++) {
				// Sizes fall by 2 dp per slot from the step's top value; the normal step gives
				// FONTS_34 = 2 * 22 = 44 px, down to FONTS_22 = 2 * 10 = 20 px.
				assertEquals(2f * (top[n] - 2 * i), s[i], 0);
				q.setTextSize(s[i]);
				Paint.FontMetrics fm = q.getFontMetrics();
				assertTrue(h[i] > 0);
				assertEquals(-(fm.top + fm.bottom) / 2 + fm.leading, h[i], 0.01f);
			}
			assertEquals(FONTS_22, p.getPaint().getTextSize(), 0);
		}
	}
}
