// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.WindowImage;
import com.badlogic.gdx.math.Matrix4;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 * Draws texture regions into the window image (WindowImage) with Java2D, through the projection and transform
 * matrices, tinted by the batch colour. Draw calls are only allowed between begin() and end().
 */
public class SpriteBatch {
	private final Matrix4 projection = new Matrix4();
	private final Matrix4 transform = new Matrix4();
	private final Color color = new Color(1, 1, 1, 1);
	private boolean drawing;
	private boolean blending = true;
	private Graphics2D graphics;
	private AffineTransform world_to_window;

	public SpriteBatch() {
		java.awt.image.BufferedImage window = WindowImage.getInstance().getImage();
		projection.setToOrtho2D(0, 0, window.getWidth(), window.getHeight());
	}

	/**
	 * The size is ignored; in libGDX it sets how many sprites the batch holds before it must
	 * flush.
	 */
	public SpriteBatch(int size) {
		this();
	}

	public void begin() {
		if (drawing) throw new IllegalStateException("SpriteBatch.end must be called before begin.");
		drawing = true;
		graphics = WindowImage.getInstance().getImage().createGraphics();
		// Every draw is smoothed bilinearly whatever filter the texture has; libGDX samples with
		// the texture's own filter, which is nearest by default.
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		world_to_window = null;
	}

	public void end() {
		if (!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		drawing = false;
		graphics.dispose();
		graphics = null;
	}

	/**
	 * This does nothing because each draw is painted at once, whereas libGDX sends its queued
	 * sprites to the GPU here.
	 */
	public void flush() {
	}

	public boolean isDrawing() {
		return drawing;
	}

	public void enableBlending() {
		blending = true;
	}

	public void disableBlending() {
		blending = false;
	}

	public boolean isBlendingEnabled() {
		return blending;
	}

	/** The batch's own colour object (live). */
	public Color getColor() {
		// Changing the returned object changes what is drawn from then on, and NinePatch reads it
		// as its tint; libGDX's batch hands back a separate colour, so only setColor takes effect
		// there.
		return color;
	}

	public void setColor(Color tint) {
		color.set(tint);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public Matrix4 getProjectionMatrix() {
		return projection;
	}

	public Matrix4 getTransformMatrix() {
		return transform;
	}

	public void setProjectionMatrix(Matrix4 matrix) {
		projection.set(matrix);
		world_to_window = null;
	}

	public void setTransformMatrix(Matrix4 matrix) {
		transform.set(matrix);
		world_to_window = null;
	}

	public void draw(Texture texture, float x, float y) {
		draw(texture, x, y, texture.getWidth(), texture.getHeight());
	}

	public void draw(Texture texture, float x, float y, float width, float height) {
		drawImage(texture, 0, 0, texture.getWidth(), texture.getHeight(), false, false, x, y, 0, 0, width, height, 1, 1,
				0, color);
	}

	/** Source rectangle in pixels from the texture's top left, drawn at its own size. */
	public void draw(Texture texture, float x, float y, int src_x, int src_y, int src_width, int src_height) {
		drawImage(texture, src_x, src_y, src_width, src_height, false, false, x, y, 0, 0, src_width, src_height, 1, 1,
				0, color);
	}

	public void draw(TextureRegion region, float x, float y) {
		draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
	}

	public void draw(TextureRegion region, float x, float y, float width, float height) {
		draw(region, x, y, 0, 0, width, height, 1, 1, 0);
	}

	/** Rotation in degrees counter-clockwise about the origin (relative to x, y), as is the scale. */
	public void draw(TextureRegion region, float x, float y, float origin_x, float origin_y, float width, float height,
			float scale_x, float scale_y, float rotation) {
		drawImage(region.texture, region.regionX, region.regionY, region.regionWidth, region.regionHeight,
				region.flipX, region.flipY, x, y, origin_x, origin_y, width, height, scale_x, scale_y, rotation, color);
	}

	/**
	 * Draws the source pixels of the texture (src_x, src_y from its top left) over the quad (0,0)-(width,height),
	 * scaled and rotated (degrees) about the origin and moved to x, y, tinted by tint. Used by every draw here and by
	 * Sprite, NinePatch, BitmapFont and ParticleEffect.
	 */
	public void drawImage(Texture texture, int src_x, int src_y, int src_width, int src_height, boolean flip_x,
			boolean flip_y, float x, float y, float origin_x, float origin_y, float width, float height, float scale_x,
			float scale_y, float rotation, Color tint) {
		if (!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
		if (texture == null || src_width <= 0 || src_height <= 0 || width == 0 || height == 0 || tint.a <= 0) return;
		if (scale_x == 0 || scale_y == 0) return;
		BufferedImage image = texture.getImage();
		int sx = Math.max(0, src_x), sy = Math.max(0, src_y);
		int sw = Math.min(src_width, image.getWidth() - sx), sh = Math.min(src_height, image.getHeight() - sy);
		if (sw <= 0 || sh <= 0) return;
		BufferedImage source = image.getSubimage(sx, sy, sw, sh);
		float alpha = tint.a;
		if (tint.r < 1 || tint.g < 1 || tint.b < 1) {
			source = new RescaleOp(new float[] { tint.r, tint.g, tint.b, 1 }, new float[4], null).filter(source, null);
		}
		if (world_to_window == null) world_to_window = WindowImage.getInstance().getTransform(projection, transform);
		AffineTransform at = new AffineTransform(world_to_window);
		at.translate(x + origin_x, y + origin_y);
		if (rotation != 0) at.rotate(Math.toRadians(rotation));
		at.scale(scale_x, scale_y);
		at.translate(-origin_x, -origin_y);
		// image rows go down, world y goes up
		at.translate(flip_x ? width : 0, flip_y ? 0 : height);
		at.scale((flip_x ? -width : width) / sw, (flip_y ? height : -height) / sh);
		graphics.setClip(WindowImage.getInstance().getClip());
		graphics.setComposite(blending ? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1, alpha))
				: AlphaComposite.Src);
		graphics.drawImage(source, at, null);
	}

	public void dispose() {
	}
}
