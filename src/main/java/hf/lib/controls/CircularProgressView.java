/*
 * Draws a ring in the background paint with a 90-degree arc on top of it. In the turning mode,
 * each frame takes the arc's start angle from the uptime clock and asks for the next frame while
 * the view is shown. Stroke widths and colours come from the setters, and each setter invalidates
 * the view so the next draw uses them.
 */
package hf.lib.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * 圆环进度: 底色圆环上一段弧线, 显示时转动
 */
public class CircularProgressView extends View {
	private static final long TURN_MS = 1000; // 转一圈的时间
	private static final float SWEEP_ANGLE = 90;

	private final boolean determinate; // true: 弧线不转动
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircularProgressView(Context context, boolean determinate, int width, int height) {
		super(context);
		this.determinate = determinate;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		bgPaint.setStyle(Paint.Style.STROKE);
		sweepPaint.setStyle(Paint.Style.STROKE);
		sweepPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setBGAttribute(int width, int color) {
		bgPaint.setStrokeWidth(width);
		bgPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		sweepPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setSweepColor(int color) {
		sweepPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each side is inset by half the wider stroke, because a stroke is centred on the oval's
		// edge and would otherwise be clipped by the view bounds; strokes of 4 and 8 give an inset
		// of 4.
		float inset = Math.max(bgPaint.getStrokeWidth(), sweepPaint.getStrokeWidth()) / 2;
		oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawOval(oval, bgPaint);
		// Turning mode maps the uptime within the current second to an angle: 12250 ms gives 12250
		// % 1000 = 250, and 250 * 360 / 1000 = 90 degrees. The fixed mode starts at -90, the top
		// of the ring.
		float start = determinate ? -90 : (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
		canvas.drawArc(oval, start, SWEEP_ANGLE, false, sweepPaint);
		// Only a shown view requests another frame; once it is hidden, the arc stops until
		// something invalidates the view again.
		if (!determinate && isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
