// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * No GL here: the window is an in-memory ARGB image that SpriteBatch, ShapeRenderer and BitmapFont draw into with
 * Java2D. It follows Gdx.graphics' size (480x800 before there is one). Gdx.gl is this object; glClear fills the image
 * with the clear colour. save() writes the current frame as PNG.
 */
public class WindowImage implements GL20 {
	private static WindowImage instance;

	private BufferedImage image;
	private java.awt.Color clear_color = new java.awt.Color(0, 0, 0, 0);
	private java.awt.Rectangle scissor;
	private boolean scissor_test;

	public static synchronized WindowImage getInstance() {
		if (instance == null) {
			System.setProperty("java.awt.headless", "true");
			instance = new WindowImage();
		}
		return instance;
	}

	/** The window image, at the window's current size. */
	public BufferedImage getImage() {
		int width = 480, height = 800;
		if (Gdx.graphics != null && Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0) {
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();
		}
		if (image == null || image.getWidth() != width || image.getHeight() != height) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		return image;
	}

	/** The clip in window pixels (y down) while GL_SCISSOR_TEST is enabled, else null. */
	public java.awt.Rectangle getClip() {
		return scissor_test ? scissor : null;
	}

	/** Maps world to window pixels (y down) for a projection and a transform matrix (their 2D affine part). */
	public AffineTransform getTransform(Matrix4 projection, Matrix4 transform) {
		BufferedImage window = getImage();
		float[] m = new Matrix4(projection).mul(transform).val;
		AffineTransform result = new AffineTransform(window.getWidth() / 2.0, 0, 0, -window.getHeight() / 2.0,
				window.getWidth() / 2.0, window.getHeight() / 2.0);
		result.concatenate(new AffineTransform(m[Matrix4.M00], m[Matrix4.M10], m[Matrix4.M01], m[Matrix4.M11],
				m[Matrix4.M03], m[Matrix4.M13]));
		return result;
	}

	public void save(File file) throws IOException {
		ImageIO.write(getImage(), "png", file);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		clear_color = new java.awt.Color(clamp(red), clamp(green), clamp(blue), clamp(alpha));
	}

	private static float clamp(float v) {
		return Math.max(0, Math.min(1, v));
	}

	public void glClear(int mask) {
		if ((mask & GL_COLOR_BUFFER_BIT) == 0) return;
		Graphics2D g = getImage().createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(clear_color);
		// Fills the whole image even while the scissor test is on, whereas in GL glClear touches
		// only the scissor box.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	public void glEnable(int cap) {
		// GL_BLEND is not tracked, so enabling or disabling it changes nothing here.
		if (cap == GL_SCISSOR_TEST) scissor_test = true;
	}

	public void glDisable(int cap) {
		if (cap == GL_SCISSOR_TEST) scissor_test = false;
	}

	/** x, y: lower left corner in window pixels (y up, as GL). */
	public void glScissor(int x, int y, int width, int height) {
		scissor = new java.awt.Rectangle(x, getImage().getHeight() - y - height, width, height);
	}

	/**
	 * Ignored, so these factors have no effect on drawing, unlike in GL.
	 */
	public void glBlendFunc(int sfactor, int dfactor) {
	}

	/**
	 * Ignored, so drawing always maps onto the whole window image, whatever viewport GL would be
	 * given.
	 */
	public void glViewport(int x, int y, int width, int height) {
	}
}
