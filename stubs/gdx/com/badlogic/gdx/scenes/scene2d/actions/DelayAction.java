// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

/** Waits for its duration. */
public class DelayAction extends TemporalAction {
	public DelayAction(float duration) {
		super(duration, null);
	}

	@Override
	protected void update(float percent) {
	}
}
