// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;

/** Scales the actor from its scale at the start to (x, y), through setScale. */
public class ScaleToAction extends TemporalAction {
	private final float end_x, end_y;
	private float start_x, start_y;

	public ScaleToAction(float x, float y, float duration, Interpolation interpolation) {
		super(duration, interpolation);
		end_x = x;
		end_y = y;
	}

	@Override
	protected void begin() {
		start_x = actor.scaleX;
		start_y = actor.scaleY;
	}

	@Override
	protected void update(float percent) {
		actor.setScale(start_x + (end_x - start_x) * percent, start_y + (end_y - start_y) * percent);
	}
}
