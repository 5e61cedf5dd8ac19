// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

/** A 2D point or direction. */
public class Vector2 {
	/** Fork: shared scratch vector. */
	public static final Vector2 tmp = new Vector2();
	public static final Vector2 tmp2 = new Vector2();

	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		set(v);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	public Vector2 cpy() {
		return new Vector2(this);
	}

	public Vector2 add(float dx, float dy) {
		return set(x + dx, y + dy);
	}

	public Vector2 sub(float dx, float dy) {
		return set(x - dx, y - dy);
	}

	public float len() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public float dst(float px, float py) {
		float dx = px - x, dy = py - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public String toString() {
		return "[" + x + ":" + y + "]";
	}
}
