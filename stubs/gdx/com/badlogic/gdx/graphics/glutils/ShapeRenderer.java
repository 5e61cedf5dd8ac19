// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.WindowImage;
import com.badlogic.gdx.math.Matrix4;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** Draws rectangles into the window image (WindowImage) through the projection and transform matrices. */
public class ShapeRenderer {
	/** Fork (0.9.8) shape types. */
	public enum ShapeType {
		Rectangle, FilledRectangle
	}

	private final Matrix4 projection = new Matrix4();
	private final Matrix4 transform = new Matrix4();
	private final Color color = new Color(1, 1, 1, 1);
	private ShapeType current_type;
	private Graphics2D graphics;

	public ShapeRenderer() {
		java.awt.image.BufferedImage window = WindowImage.getInstance().getImage();
		projection.setToOrtho2D(0, 0, window.getWidth(), window.getHeight());
	}

	public void setProjectionMatrix(Matrix4 matrix) {
		projection.set(matrix);
	}

	public void setTransformMatrix(Matrix4 matrix) {
		transform.set(matrix);
	}

	public void setColor(Color tint) {
		color.set(tint);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public void begin(ShapeType type) {
		if (current_type != null) throw new IllegalStateException("Call end() before beginning a new shape batch");
		current_type = type;
		WindowImage window = WindowImage.getInstance();
		graphics = window.getImage().createGraphics();
		graphics.setClip(window.getClip());
		graphics.transform(window.getTransform(projection, transform));
	}

	public void end() {
		if (graphics != null) graphics.dispose();
		graphics = null;
		current_type = null;
	}

	private void check(ShapeType type) {
		if (current_type != type) throw new IllegalStateException("Must call begin(ShapeType." + type + ")");
	}

	/** Fork: a filled rectangle, lower-left corner x, y. */
	public void filledRect(float x, float y, float width, float height) {
		check(ShapeType.FilledRectangle);
		// Always blends by the colour's alpha; libGDX's ShapeRenderer blends only when the caller
		// has enabled GL blending, and otherwise draws opaque.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, color.a));
		graphics.setColor(new java.awt.Color(color.r, color.g, color.b));
		graphics.fill(new Rectangle2D.Float(x, y, width, height));
	}

	/** The outline of a rectangle, lower-left corner x, y. */
	public void rect(float x, float y, float width, float height) {
		check(ShapeType.Rectangle);
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, color.a));
		graphics.setColor(new java.awt.Color(color.r, color.g, color.b));
		graphics.draw(new Rectangle2D.Float(x, y, width, height));
	}

	/**
	 * Empty here; libGDX's dispose frees the renderer's mesh and shader.
	 */
	public void dispose() {
	}
}
