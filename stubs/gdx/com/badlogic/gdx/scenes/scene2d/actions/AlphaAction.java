// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;

/** Takes the actor's colour alpha from its value at the start to the target. */
public class AlphaAction extends TemporalAction {
	private final float end;
	private float start;

	public AlphaAction(float alpha, float duration, Interpolation interpolation) {
		super(duration, interpolation);
		end = alpha;
	}

	@Override
	protected void begin() {
		start = actor.getColor().a;
	}

	@Override
	protected void update(float percent) {
		actor.getColor().a = start + (end - start) * percent;
	}
}
