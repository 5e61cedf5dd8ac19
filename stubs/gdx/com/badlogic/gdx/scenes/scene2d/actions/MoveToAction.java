// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;

/** Moves the actor from where it is at the start to (x, y), through setPosition. */
public class MoveToAction extends TemporalAction {
	private final float end_x, end_y;
	private float start_x, start_y;

	public MoveToAction(float x, float y, float duration, Interpolation interpolation) {
		super(duration, interpolation);
		end_x = x;
		end_y = y;
	}

	@Override
	protected void begin() {
		start_x = actor.getX();
		start_y = actor.getY();
	}

	@Override
	protected void update(float percent) {
		actor.setPosition(start_x + (end_x - start_x) * percent, start_y + (end_y - start_y) * percent);
	}
}
