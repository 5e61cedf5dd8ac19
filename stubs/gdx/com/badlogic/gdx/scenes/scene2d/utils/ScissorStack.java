// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/** A stack of clip rectangles in window pixels (y up); the top one, cut by those below it, is the GL scissor. */
public class ScissorStack {
	private static final ArrayList<Rectangle> scissors = new ArrayList<Rectangle>();
	private static final Vector3 corner = new Vector3();

	/** Pushes the rectangle cut by the current top; false (pushing an empty one) when they do not overlap. */
	public static boolean pushScissors(Rectangle scissor) {
		Rectangle clip = new Rectangle();
		float x1 = scissor.x, y1 = scissor.y, x2 = scissor.x + scissor.width, y2 = scissor.y + scissor.height;
		if (!scissors.isEmpty()) {
			Rectangle top = scissors.get(scissors.size() - 1);
			x1 = Math.max(x1, top.x);
			y1 = Math.max(y1, top.y);
			x2 = Math.min(x2, top.x + top.width);
			y2 = Math.min(y2, top.y + top.height);
		}
		clip.x = x1;
		clip.y = y1;
		clip.width = Math.max(0, x2 - x1);
		clip.height = Math.max(0, y2 - y1);
		// Pushed even when empty, so every push needs a pop; libGDX pushes nothing and returns
		// false then.
		scissors.add(clip);
		apply(clip);
		return clip.width >= 1 && clip.height >= 1;
	}

	/** Pops the top rectangle; the one below becomes the scissor, or scissoring stops. */
	public static Rectangle popScissors() {
		Rectangle old = scissors.remove(scissors.size() - 1);
		if (scissors.isEmpty()) {
			if (Gdx.gl != null) Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		} else {
			apply(scissors.get(scissors.size() - 1));
		}
		return old;
	}

	private static void apply(Rectangle clip) {
		// Without a GL context this sets nothing, where libGDX calls Gdx.gl regardless.
		if (Gdx.gl == null) return;
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(Math.round(clip.x), Math.round(clip.y), Math.round(clip.width), Math.round(clip.height));
	}

	/**
	 * Fork: the window rectangle (pixels, y up) that area, drawn through batchTransform and the camera over the whole
	 * window, covers.
	 */
	public static void calculateScissors(Camera camera, Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
		float min_x = Float.MAX_VALUE, min_y = Float.MAX_VALUE, max_x = -Float.MAX_VALUE, max_y = -Float.MAX_VALUE;
		// Bounds all four corners, where libGDX projects only two opposite ones.
		for (int i = 0; i < 4; i++) {
			corner.set(area.x + (i % 2) * area.width, area.y + (i / 2) * area.height, 0);
			corner.mul(batchTransform);
			camera.project(corner);
			min_x = Math.min(min_x, corner.x);
			min_y = Math.min(min_y, corner.y);
			max_x = Math.max(max_x, corner.x);
			max_y = Math.max(max_y, corner.y);
		}
		scissor.x = Math.round(min_x);
		scissor.y = Math.round(min_y);
		scissor.width = Math.round(max_x) - scissor.x;
		scissor.height = Math.round(max_y) - scissor.y;
	}
}
