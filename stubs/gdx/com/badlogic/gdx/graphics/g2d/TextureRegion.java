// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

/** A rectangle of a texture in pixels (x, y from the image's top left), possibly flipped. */
public class TextureRegion {
	Texture texture;
	int regionX, regionY, regionWidth, regionHeight;
	boolean flipX, flipY;

	public TextureRegion() {
	}

	public TextureRegion(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/** The top-left width x height pixels. */
	public TextureRegion(Texture texture, int width, int height) {
		this(texture, 0, 0, width, height);
	}

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this.texture = texture;
		setRegion(x, y, width, height);
	}

	public TextureRegion(TextureRegion region) {
		setRegion(region);
	}

	/** Part of another region, x and y relative to its corner. */
	public TextureRegion(TextureRegion region, int x, int y, int width, int height) {
		this.texture = region.texture;
		setRegion(region.regionX + x, region.regionY + y, width, height);
	}

	public void setRegion(Texture texture) {
		this.texture = texture;
		setRegion(0, 0, texture.getWidth(), texture.getHeight());
	}

	public void setRegion(int x, int y, int width, int height) {
		regionX = x;
		regionY = y;
		// Sizes are kept as given and the flip flags are left alone; in libGDX this call
		// recomputes the texture coordinates, so a negative width or height flips the region and
		// reads back positive, and positive sizes clear any earlier flip.
		regionWidth = width;
		regionHeight = height;
	}

	public void setRegion(TextureRegion region) {
		texture = region.texture;
		setRegion(region.regionX, region.regionY, region.regionWidth, region.regionHeight);
		flipX = region.flipX;
		flipY = region.flipY;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public int getRegionX() {
		return regionX;
	}

	public int getRegionY() {
		return regionY;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}

	public void flip(boolean x, boolean y) {
		if (x) flipX = !flipX;
		if (y) flipY = !flipY;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}
}
