// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

/** The window: its size in pixels and the time the last frame took. */
public interface Graphics {
	public int getWidth();

	public int getHeight();

	public float getDeltaTime();
}
