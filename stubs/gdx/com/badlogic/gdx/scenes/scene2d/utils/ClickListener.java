// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Calls clicked when a touch that went down on the actor comes up over it: on it (by its hit), or still within the
 * tap square around the down point unless a drag left the actor.
 */
public class ClickListener extends InputListener {
	private static final float TAP_SQUARE_SIZE = 14;

	private int pressed_pointer = -1;
	private float touch_down_x = -1, touch_down_y = -1;
	private boolean in_tap_square;

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// A second press takes over here; libGDX's refuses it by returning false.
		pressed_pointer = pointer;
		touch_down_x = x;
		touch_down_y = y;
		in_tap_square = true;
		return true;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (pointer != pressed_pointer) return;
		if (!isOver(event.getListenerActor(), x, y)) in_tap_square = false;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer != pressed_pointer) return;
		pressed_pointer = -1;
		if (isOver(event.getListenerActor(), x, y)) clicked(event, x, y);
	}

	/** True if (x, y), in the actor's coordinates, hits the actor or lies in the tap square. */
	private boolean isOver(Actor actor, float x, float y) {
		// Any hit counts; libGDX also needs the hit actor to descend from this one.
		if (actor != null && actor.hit(x, y, true) != null) return true;
		return in_tap_square && Math.abs(x - touch_down_x) < TAP_SQUARE_SIZE
				&& Math.abs(y - touch_down_y) < TAP_SQUARE_SIZE;
	}

	public void clicked(InputEvent event, float x, float y) {
	}
}
