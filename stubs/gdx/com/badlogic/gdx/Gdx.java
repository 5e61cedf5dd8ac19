// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.WindowImage;

/** Static access to the running application's modules, set by the host before create(). gl draws nothing: see WindowImage. */
public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Input input;
	public static Files files;
	/**
	 * These start non-null here, unlike libGDX, where each field stays null until a backend
	 * assigns it.
	 */
	public static Audio audio = new Audio();
	public static GLCommon gl = WindowImage.getInstance();
	public static GLCommon gl20 = gl;
}
