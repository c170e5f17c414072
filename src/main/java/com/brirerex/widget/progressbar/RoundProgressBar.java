/*
 * Draws everything in onDraw from two ints. setProgress stores its value and posts a redraw, so it
 * can be called off the UI thread. setMax only stores, and the change shows at the next redraw.
 * Each pass sizes the ring from the view's current width and height.
 */
package com.brirerex.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round start/stop button: a ring, the arc of progress / max over it and the remaining seconds in
 * the middle.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the width and straddles the radius, so the ring stays inside
		// the view: a 120×120 view gets stroke 10 and radius 50, with the outer edge at 55.
		float stroke = getWidth() / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(Color.rgb(0x2E, 0x8B, 0x57));
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Sweeps clockwise from twelve o'clock: progress 30 of max 60 gives 180 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "s", centerX, centerY + radius / 6, paint);
	}
}
