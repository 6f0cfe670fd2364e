/*
 * Holds one shared, lazily created Paint configuration and a table of static font sizes in pixels.
 * The constructor reads the screen density and then applies the normal size table. setTxtSize
 * overwrites every static FONTS_ and FONTHH_ value at once, so all readers see the last table
 * chosen.
 */
package hf.lib.graphic;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;

public class PaintUtil {

	/**
	 * Text size in pixels, already multiplied by density; it stays 0 until the first instance runs
	 * setTxtSize.
	 */
	public static float FONTS_22 = 0;
	/**
	 * Derived from the font metrics measured at the matching FONTS_ size.
	 */
	public static float FONTHH_22 = 0;

	public static float FONTS_24 = 0;
	public static float FONTHH_24 = 0;

	public static float FONTS_26 = 0;
	public static float FONTHH_26 = 0;

	public static float FONTS_28 = 0;
	public static float FONTHH_28 = 0;

	public static float FONTS_30 = 0;
	public static float FONTHH_30 = 0;

	public static float FONTS_32 = 0;
	public static float FONTHH_32 = 0;

	public static float FONTS_34 = 0;
	public static float FONTHH_34 = 0;

	/**
	 * Selectors for the three size tables used by setTxtSize.
	 */
	public static final int TXT_BIG = 0;
	public static final int TXT_NORMAL = 1;
	public static final int TXT_SMALL = 2;


	private float density;
	/**
	 * Clears no flags and turns on anti-aliasing and bitmap filtering on any canvas it is applied
	 * to.
	 */
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint paint;


	private static PaintUtil mThis;

	public static PaintUtil getInstance(Context ctx) {

		// Double-checked creation: only the first caller's context is used to read the density.
		if (null == mThis) {
			synchronized (PaintUtil.class) {
				if (null == mThis) {
					mThis = new PaintUtil(ctx);
				}
			}
		}
		return mThis;
	}

	private PaintUtil(Context ctx) {
		// Abtain DisplayMetrics
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		density = dm.density;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setDither(true);

		// The constructor fills the statics with the normal table, so they are non-zero as soon as
		// getInstance returns.
		setTxtSize(TXT_NORMAL);
	}

	public Paint getPaint() {
		return paint;
	}

	public PaintFlagsDrawFilter getPfd() {
		return pfd;
	}

	public float getDensity() {
		return density;
	}

	public void setTxtSize(int txtsize) {
		// Sets base sizes in density-independent units; the bigger table adds 2 to each size and
		// the smaller one subtracts 2.
		switch (txtsize) {
		case TXT_SMALL:
			FONTS_34 = 20f;
			FONTS_32 = 18f;
			FONTS_30 = 16f;
			FONTS_28 = 14f;
			FONTS_26 = 12f;
			FONTS_24 = 10f;
			FONTS_22 = 8f;
			break;
		case TXT_NORMAL:
			FONTS_34 = 22f;
			FONTS_32 = 20f;
			FONTS_30 = 18f;
			FONTS_28 = 16f;
			FONTS_26 = 14f;
			FONTS_24 = 12f;
			FONTS_22 = 10f;
			break;
		case TXT_BIG:
			FONTS_34 = 24f;
			FONTS_32 = 22f;
			FONTS_30 = 20f;
			FONTS_28 = 18f;
			FONTS_26 = 16f;
			FONTS_24 = 14f;
			FONTS_22 = 12f;
			break;
		}

		// Scales the size to pixels, for example 22 at density 2.0 gives 44.
		FONTS_34 *= density;
		paint.setTextSize(FONTS_34);
		Paint.FontMetrics fontm = paint.getFontMetrics();
		// Half the top-to-bottom span minus the distance from leading to bottom; with top -20,
		// bottom 5 and leading 0 this gives 12.5 - 5 = 7.5.
		FONTHH_34 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_32 *= density;
		paint.setTextSize(FONTS_32);
		fontm = paint.getFontMetrics();
		FONTHH_32 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_30 *= density;
		paint.setTextSize(FONTS_30);
		fontm = paint.getFontMetrics();
		FONTHH_30 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_28 *= density;
		paint.setTextSize(FONTS_28);
		fontm = paint.getFontMetrics();
		FONTHH_28 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_26 *= density;
		paint.setTextSize(FONTS_26);
		fontm = paint.getFontMetrics();
		FONTHH_26 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_24 *= density;
		paint.setTextSize(FONTS_24);
		fontm = paint.getFontMetrics();
		FONTHH_24 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);

		FONTS_22 *= density;
		paint.setTextSize(FONTS_22);
		fontm = paint.getFontMetrics();
		// The shared paint keeps the last size set here, FONTS_22, after the call.
		FONTHH_22 = (fontm.bottom - fontm.top) / 2f - (fontm.bottom - fontm.leading);
	}
}
