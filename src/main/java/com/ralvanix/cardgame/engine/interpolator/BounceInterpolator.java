/*
 * Computes bounce easing curves chosen by the EasingType code given at construction. out is the
 * base curve, in mirrors it and inout joins the two at the midpoint. Any other type code yields 0.
 */
package com.ralvanix.cardgame.engine.interpolator;

public class BounceInterpolator implements Interpolator{

	private int type;
	
	public BounceInterpolator(int type){
		this.type = type;
	}
	
	@Override
	public float getInterpolation(float time) {
		return type == EasingType.IN ? 
				in(time) : type == EasingType.OUT ? 
						out(time) : type == EasingType.INOUT ? 
								inout(time) : 0;
	}

	private float out(float t){
		// Four parabolas meet at the 1/2.75, 2/2.75 and 2.5/2.75 breakpoints, each peaking higher
		// (0.75, 0.9375, 0.984375). At t = 1 the last one gives 7.5625 * (0.125/2.75)^2 + 0.984375
		// = 1.
		if (t < (1 / 2.75)) {
	        return 7.5625f * t * t;
	    } else if (t < (2 / 2.75)) {
	        return (float) (7.5625f * (t -= (1.5 / 2.75)) * t + 0.75f);
	    } else if (t < (2.5 / 2.75)) {
	        return (float) (7.5625f * (t -= (2.25 / 2.75)) * t + 0.9375f);
	    } else {
	        return (float) (7.5625f * (t -= (2.625 / 2.75)) * t + 0.984375f);
	    }
	}
	
	private float in(float time){
		// Mirrors out, so the bounces happen near the start instead of the end.
		return 1 - out(1 - time);
	}
	
	private float inout(float time){
		// Each half runs a full curve over a doubled time and is scaled into half the output
		// range. For example, time 0.75 gives out(0.5) * 0.5 + 0.5.
		return time < 0.5f ? in(time * 2) * 0.5f : out(time * 2 - 1) * 0.5f + 0.5f;
	}
	
}
