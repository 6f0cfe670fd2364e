/*
 * Exercises ImgMng's bitmap loading, scaling, rotation, rounding, caching and pixel helpers under
 * native graphics, so decoded pixels are real and colours can be sampled at fixed points. Test
 * images are vertical quarter stripes, so the colour at a known x shows which part of the source
 * survived a crop, stretch or turn. The Wp shadow lets getWallPaper read a chosen drawable. ImgMng
 * comes from getInstance, and its cache carries bitmaps across calls, which several asserts rely
 * on.
 */
package hf.lib.img;

import static android.graphics.Color.*;
import static org.junit.Assert.*;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.ExifInterface;

import java.io.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

// Robolectric's own WallpaperManager shadow needs a class SDK 35 lacks, so Wp stands in for it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgMngTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx = RuntimeEnvironment.getApplication();
	ImgMng m = ImgMng.getInstance();

	/**
	 * Stands in for WallpaperManager: it reports no live wallpaper and returns the static drawable
	 * d, which a test sets before calling getWallPaper.
	 */
	@Implements(WallpaperManager.class) public static class Wp {
		static Drawable d;
		@Implementation protected WallpaperInfo getWallpaperInfo() { return null; }
		@Implementation protected Drawable getDrawable() { return d; }
	}

	/** Columns in quarters: green, red, blue, green. */
	static Bitmap stripes(int w, int h) {
		int[] c = new int[w * h], q = {GREEN, RED, BLUE, GREEN};
		// i % w is the column, so every row repeats the same stripes; for w = 400, x = 150 gives
		// 150*4/400 = 1 (red) and x = 399 gives 3 (green).
		for (int i = 0; i < c.length; i++) c[i] = q[i % w * 4 / w];
		return Bitmap.createBitmap(c, w, h, Bitmap.Config.ARGB_8888);
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	/**
	 * Sizes are compared as "WxH" strings, so a failure shows both dimensions at once.
	 */
	static void size(int w, int h, Bitmap b) { assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight()); }

	/**
	 * Hex strings make a colour mismatch readable in the failure message.
	 */
	static void px(int c, Bitmap b, int x, int y) { assertEquals(Integer.toHexString(c), Integer.toHexString(b.getPixel(x, y))); }

	@Test public void pathFitTypesRotationRoundAndCache() throws Exception {
		File f = tmp.newFile("a.png");
		try (OutputStream o = new FileOutputStream(f)) { o.write(png(stripes(400, 200))); }
		String p = f.getAbsolutePath();
		size(400, 200, m.getBmPath(p));
		// In a 100x100 box the 400x200 image keeps its ratio and comes out 100x50.
		size(100, 50, m.getBmPath(p, 100, 100));
		// CENTER_INSIDE does not enlarge: a 1000x1000 box leaves the image at 400x200.
		size(400, 200, m.getBmPath(p, 1000, 1000, ImgMng.CENTER_INSIDE));
		size(100, 50, m.getBmPath(p, 100, 100, ImgMng.CENTER_INSIDE));
		// FIT_XY stretches to the full box, so x = 70 maps to quarter 70*4/100 = 2, which is blue.
		Bitmap b = m.getBmPath(p, 100, 100, ImgMng.FIT_XY);
		size(100, 100, b);
		px(GREEN, b, 5, 50);
		px(BLUE, b, 70, 50);
		// CENTER_CROP keeps the middle of the image, so the outer green quarters are gone and the
		// edges are red and blue.
		Bitmap crop = m.getBmPath(p, 100, 100, ImgMng.CENTER_CROP);
		size(100, 100, crop);
		px(RED, crop, 5, 50);
		px(BLUE, crop, 95, 50);

		// A 90 degree turn swaps the sides to 200x400. The green left stripe ends up along the
		// top, and y = 150 falls in the red second quarter.
		b = m.getBmPathDegree(p, 90f);
		size(200, 400, b);
		px(GREEN, b, 100, 5);
		px(RED, b, 100, 150);
		size(100, 200, m.getBmPathDegree(p, 100, 90f));
		// Either turn direction gives the same 100x200 size.
		size(100, 200, m.getBmPathDegree(p, 100, -90f));
		b = m.getBmPathDegree(p, 100, 100, ImgMng.CENTER_CROP, 90f);
		size(100, 100, b);
		// Red at the top and blue at the bottom show that the square holds only the middle two
		// stripes, turned.
		px(RED, b, 50, 5);
		px(BLUE, b, 50, 95);

		b = m.getBmPathRound(p, 100, 20);
		size(100, 50, b);
		// The corner pixel is fully transparent after rounding, while x = 30 of 100 keeps the red
		// of the second quarter.
		assertEquals(0, alpha(b.getPixel(0, 0)));
		px(RED, b, 30, 25);

		b = m.getBmPath(p, 100);
		size(100, 50, b);
		// Results are cached per path and size, so the same call returns the same object until
		// dump drops it.
		assertSame(b, m.getBmPath(p, 100));
		m.dump(b);
		assertNotSame(b, m.getBmPath(p, 100));
		assertTrue(f.delete());
		// The file is gone, yet the earlier crop is still served from the cache.
		assertSame(crop, m.getBmPath(p, 100, 100, ImgMng.CENTER_CROP));

		// A picture whose tag asks for a quarter turn is turned by the angle getBmDegrees gives.
		File e = tmp.newFile("e.png");
		try (OutputStream o = new FileOutputStream(e)) { o.write(png(stripes(40, 20))); }
		ExifInterface x = new ExifInterface(e.getAbsolutePath());
		x.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		x.saveAttributes();
		assertEquals(-90, m.getBmDegrees(e.getAbsolutePath()));
		// Turning by that angle puts the right-hand stripes on top, so blue at y = 15 sits above
		// red at y = 25, the reverse of the 90 degree case above.
		b = m.getBmPathDegree(e.getAbsolutePath(), m.getBmDegrees(e.getAbsolutePath()));
		size(20, 40, b);
		px(RED, b, 10, 25);
		px(BLUE, b, 10, 15);
	}

	@Test public void cacheKeepsNoBitmapOverItsBudget() throws Exception {
		// A fresh ImgCache, not the shared one, so the budget check starts empty.
		ImgCache c = new ImgCache();
		// 4100 x 4100 x 4 bytes is over the 64 MiB cap.
		Bitmap big = Bitmap.createBitmap(4100, 4100, Bitmap.Config.ARGB_8888);
		c.putBitmap("big", big);
		assertNull(c.getBitmap("big"));
		// Reflection reads the private htHash map to show that the oversize bitmap left no entry
		// at all, beyond the null lookup.
		java.lang.reflect.Field h = ImgCache.class.getDeclaredField("htHash");
		h.setAccessible(true);
		assertTrue(((java.util.Map<?, ?>) h.get(c)).isEmpty());
	}

	@Config(shadows = Wp.class)
	@Test public void assetRawIdStreamWallpaper() {
		String as = "images/android-logo-mask.png";
		Bitmap b = m.getBmAsset(ctx, as);
		// Assets are cached by name.
		assertSame(b, m.getBmAsset(ctx, as));
		// With a single size, the width becomes 64 and the height follows the source ratio.
		size(64, b.getHeight() * 64 / b.getWidth(), m.getBmAsset(ctx, as, 64));
		// A missing asset gives null.
		assertNull(m.getBmAsset(ctx, "none.png"));

		int id = android.R.drawable.ic_menu_add;
		b = m.getBmRaw(ctx, id);
		assertNotNull(b);
		// getBmRaw and getBmId give distinct objects for the same id.
		assertNotSame(b, m.getBmId(ctx, id));
		size(16, 16, m.getBmId(ctx, id, 16));

		b = m.getBmStream(new ByteArrayInputStream(png(stripes(40, 20))), "k", 30, 10);
		size(30, 10, b);
		// The key "k" hits the cache, so an empty second stream still returns the first bitmap.
		assertSame(b, m.getBmStream(new ByteArrayInputStream(new byte[0]), "k", 30, 10));

		Bitmap w = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		w.eraseColor(RED);
		Wp.d = new BitmapDrawable(ctx.getResources(), w);
		// The 80x60 red wallpaper is scaled down to the 40x30 request.
		b = m.getWallPaper(ctx, 40, 30);
		size(40, 30, b);
		px(RED, b, 20, 15);
		Wp.d = null;
		// The drawable has been cleared, so this same-size request can only come from the cache.
		assertSame(b, m.getWallPaper(ctx, 40, 30));
	}

	@Test public void reflectionMaskMainColorScaleDrawable() {
		int[] c = new int[200];
		java.util.Arrays.fill(c, RED);
		// The source is 10x20: rows 0 to 14 are red and rows 15 to 19 (indices 150 to 199) are
		// green.
		java.util.Arrays.fill(c, 150, 200, GREEN);
		Bitmap src = Bitmap.createBitmap(c, 10, 20, Bitmap.Config.ARGB_8888);

		Bitmap r = m.getReflectedImage(src);
		// The reflection adds 10 rows below the 20-row source. Row 21 mirrors the green bottom
		// rows at reduced alpha, and row 29 reaches back into the red rows and is fainter still.
		size(10, 30, r);
		px(RED, r, 5, 5);
		int g = r.getPixel(5, 21), q = r.getPixel(5, 29);
		assertTrue(Integer.toHexString(g), alpha(g) > 0 && alpha(g) <= 0x70 && green(g) > 200 && red(g) < 50);
		assertTrue(Integer.toHexString(q), alpha(q) < alpha(g) && red(q) > green(q));

		// The mask's left column is black and its right column is clear; the output takes the
		// mask's size and keeps the source only where the mask is opaque.
		Bitmap mask = Bitmap.createBitmap(new int[] {BLACK, 0, BLACK, 0}, 2, 2, Bitmap.Config.ARGB_8888);
		Bitmap k = m.getMask(src, mask);
		size(2, 2, k);
		px(RED, k, 0, 0);
		assertEquals(0, alpha(k.getPixel(1, 0)));
		// With a 4x4 rect the output takes the rect's size, and the right edge is still clear.
		k = m.getMask(src, mask, new Rect(0, 0, 4, 4));
		size(4, 4, k);
		px(RED, k, 0, 0);
		assertEquals(0, alpha(k.getPixel(3, 0)));

		// The most frequent colour wins: 150 red pixels against 50 green.
		assertEquals(RED, m.getMainColor(src));
		// Pixels of value 0 are passed over, so one green pixel outweighs three clear ones.
		assertEquals(GREEN, m.getMainColor(Bitmap.createBitmap(new int[] {0, 0, 0, GREEN}, 2, 2, Bitmap.Config.ARGB_8888)));

		// scale fits the width to 5, so the 10x20 source becomes 5x10.
		size(5, 10, m.scale(src, 5));
		// A width of 0 returns the source object unchanged.
		assertSame(src, m.scale(src, 0));
		assertSame(src, m.drawable2Bitmap(m.bitmap2Drawable(ctx, src)));
		// A drawable with no bitmap behind it gives null.
		assertNull(m.drawable2Bitmap(new ColorDrawable(RED)));
	}
}
