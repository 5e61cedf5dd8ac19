// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

/** Fork: takes the actor's percent (Actor.setPercent) from one value to another over the duration. */
public class ProgressAction extends TemporalAction {
	private final float from, to;

	public ProgressAction(float from, float to, float duration) {
		super(duration, null);
		this.from = from;
		this.to = to;
	}

	@Override
	protected void update(float percent) {
		actor.setPercent(from + (to - from) * percent);
	}
}
