// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

import java.util.Random;

/** Float maths and random numbers; random(int) and random(int,int) include the upper bound. */
public class MathUtils {
	public static final float PI = (float) Math.PI;
	public static final float radiansToDegrees = 180f / PI;
	public static final float radDeg = radiansToDegrees;
	public static final float degreesToRadians = PI / 180f;
	public static final float degRad = degreesToRadians;

	public static Random random = new Random();

	public static float sin(float radians) {
		// Exact; libGDX's sin and cos read a lookup table, so its results differ slightly from
		// these.
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static float sinDeg(float degrees) {
		return (float) Math.sin(degrees * degreesToRadians);
	}

	public static float cosDeg(float degrees) {
		return (float) Math.cos(degrees * degreesToRadians);
	}

	/** Radians. */
	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	/** 0 to range, both included. */
	public static int random(int range) {
		return random.nextInt(range + 1);
	}

	/** start to end, both included. */
	public static int random(int start, int end) {
		return start + random.nextInt(end - start + 1);
	}

	/** In [0, 1). */
	public static float random() {
		return random.nextFloat();
	}

	/** In [0, range). */
	public static float random(float range) {
		return random.nextFloat() * range;
	}

	public static float random(float start, float end) {
		return start + random.nextFloat() * (end - start);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
