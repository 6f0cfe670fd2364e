/*
 * Checks Thumbnail.getThn. A source already within the width limit is returned as its own path,
 * and a larger one is written as a JPEG under the byte limit into PathMng's thumbnail folder. A
 * second call for the same source reuses the existing thumbnail without rewriting it. Noise images
 * are used because they compress poorly, so the byte limit really forces the quality down.
 */
package hf.lib.img;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;

import hf.lib.data.PathMng;

import java.io.*;
import java.util.Random;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx = RuntimeEnvironment.getApplication();

	/** Random pixels, so the picture compresses badly (400x300 is ~420 KB as PNG, ~5 KB as JPEG q5). */
	static Bitmap noise(int w, int h) {
		int[] c = new int[w * h];
		// The fixed seed keeps the pixels, and so the file sizes, the same on every run.
		Random r = new Random(1);
		// Setting the top byte keeps random ints from giving transparent pixels.
		for (int i = 0; i < c.length; i++) c[i] = 0xff000000 | r.nextInt();
		return Bitmap.createBitmap(c, w, h, Bitmap.Config.ARGB_8888);
	}

	String save(Bitmap b, String n) throws IOException {
		File f = tmp.newFile(n);
		java.nio.file.Files.write(f.toPath(), ImgMngTest.png(b));
		return f.getAbsolutePath();
	}

	static BitmapFactory.Options bounds(String p) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p, o);
		return o;
	}

	@Test public void getThnKeepsSmallSourceElseWritesJpegUnderLimit() throws Exception {
		String small = save(noise(50, 50), "s.png"), big = save(noise(400, 300), "b.png");
		// A 50-wide source under a width of 100 comes back as its own path.
		assertEquals(small, Thumbnail.getThn(ctx, small, 100));
		assertNull(Thumbnail.getThn(ctx, tmp.getRoot() + "/none.png", 100));

		String t = Thumbnail.getThn(ctx, big, 200, 8000);
		File f = new File(t);
		assertEquals(PathMng.getThumbnail(ctx), f.getParent());
		assertTrue(f.length() + "", f.length() > 0 && f.length() <= 8000);
		BitmapFactory.Options o = bounds(t);
		assertEquals("image/jpeg", o.outMimeType);
		// 400x300 scaled to width 200 keeps its 4:3 ratio: 200x150.
		assertEquals("200x150", o.outWidth + "x" + o.outHeight);
		// An old timestamp is set before the repeat call; since it survives, that call returned
		// the same path without rewriting the file.
		assertTrue(f.setLastModified(1000000000000L));
		assertEquals(t, Thumbnail.getThn(ctx, big, 200, 8000));
		assertEquals(1000000000000L, f.lastModified());

		// Narrow but too heavy: recompressed at its own width, not scaled up.
		t = Thumbnail.getThn(ctx, small, 100, 2000);
		assertNotEquals(small, t);
		assertTrue(new File(t).length() <= 2000);
		assertEquals(50, bounds(t).outWidth);
		// A limit no quality meets still gives the quality-0 output.
		assertTrue(Thumbnail.compressQuality(noise(50, 50), 1).length > 1);
	}
}
