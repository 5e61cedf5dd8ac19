/*
 * Eases out by returning 1 - (1 - input)^(2 * factor). A factor of 1 takes a plain squaring
 * shortcut, so input 0.5 gives 0.75.
 */
package com.ralvanix.cardgame.engine.interpolator;

public class DecelerateInterpolator implements Interpolator {
	private float factor;
	private double double_factor;
	
	public DecelerateInterpolator(float factor){
		this.factor = factor;
		this.double_factor = 2 * factor;
	}
	
	@Override
	public float getInterpolation(float input) {
		return factor == 1.0f ? 
				(1.0f - (1.0f - input) * (1.0f - input)) : 
					(float)(1.0f - Math.pow((1.0f - input), double_factor));
	}
}
