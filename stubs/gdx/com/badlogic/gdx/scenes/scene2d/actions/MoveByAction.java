// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;

/** Moves the actor by (amount_x, amount_y) over the duration, through translate, so other moves add up with it. */
public class MoveByAction extends TemporalAction {
	private final float amount_x, amount_y;
	private float last_percent;

	public MoveByAction(float amount_x, float amount_y, float duration, Interpolation interpolation) {
		super(duration, interpolation);
		this.amount_x = amount_x;
		this.amount_y = amount_y;
	}

	@Override
	protected void begin() {
		last_percent = 0;
	}

	@Override
	protected void update(float percent) {
		float step = percent - last_percent;
		last_percent = percent;
		actor.translate(amount_x * step, amount_y * step);
	}
}
