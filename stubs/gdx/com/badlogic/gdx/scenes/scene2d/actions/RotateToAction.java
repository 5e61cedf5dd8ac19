// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

/** Turns the actor from its rotation at the start to the given degrees, through setRotation. */
public class RotateToAction extends TemporalAction {
	private final float end;
	private float start;

	public RotateToAction(float rotation, float duration) {
		super(duration, null);
		end = rotation;
	}

	@Override
	protected void begin() {
		start = actor.rotation;
	}

	@Override
	protected void update(float percent) {
		actor.setRotation(start + (end - start) * percent);
	}
}
