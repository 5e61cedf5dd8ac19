/*
 * Integer codes that choose which end the Back, Bounce and Elastic interpolators ease.
 */
package com.ralvanix.cardgame.engine.interpolator;

public class EasingType {
	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int INOUT = 2;
}
