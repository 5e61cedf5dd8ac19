// Stands in for the customised libGDX fork's Android backend (about 0.9.8) the game was written against.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Graphics;

/** The game view (its touches go to AndroidInput), its size, and the frame time. */
public class AndroidGraphics implements Graphics {
	private final View view;
	private long last_frame_time;
	private float delta_time;

	public AndroidGraphics(Context context, final AndroidInput input) {
		// A plain View with no GL surface, whereas libGDX's AndroidGraphics renders through a
		// GLSurfaceView.
		view = new View(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				input.onTouch(event);
				return true;
			}
		};
	}

	public View getView() {
		return view;
	}

	void startFrames(long now) {
		last_frame_time = now;
	}

	void nextFrame(long now) {
		delta_time = (now - last_frame_time) / 1000f;
		last_frame_time = now;
	}

	/** The view's width; the display's until the view is laid out. */
	@Override
	public int getWidth() {
		int width = view.getWidth();
		return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getHeight() {
		int height = view.getHeight();
		return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public float getDeltaTime() {
		return delta_time;
	}
}
