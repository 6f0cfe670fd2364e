/*
 * Runs the library end to end inside a Robolectric activity. It makes a string request to the URL
 * in the url system property, optionally makes a thumbnail of the picture named by img, then lays
 * out a looping pager of three text pages above a VLoad. It prints what each step produces and
 * asserts nothing. The wait for the request ends after 30 seconds whether or not it answered.
 */
package hf.lib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hf.lib.file.FileUtil;
import hf.lib.http.HttpRequest;
import hf.lib.http.ifs.IReqAsync;
import hf.lib.img.Thumbnail;
import hf.lib.recycler.VLoad;
import hf.lib.viewpager.VLoopPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library used as an app would use it, in an Activity that Robolectric builds.
 * mvn -B test -Dtest=Example -Durl=http://127.0.0.1:8000/a.json -Dimg=/path/to/picture.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
	@Test
	public void run() throws Exception {
		final Activity at = Robolectric.buildActivity(Activity.class).setup().get();

		// Callbacks arrive on OkHttp's threads, so the latch holds the test thread until either
		// onResponse or onFailure counts it down.
		final CountDownLatch done = new CountDownLatch(1);
		new HttpRequest(at).reqString(System.getProperty("url", "http://127.0.0.1:8000/a.json"), new IReqAsync.OnReqStringListener() {
			public void onStart(Object tag) {
			}

			public void onResponse(String text, boolean isCache, Object tag) {
				System.out.println("text" + (isCache ? " (cache): " : ": ") + text);
				done.countDown();
			}

			public void onFailure(int code, String msg, Object tag) {
				System.out.println("failure " + code + " " + msg);
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);

		String img = System.getProperty("img");
		if (img != null) {
			// getThn returns a thumbnail path; FileUtil.size prints 0 if that path is null or
			// unreadable.
			String thn = Thumbnail.getThn(at, img);
			System.out.println("thumbnail " + thn + ", " + FileUtil.size(thn) + " bytes");
		}

		List<View> pages = new ArrayList<>();
		for (String s : new String[]{"one", "two", "three"}) {
			TextView tv = new TextView(at);
			tv.setText(s);
			pages.add(tv);
		}
		VLoopPager pager = new VLoopPager(at, new VLoopPager.Callback() {
			public String getPageTitle(View view, int index) {
				return "page " + index;
			}

			public void onInitView(View view, int index) {
			}
		}, true);
		// The three TextViews are handed over as the pages, and the depth transformer is chosen
		// before the pager joins the layout.
		pager.replaceViews(pages);
		pager.setTransformer(VLoopPager.TRANSFORMER_DEPTH);
		pager.moveToZero(false);

		LinearLayout root = new LinearLayout(at);
		root.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the pager all the vertical space that the VLoad below
		// it does not take.
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(new VLoad(at));
		at.setContentView(root);
		// Idling the paused main looper runs the layout and any posted work, so the pager has a
		// primary item to print.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ": "
				+ ((TextView) pager.getPrimaryItem()).getText());
	}
}
