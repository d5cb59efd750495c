/*
 * Stand-in for the WaveDrawable of com.race604.waveloading, which no package registry here serves.
 * It has only the members that the app calls: it draws the image faded, then the part of it that
 * lies below a sine wave whose height follows the level (0 to 10000); while indeterminate, the
 * wave moves sideways.
 */
package com.race604.drawable.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class WaveDrawable extends Drawable implements Runnable {

	private static final int FRAME_MILLIS = 16;

	private final Drawable image;
	private final Path wave = new Path();
	private boolean indeterminate;
	private int amplitude = 20;
	private int length = 200;
	private int speed = 5;
	private float offset;

	public WaveDrawable(Context context, int imageId) {
		image = context.getResources().getDrawable(imageId, context.getTheme());
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		unscheduleSelf(this);
		if (indeterminate) {
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
		}
	}

	public void setWaveAmplitude(int amplitude) {
		this.amplitude = amplitude;
		invalidateSelf();
	}

	public void setWaveLength(int length) {
		this.length = Math.max(1, length);
		invalidateSelf();
	}

	public void setWaveSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public void run() {
		offset = (offset + speed) % length;
		invalidateSelf();
		if (indeterminate) {
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
		}
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		image.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return image.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return image.getIntrinsicHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		image.setAlpha(80);
		image.draw(canvas);
		image.setAlpha(255);

		float top = bounds.bottom - bounds.height() * getLevel() / 10000f;
		wave.reset();
		wave.moveTo(bounds.left, bounds.bottom);
		for (int x = bounds.left; x <= bounds.right; x += 4) {
			wave.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * (x + offset) / length));
		}
		wave.lineTo(bounds.right, bounds.bottom);
		wave.close();

		canvas.save();
		canvas.clipPath(wave);
		image.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		image.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		image.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
