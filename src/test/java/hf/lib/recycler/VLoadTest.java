/*
 * Checks VLoad, whose first child is a row holding a progress indicator and a text label. The row
 * is drawn for real under native graphics, so its colours can be sampled. Style 0 shows a
 * ProgressBar whose drawn frame holds four set colours; style 1 shows a CircularProgressView with
 * a dark blue. Text settings and visibility go through the view's own setters, and visibility also
 * changes the layout height.
 */
package hf.lib.recycler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hf.lib.controls.CircularProgressView;
import hf.lib.data.HZDodo;
import hf.lib.recycler.data.LoadMoreTextConfig;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VLoadTest {
	Activity at = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The view must be attached and laid out before it can be drawn, so it goes into a fresh
	 * content root and the main looper is idled to run layout.
	 */
	VLoad show(int style) {
		VLoad v = new VLoad(at, style);
		LinearLayout root = new LinearLayout(at);
		root.addView(v);
		at.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/**
	 * Draws the footer into a bitmap of its laid-out size and collects each distinct pixel value.
	 */
	static Set<Integer> colors(VLoad v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		Set<Integer> s = new HashSet<>();
		for (int p : px) s.add(p);
		return s;
	}

	@Test public void footerShowsSpinnerAndText() {
		VLoad v = show(0);
		ViewGroup row = (ViewGroup) v.getChildAt(0);
		assertEquals("加载中", ((TextView) row.getChildAt(1)).getText().toString());
		Set<Integer> s = colors(v);
		// All four colours must appear somewhere in the style 0 frame.
		for (int c : new int[]{0xff33b5e5, 0xffff4444, 0xff99cc00, 0xffffbb33}) assertTrue(s.contains(c));
		// The indeterminate drawable must already be animating once shown.
		assertTrue(((Animatable) ((ProgressBar) row.getChildAt(0)).getIndeterminateDrawable()).isRunning());
		v = show(1);
		row = (ViewGroup) v.getChildAt(0);
		assertTrue(row.getChildAt(0) instanceof CircularProgressView);
		assertEquals("加载中", ((TextView) row.getChildAt(1)).getText().toString());
		s = colors(v);
		assertTrue(s.contains(0xff00558e));
		// Besides the dark blue, some pixel with red above 0xe3 must appear.
		assertTrue(s.stream().anyMatch(p -> Color.red(p) > 0xe3));
		// The blue of the style 0 spinner must be absent from style 1.
		assertFalse(s.contains(0xff33b5e5));
	}

	@Test public void textConfig() {
		VLoad v = new VLoad(at);
		TextView tv = (TextView) ((ViewGroup) v.getChildAt(0)).getChildAt(1);
		LoadMoreTextConfig cfg = new LoadMoreTextConfig();
		cfg.value = "more";
		v.setLoadMoreTextConfig(cfg);
		assertEquals("more", tv.getText().toString());
		// With only value set, the label keeps a 12sp default, compared in pixels for this
		// display.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, at.getResources().getDisplayMetrics()), tv.getTextSize(), 0.01);
		cfg.size = 30;
		cfg.tf = Typeface.MONOSPACE;
		// The same config object, changed and set again, updates both size and typeface.
		v.setLoadMoreTextConfig(cfg);
		assertEquals(30, tv.getTextSize(), 0.01);
		assertSame(Typeface.MONOSPACE, tv.getTypeface());
	}

	@Test public void setVisible() {
		VLoad v = new VLoad(at);
		assertTrue(v.getLoadMoreVisible());
		v.setVisible(View.GONE);
		// GONE collapses the height to 0 as well as hiding the view.
		assertEquals(0, v.getLayoutParams().height);
		assertEquals(View.GONE, v.getVisibility());
		assertFalse(v.getLoadMoreVisible());
		v.setVisible(View.VISIBLE);
		// VISIBLE restores a height of 32dp plus 5dp, each converted by dip2px.
		assertEquals(HZDodo.dip2px(at, 32) + HZDodo.dip2px(at, 5), v.getLayoutParams().height);
		assertTrue(v.getLoadMoreVisible());
		v.getLayoutParams().height = 0;
		// getLoadMoreVisible follows the layout height: zeroing the height alone reports the
		// footer hidden.
		assertFalse(v.getLoadMoreVisible());
	}
}
