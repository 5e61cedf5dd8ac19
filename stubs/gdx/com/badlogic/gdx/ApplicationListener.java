// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

/** Life cycle of the game, driven by the host. */
public interface ApplicationListener {
	public void create();

	public void resize(int width, int height);

	public void render();

	public void pause();

	public void resume();

	public void dispose();
}
