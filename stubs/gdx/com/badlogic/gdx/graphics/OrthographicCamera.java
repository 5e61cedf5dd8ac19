// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

/** A 2D camera: position is the centre of a viewportWidth x viewportHeight view (times zoom). */
public class OrthographicCamera extends Camera {
	public float zoom = 1;

	public OrthographicCamera() {
		near = 0;
	}

	public OrthographicCamera(float viewport_width, float viewport_height) {
		near = 0;
		viewportWidth = viewport_width;
		viewportHeight = viewport_height;
		update();
	}

	public void update() {
		float half_w = zoom * viewportWidth / 2, half_h = zoom * viewportHeight / 2;
		projection.setToOrtho(-half_w, half_w, -half_h, half_h, Math.abs(near), Math.abs(far));
		// Only a translation, so direction and up are ignored. libGDX builds the view by look-at
		// from them, so turning them rotates it.
		view.setToTranslation(-position.x, -position.y, -position.z);
		combined.set(projection).mul(view);
		invProjectionView.set(combined).inv();
	}

	/** Makes the view width x height with the origin at the lower left (y_down is not supported and ignored). */
	public void setToOrtho(boolean y_down, float viewport_width, float viewport_height) {
		viewportWidth = viewport_width;
		viewportHeight = viewport_height;
		position.set(zoom * viewport_width / 2, zoom * viewport_height / 2, 0);
		update();
	}
}
