// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/** A camera looking down -z; update() recomputes the matrices; project/unproject map world to window pixels (y down). */
public abstract class Camera {
	public final Vector3 position = new Vector3();
	public final Vector3 direction = new Vector3(0, 0, -1);
	public final Vector3 up = new Vector3(0, 1, 0);
	public final Matrix4 projection = new Matrix4();
	public final Matrix4 view = new Matrix4();
	public final Matrix4 combined = new Matrix4();
	public final Matrix4 invProjectionView = new Matrix4();
	public float near = 1;
	public float far = 100;
	public float viewportWidth = 0;
	public float viewportHeight = 0;

	public abstract void update();

	/**
	 * With no Gdx.graphics the window counts as 480 by 800 pixels, where libGDX reads Gdx.graphics
	 * directly and would fail on the null.
	 */
	private static float windowWidth() {
		return Gdx.graphics != null ? Gdx.graphics.getWidth() : 480;
	}

	private static float windowHeight() {
		return Gdx.graphics != null ? Gdx.graphics.getHeight() : 800;
	}

	/** Window pixel (y down) to world, over the whole window. */
	public void unproject(Vector3 vec) {
		unproject(vec, 0, 0, windowWidth(), windowHeight());
	}

	public void unproject(Vector3 vec, float viewport_x, float viewport_y, float viewport_width, float viewport_height) {
		float x = vec.x - viewport_x;
		float y = windowHeight() - vec.y - viewport_y;
		vec.set(2 * x / viewport_width - 1, 2 * y / viewport_height - 1, 2 * vec.z - 1);
		vec.prj(invProjectionView);
	}

	/** World to window pixel (y up, as GL). */
	public void project(Vector3 vec) {
		project(vec, 0, 0, windowWidth(), windowHeight());
	}

	public void project(Vector3 vec, float viewport_x, float viewport_y, float viewport_width, float viewport_height) {
		vec.prj(combined);
		vec.set(viewport_width * (vec.x + 1) / 2 + viewport_x, viewport_height * (vec.y + 1) / 2 + viewport_y,
				(vec.z + 1) / 2);
	}

	public void translate(float x, float y, float z) {
		position.add(x, y, z);
	}
}
