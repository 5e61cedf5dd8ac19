package com.ralvanix.cardgame.engine.interpolator;

/**
 * Maps an animation progress value to an eased output value; the Back, Bounce, Decelerate and
 * Elastic interpolators implement it.
 */
public interface Interpolator {
	public float getInterpolation(float input);
}
