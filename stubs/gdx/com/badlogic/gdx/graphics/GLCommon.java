// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

/** The GL calls the game and the stand-in make; only clearing and scissoring have an effect (on the window image). */
public interface GLCommon {
	public void glClearColor(float red, float green, float blue, float alpha);

	public void glClear(int mask);

	public void glEnable(int cap);

	public void glDisable(int cap);

	public void glBlendFunc(int sfactor, int dfactor);

	public void glScissor(int x, int y, int width, int height);

	public void glViewport(int x, int y, int width, int height);
}
