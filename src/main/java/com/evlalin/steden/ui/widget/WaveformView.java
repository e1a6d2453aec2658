/*
 * Draws five animated white curves across the view and redraws them continuously. Each onDraw call
 * first advances shared animation state (the ramp multiplier, the damped amplitude and the phase)
 * using the time since the previous frame. drawLines then renders every curve with that state, and
 * invalidate schedules the next frame. setOscillating only changes which way the ramp moves.
 * onMeasure supplies the width the curves span, while their vertical centre comes from the parent
 * view's height.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {
	
	/**
	 * Number of curves drawn; it also sizes the paint array and sets each curve's progress step.
	 */
	private static final float WAVES = 5.0f;
	private static final float DENSITY = 2.0f;
	private static final float FREQUENCY = 0.5f + 1.0f;
	private static final float DAMPING_FACTOR = 0.86f;
	private static final float PHASE_SHIFT = -0.1f;
	
	/**
	 * Floor for amplitude, so the curves never flatten completely even when the ramp sits at 0.
	 */
	private static final float IDLE_AMPLITUDE = 0.0300f;
	
	/**
	 * Ramp clamped to 0..1 that moves toward 1 while oscillating and toward 0 otherwise, covering
	 * its full range in 300 ms.
	 */
	private float oscillateMultiplier = 0;
	
	private boolean oscillating = false;
	private long lastTime = System.currentTimeMillis();
	
	private float amplitude = 1.0f;
	private int tick = 0;
	private float phase = 0;
	private float dampingAmplitude = 0;
	
	/**
	 * Each entry is created lazily on the first drawLines call and reused afterwards.
	 */
	private Paint[] paint = new Paint[(int) WAVES];
	
	/**
	 * Width used until onMeasure reports the measured width.
	 */
	private int screenWidth = 100;

	public WaveformView(Context context) {
		this(context, null);
	}

	public WaveformView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WaveformView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void drawLines(Canvas canvas) {
		for(int i=0; i < WAVES; i++) {
			if (paint[i] == null) {
				paint[i] = new Paint();
				// The first curve is stroked at 4 px, every other curve at 2 px.
				int strokeWidth = (i == 0) ? (2 * 2) : (2 * 1);
				paint[i].setStrokeWidth( strokeWidth );
				paint[i].setStrokeJoin(Paint.Join.ROUND);
				paint[i].setStyle(Paint.Style.STROKE);
				paint[i].setAntiAlias(true);
			}
			Path path = new Path();
			
			float halfHeight = ((View) getParent()).getHeight() / 2.0f;
			float width = screenWidth;
			float halfWidth = width / 2.0f;
			// Keeps an 8 px margin so peaks stay inside the height.
			float maxAmplitude = halfHeight - 4.0f * 2;
			float x;
			// Curve 0 gets progress 1 and full amplitude; curve 4 gets 0.2, so 1.5*0.2-0.5 = -0.2
			// and it is drawn inverted at a fifth of the height.
			float progress = 1.0f - (i / WAVES);
			float normedAmplitude = (( 1.5f * progress) - 0.5f) * amplitude;
			float multiplier;
			float y;
			
			paint[i].setColor(Color.WHITE);
			
			// Samples every 2 px; with width 100, x runs 0, 2, … 100, so the right edge is
			// included.
			for(x=0; x < width + 2; x += 2) {
				// parabolic envelope: 1 in the middle, 0 at both edges
				multiplier = (float) (-Math.pow((1 / halfWidth) * (x - halfWidth), 2) + 1);
				y = (float) (multiplier * maxAmplitude 
						* normedAmplitude
						* Math.sin(2 * Math.PI 
						* (x / width) * FREQUENCY 
						+ phase)) 
						+ halfHeight;
				
				if (x == 0) {
					path.moveTo(x, y);
				}else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint[i]);
		}
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		if (oscillating) {
			// Elapsed time scales the step: 150 ms since the last frame adds 0.5.
			oscillateMultiplier += (System.currentTimeMillis() - lastTime) / (300.0f);
		}else {
			oscillateMultiplier -= (System.currentTimeMillis() - lastTime) / (300.0f);
		}
		
		if (oscillateMultiplier < 0.0f) {
			oscillateMultiplier = 0.0f;
		}
		if (oscillateMultiplier > 1.0f) {
			oscillateMultiplier = 1.0f;
		}
		
		canvas.restore();
		tick = (tick + 1) % 1;
		
		// Climbs a quarter of the remaining gap toward 0.008 each frame, then shrinks by
		// DAMPING_FACTOR once reached, so it hovers near 0.008.
		if (0.008f > dampingAmplitude) {
			dampingAmplitude += (Math.min(0.008f, 1.0f) - dampingAmplitude) / (4.0f * 1.0f);
		}else if (0.008f < 0.01f) {
			dampingAmplitude *= DAMPING_FACTOR;
		}
		
		phase = phase + PHASE_SHIFT;
		// With the ramp at 1 and damping near 0.008, this gives about 0.16; with the ramp at 0, it
		// drops to IDLE_AMPLITUDE.
		amplitude = Math.max(IDLE_AMPLITUDE, 
				oscillateMultiplier * Math.max(Math.min(dampingAmplitude * 20.0f, 1.0f), IDLE_AMPLITUDE)
				);
		if (tick == 0) drawLines(canvas);
		
		// Requests the next frame; lastTime is stamped after drawing, so the next elapsed time
		// includes this frame's work.
		invalidate();
		lastTime = System.currentTimeMillis();
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenWidth = getMeasuredWidth();
	}
	
	public void setOscillating(boolean osc) {
		this.oscillating = osc;
	}
}
