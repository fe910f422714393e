/*
 * A two-state switch drawn from track and knob bitmaps and sized to the "on" track. While a finger
 * is down, the knob follows it over the on track. On release the state becomes on if the last x is
 * in the right half, and the listener fires only when the state changes. setToggleState sets the
 * state without notifying or redrawing.
 */
package com.obroria.alcohol.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.a.OnChangeListener;

public class SlideButton extends View {
	/**
	 * Decoded once at construction; onMeasure and onDraw assume they are non-null.
	 */
	private Bitmap knobBitmap, onBitmap, offBitmap;

	private boolean toggled = false;
	private OnChangeListener toggleListener;

	private boolean dragging = false;
	private int touchX;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadBitmaps();
	}

	private void loadBitmaps() {
		knobBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button);
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_on);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_off);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw background
		canvas.drawBitmap(onBitmap, 0, 0, null);
		// Draw foreground
		if (dragging) {
			// Centres the knob on the finger, clamped to the track. With track 100, knob 40 and
			// touch 90, left is 70, clamped to 60.
			int left = (touchX - knobBitmap.getWidth() / 2);

			if (left < 0) {
				left = 0;
			} else if (left > onBitmap.getWidth() - knobBitmap.getWidth()) {
				left = onBitmap.getWidth() - knobBitmap.getWidth();
			}

			canvas.drawBitmap(knobBitmap, left, 0, null);
		} else {
			if (toggled) {
				canvas.drawBitmap(onBitmap, 0, 0, null);
				canvas.drawBitmap(knobBitmap, onBitmap.getWidth()
						- knobBitmap.getWidth(), 0, null);
			} else {
				canvas.drawBitmap(offBitmap, 0, 0, null);
				canvas.drawBitmap(knobBitmap, 0, 0, null);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The parent's measure spec is ignored; the view is always the size of the on track.
		setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Start dragging
			touchX = (int) event.getX();
			dragging = true;

			break;

		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getX();

			break;

		case MotionEvent.ACTION_UP:
			dragging = false;

			boolean newState = false;

			// A release at half the track width or more turns it on: with width 100, x 50 is on
			// and 49 is off.
			if (touchX >= onBitmap.getWidth() / 2) {
				newState = true;
			}
			// State has alternated,trigger state change
			if (newState != toggled && toggleListener != null) {
				// Called before toggled is updated, so the listener sees the new state only as its
				// argument.
				toggleListener.onChanged(newState);
			}

			toggled = newState;
			break;
		}

		// Every touch event redraws, so the knob tracks each move.
		invalidate();

		return true;
	}

	public void setOnToggleStateChangeListener(OnChangeListener listener) {
		toggleListener = listener;
	}

	/**
	 * No redraw or listener call here; the next invalidate shows the new state.
	 */
	public void setToggleState(boolean state) {
		toggled = state;
	}
}
