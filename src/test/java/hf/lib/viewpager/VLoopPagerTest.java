/*
 * Tests VLoopPager. In limitless mode it offers 32767 positions, starts at 16383, and maps each
 * position to a view by its remainder. The Callback supplies titles and hears each view's
 * initialisation; without a callback, titles fall back to "Title n". The tests check which views
 * stay attached as the pager moves, that replaceViews and onDestroy detach views, and the offsets
 * each transformer sets during a fake drag.
 */
package hf.lib.viewpager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VLoopPagerTest {
	Activity at = Robolectric.buildActivity(Activity.class).setup().get();
	List<View> pages = views("a", "b", "c");
	List<String> inits = new ArrayList<>();
	VLoopPager.Callback cb = new VLoopPager.Callback() {
		public String getPageTitle(View view, int index) {
			return "page " + index + " " + ((TextView) view).getText();
		}

		public void onInitView(View view, int index) {
			inits.add(index + " " + ((TextView) view).getText());
		}
	};

	List<View> views(String... texts) {
		List<View> l = new ArrayList<>();
		for (String s : texts) {
			TextView tv = new TextView(at);
			tv.setText(s);
			l.add(tv);
		}
		return l;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Views are supplied before moveToZero, and the pager is then set as content and laid out so
	 * its page views get attached.
	 */
	VLoopPager pager(boolean limitless) {
		VLoopPager p = new VLoopPager(at, cb, limitless);
		p.replaceViews(pages);
		p.moveToZero(false);
		at.setContentView(p);
		idle();
		return p;
	}

	@Test public void loopPager() {
		VLoopPager p = pager(true);
		// 16383 is 3 * 5461, so the starting position shows index 0.
		assertEquals(32767, p.getAdapter().getCount());
		assertEquals(16383, p.getCurrentItem());
		assertSame(pages.get(0), p.getPrimaryItem());
		assertEquals(3, p.getChildCount());
		assertTrue(inits.containsAll(Arrays.asList("2 c", "0 a", "1 b")));
		// 16384 % 3 = 1 gives view b, and position 2 maps straight to c.
		assertEquals("page 1 b", p.getAdapter().getPageTitle(16384));
		assertEquals("page 2 c", p.getAdapter().getPageTitle(2));
		for (int i = 1; i <= 3; i++) {
			// Stepping back 1, 2 and 3 from 16383 lands on c, b and a; with three views, all three
			// stay attached as the current page and its neighbours.
			p.moveTo(16383 - i, false);
			idle();
			assertSame(pages.get(3 - i), p.getPrimaryItem());
			assertEquals(3, p.getChildCount());
			for (View v : pages) assertSame(p, v.getParent());
		}
		p.replaceViews(views("x", "y"));
		idle();
		assertEquals(2, p.getChildSize());
		// Replacing the views detaches the old ones from the pager.
		for (View v : pages) assertNull(v.getParent());
		p.onDestroy();
		idle();
		assertEquals(0, p.getChildCount());
		assertNull(p.getPrimaryItem());
		// After onDestroy the pager has no children, no primary item and a null list.
		assertNull(p.getChildList());
		assertEquals(0, p.getChildSize());
	}

	@Test public void plainPager() {
		// With no callback, titles default to "Title " plus the index.
		cb = null;
		VLoopPager p = pager(false);
		// Without limitless mode, the count is just the number of views and paging starts at 0.
		assertEquals(3, p.getAdapter().getCount());
		assertEquals(0, p.getCurrentItem());
		assertSame(pages.get(0), p.getPrimaryItem());
		assertEquals("Title 1", p.getAdapter().getPageTitle(1));
		p.moveTo(2, false);
		idle();
		// At position 2, view 0 is two pages away and is detached, while view 1 stays.
		assertNull(pages.get(0).getParent());
		assertSame(p, pages.get(1).getParent());
	}

	@Test public void transformers() {
		VLoopPager p = pager(true);
		View cur = pages.get(0), next = pages.get(1);
		float w = p.getWidth();
		for (int t = 1; t <= 4; t++) {
			p.setTransformer(t);
			// Each step moves by 3, a whole cycle, so view a is always current and b is next.
			p.moveTo(16383 + 3 * t, false);
			idle();
			p.beginFakeDrag();
			// A quarter-width drag to the left puts the current page at -0.25 and the next at
			// 0.75, the positions the expected values come from.
			p.fakeDragBy(-w / 4);
			switch (t) {
			case VLoopPager.TRANSFORMER_ALPHA:
				// The current page's alpha drops to 1 - 0.25, and the next page's rises to 0.25.
				assertEquals(0.75f, cur.getAlpha(), 1e-4);
				assertEquals(0.25f, next.getAlpha(), 1e-4);
				break;
			case VLoopPager.TRANSFORMER_DEPTH:
				// The leaving page is untouched. The next page gets alpha 0.25, is pushed back by
				// 0.75 of the width, and scales to 0.75 + 0.25 * 0.25 = 0.8125.
				assertEquals(1f, cur.getAlpha(), 1e-4);
				assertEquals(0f, cur.getTranslationX(), 1e-4);
				assertEquals(0.25f, next.getAlpha(), 1e-4);
				assertEquals(-0.75f * w, next.getTranslationX(), 1e-2);
				assertEquals(0.8125f, next.getScaleX(), 1e-4);
				break;
			case VLoopPager.TRANSFORMER_ROTATE:
				// The current page turns -0.25 * 90 = -22.5 degrees around its right edge, and the
				// next page at 0.75 turns 67.5.
				assertEquals(-22.5f, cur.getRotationY(), 1e-3);
				assertEquals(w, cur.getPivotX(), 1e-4);
				assertEquals(67.5f, next.getRotationY(), 1e-3);
				assertEquals(0.25f, next.getAlpha(), 1e-4);
				break;
			case VLoopPager.TRANSFORMER_STACKED:
				// The next page is held back by 0.75 of the width, so it stays under the current
				// one.
				assertEquals(-0.75f * w, next.getTranslationX(), 1e-2);
				break;
			}
			p.endFakeDrag();
		}
	}
}
