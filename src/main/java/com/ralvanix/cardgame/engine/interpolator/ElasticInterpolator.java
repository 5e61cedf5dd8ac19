/*
 * Computes elastic easing curves that oscillate with exponentially changing amplitude, chosen by
 * the EasingType code given at construction. Each mode pins its endpoints, fills in defaults for
 * period and amplitude, and derives the phase shift s before evaluating its curve. Any other type
 * code yields 0.
 */
package com.ralvanix.cardgame.engine.interpolator;

public class ElasticInterpolator implements Interpolator {
	
	private int type;
	private float amplitude;
	private float period;
	
	public ElasticInterpolator(int type, float amplitude, float period){
		this.type = type; this.amplitude = amplitude; this.period = period;
	}
	
	@Override
	public float getInterpolation(float input) {
		return type == EasingType.IN ? 
				in(input, amplitude, period) : type == EasingType.OUT ? 
						out(input, amplitude, period) : type == EasingType.INOUT ? 
								inout(input, amplitude, period) : 0;
	}

	private float in(float k, float a, float p){
		float s;
		
		// Endpoints are returned exactly, so the curve lands on 0 and 1 without rounding error,
		// and any input at or above 1 is clamped.
		if( k == 0) return 0;
		if( k >= 1) return 1;
		// A zero period falls back to 0.3; inout uses 0.45 instead.
		if( p == 0) p=0.3f;
		
		// An amplitude below 1 is forced to 1 with s = p/4. Otherwise s = p/(2π) * asin(1/a),
		// which for a = 1 also gives p/4, so both branches agree there.
		if( a == 0 || a < 1 ) {
			a=1;
			s=p/4;
		}
		else {
			s = (float)(p / (2 * Math.PI) * Math.asin (1.0f/a));
		}
		double a1 = a;
		// k is shifted to k - 1, so the 2^(10(k-1)) envelope grows from about 2^-10 up toward 1
		// near the end. The sign is flipped so the wave rises toward the target.
		return (float)(-(Math.pow( 2,10*(k-=1) )* a1 * Math.sin( (k-s)*2*Math.PI/ p )));
	}
	
	private float out(float k, float a, float p){
		float s;
		
		if( k == 0) return 0;
		if( k >= 1) return 1;
		if( p == 0) p=0.3f;
		
		if( a == 0 || a < 1 ) {
			a=1;
			s=p/4;
		}
		else {
			s = (float)(p / (2 * Math.PI) * Math.asin (1.0f/a));
		}
		
		// The 2^(-10k) envelope decays, so the wave oscillates around 1 and settles there.
		return (float)(a * Math.pow( 2,-10*k) * Math.sin( (k-s)*2*Math.PI/p ) + 1);
	}

	private float inout(float k, float a, float p){
		float s;
		
		if( k == 0) return 0;  
		if( k >= 1) return 1;
		if( p == 0) p=0.3f*1.5f;
		
		if( a == 0 || a < 1 ) {
			a=1;
			s=p/4;
		}
		else {
			s = (float)(p / (2 * Math.PI) * Math.asin (1.0f/a));
		}
		
		// k is doubled to pick a half. The first half is the in shape at half amplitude; the
		// second half is the out shape halved and lifted by 1 around its midpoint.
		if( (k *= 2) < 1 ) return (float)(-0.5f*(a*Math.pow( 2,10*(k-=1) ) * Math.sin( (k-s)*(2*Math.PI)/p )));
		return (float)(a*Math.pow( 2,-10*(k-=1) ) * Math.sin( (k-s)*(2*Math.PI)/p )*0.5+1);
	}
}
