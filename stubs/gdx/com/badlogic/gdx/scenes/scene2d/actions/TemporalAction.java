// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * An action that runs for a duration: begin() takes its start values on the first act, update(percent) applies the
 * (interpolated) progress each act, and it is done once its time is up (at once for a duration of 0 or less).
 */
public abstract class TemporalAction extends Action {
	private float duration, time;
	private Interpolation interpolation;
	private boolean began, complete;

	public TemporalAction(float duration, Interpolation interpolation) {
		this.duration = duration;
		this.interpolation = interpolation;
	}

	@Override
	public boolean act(float delta) {
		if (complete) return true;
		if (actor == null) return false;
		if (!began) {
			begin();
			began = true;
		}
		time += delta;
		complete = time >= duration;
		float percent = complete ? 1 : time / duration;
		// libGDX applies the interpolation only before the end, so its last update gets exactly 1;
		// here the interpolation also runs on 1.
		if (interpolation != null) percent = interpolation.apply(percent);
		update(percent);
		return complete;
	}

	protected void begin() {
	}

	protected abstract void update(float percent);

	@Override
	public void restart() {
		time = 0;
		began = false;
		complete = false;
	}
}
