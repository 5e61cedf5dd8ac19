// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;

/** Turns the actor by amount degrees over the duration, through setRotation, adding up with other turns. */
public class RotateByAction extends TemporalAction {
	private final float amount;
	private float last_percent;

	public RotateByAction(float amount, float duration, Interpolation interpolation) {
		super(duration, interpolation);
		this.amount = amount;
	}

	@Override
	protected void begin() {
		last_percent = 0;
	}

	@Override
	protected void update(float percent) {
		float step = percent - last_percent;
		last_percent = percent;
		actor.setRotation(actor.rotation + amount * step);
	}
}
