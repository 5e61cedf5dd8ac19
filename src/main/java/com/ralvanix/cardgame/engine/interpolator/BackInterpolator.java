/*
 * Computes "back" easing curves that dip below the start or pass the end before settling, chosen
 * by the EasingType code given at construction. getInterpolation sends the input to in, out or
 * inout, and any other type code yields 0.
 */
package com.ralvanix.cardgame.engine.interpolator;

public class BackInterpolator implements Interpolator {
	private int type;
	private float overshot;

	public BackInterpolator(int type, float overshot){
		this.type = type;
		this.overshot = overshot;
	}
	
	@Override
	public float getInterpolation(float input) {
		return type == EasingType.IN ? 
				in(input, overshot) : type == EasingType.OUT ? 
						out(input, overshot) : type == EasingType.INOUT ? 
								inout(input, overshot) : 0;
	}

	/**
	 * With the default s, k = 0.5 gives 0.25 * (2.70158 * 0.5 - 1.70158) ≈ -0.088, a dip below 0,
	 * while k = 1 gives exactly 1.
	 */
	private float in(float k, float s){
		// zero overshoot falls back to the default
		if(s == 0) s = 1.70158f;
		 return k * k * ((s + 1) * k - s);
	}
	
	private float out(float k, float s){
		if(s == 0) s = 1.70158f;
		k = k - 1;
		return k * k * ((s + 1) * k + s) + 1;
	}
	
	private float inout(float k, float s){
		if(s == 0) s = 1.70158f;
		// k is doubled to pick a half, and s is scaled by 1.525 in either half, which deepens the
		// overshoot.
		if( (k *= 2) < 1) {
	        return 0.5f * (k * k * (((s *= (1.525)) + 1) * k - s));
	    }
	    return 0.5f * ((k -= 2) * k * (((s *= (1.525)) + 1) * k + s) + 2);
	}
}
