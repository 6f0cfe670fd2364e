/*
 * Draws one dot per colour, evenly spaced on a ring; while running, it shrinks and regrows one dot
 * at a time, in order around the ring. A runnable that reschedules itself invalidates every 16 ms
 * through the drawable's callback. start and stop switch that runnable on and off, and draw works
 * out each frame from the time elapsed since start.
 */
package hf.lib.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * VLoad 默认的转圈: 各色圆点排成一圈, 依次折叠(缩小到消失再展开)
 */
public class FoldingCirclesDrawable extends Drawable implements Animatable {
	private static final long FRAME_MS = 16;
	private static final long FOLD_MS = 400; // 一个圆点折叠一次的时间

	private final int[] colors;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int alpha = 255;
	private boolean running;
	private long startTime;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
		}
	};

	public FoldingCirclesDrawable(int[] colors) {
		this.colors = colors;
	}

	@Override
	public void draw(Canvas canvas) {
		if (colors == null || colors.length == 0) {
			return;
		}
		Rect bounds = getBounds();
		// The ring radius is a quarter of the shorter side and each dot's radius is 0.6 of that,
		// so a dot reaches at most 1.6 / 4 = 0.4 of the short side from the centre and stays
		// inside the bounds.
		float ring = Math.min(bounds.width(), bounds.height()) / 4f;
		long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
		// With 4 colours and 1100 ms elapsed, 1100 / 400 = 2 picks dot 2, and t = 300 / 400 =
		// 0.75, so its scale is |1 - 1.5| = 0.5.
		int folding = (int) ((elapsed / FOLD_MS) % colors.length);
		float t = (elapsed % FOLD_MS) / (float) FOLD_MS;
		for (int i = 0; i < colors.length; i++) {
			// Subtracting a quarter turn puts dot 0 at the top; the later dots follow clockwise in
			// screen coordinates.
			double angle = 2 * Math.PI * i / colors.length - Math.PI / 2;
			// The folding circle shrinks to nothing and opens again; the others stay whole.
			float scale = (running && i == folding) ? Math.abs(1 - 2 * t) : 1;
			paint.setColor(colors[i]);
			// setColor also sets the paint's alpha, so the drawable alpha is applied after it by
			// scaling: a colour alpha of 200 at drawable alpha 128 gives 200 * 128 / 255 = 100.
			paint.setAlpha(Color.alpha(colors[i]) * alpha / 255);
			canvas.drawCircle(bounds.exactCenterX() + (float) (ring * Math.cos(angle)),
					bounds.exactCenterY() + (float) (ring * Math.sin(angle)), ring * 0.6f * scale, paint);
		}
	}

	@Override
	public void start() {
		// Returning early keeps a single frame chain and the original start time.
		if (running) {
			return;
		}
		running = true;
		startTime = SystemClock.uptimeMillis();
		scheduleSelf(frame, startTime + FRAME_MS);
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
		// After stopping, draw uses zero elapsed time, so every dot is drawn whole.
		unscheduleSelf(frame);
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
