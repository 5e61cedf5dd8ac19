// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.math;

/** An axis-aligned rectangle: lower-left corner and size. */
public class Rectangle {
	/**
	 * contains counts a point on an edge as inside, but overlaps is false for rectangles that only
	 * touch.
	 */
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height) {
		set(x, y, width, height);
	}

	public Rectangle(Rectangle rect) {
		set(rect);
	}

	public Rectangle set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return this;
	}

	public Rectangle set(Rectangle rect) {
		return set(rect.x, rect.y, rect.width, rect.height);
	}

	public boolean contains(float px, float py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public boolean overlaps(Rectangle r) {
		return x < r.x + r.width && x + width > r.x && y < r.y + r.height && y + height > r.y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String toString() {
		return x + "," + y + "," + width + "," + height;
	}
}
