// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

/** Pointer state and the input processor that receives the host's events. */
public interface Input {
	public static class Keys {
		public static final int BACK = 4;
		public static final int MENU = 82;
		public static final int ESCAPE = 131;
	}

	public int getX();

	public int getX(int pointer);

	public int getY();

	public int getY(int pointer);

	public boolean isTouched();

	public void setInputProcessor(InputProcessor processor);

	public InputProcessor getInputProcessor();

	public void setCatchBackKey(boolean catch_back);

	public void setOnscreenKeyboardVisible(boolean visible);
}
