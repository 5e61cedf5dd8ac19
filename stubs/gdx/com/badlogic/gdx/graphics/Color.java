// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

/** An RGBA colour, each component 0..1; fields are public and mutable. */
public class Color {
	/**
	 * Every constructor except the empty one, set and mul pass through clamp, so each component
	 * stays in 0..1; for example, mul(2) on a copy of GRAY gives white.
	 */
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color CLEAR = new Color(0, 0, 0, 0);
	public static final Color RED = new Color(1, 0, 0, 1);
	public static final Color GREEN = new Color(0, 1, 0, 1);
	public static final Color BLUE = new Color(0, 0, 1, 1);
	public static final Color YELLOW = new Color(1, 1, 0, 1);
	public static final Color GRAY = new Color(0.5f, 0.5f, 0.5f, 1);

	public float r, g, b, a;

	public Color() {
	}

	public Color(float r, float g, float b, float a) {
		set(r, g, b, a);
	}

	public Color(Color color) {
		set(color);
	}

	public Color set(Color color) {
		return set(color.r, color.g, color.b, color.a);
	}

	public Color set(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		return clamp();
	}

	public Color mul(Color color) {
		return set(r * color.r, g * color.g, b * color.b, a * color.a);
	}

	public Color mul(float value) {
		return set(r * value, g * value, b * value, a * value);
	}

	public Color clamp() {
		r = Math.max(0, Math.min(1, r));
		g = Math.max(0, Math.min(1, g));
		b = Math.max(0, Math.min(1, b));
		a = Math.max(0, Math.min(1, a));
		return this;
	}

	public Color cpy() {
		return new Color(this);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Color)) return false;
		Color c = (Color) o;
		return r == c.r && g == c.g && b == c.b && a == c.a;
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(new float[] { r, g, b, a });
	}

	public String toString() {
		return String.format("%02x%02x%02x%02x", (int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
	}
}
