// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** A texture region with its own position, size, origin (default: the centre), scale, rotation and colour. */
public class Sprite extends TextureRegion {
	private float x, y, width, height;
	private float originX, originY;
	private float rotation;
	private float scaleX = 1, scaleY = 1;
	private final Color color = new Color(1, 1, 1, 1);

	public Sprite() {
	}

	public Sprite(Texture texture) {
		this(new TextureRegion(texture));
	}

	public Sprite(TextureRegion region) {
		setRegion(region);
		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(width / 2, height / 2);
	}

	public Sprite(Sprite sprite) {
		set(sprite);
	}

	public void set(Sprite sprite) {
		setRegion(sprite);
		x = sprite.x;
		y = sprite.y;
		width = sprite.width;
		height = sprite.height;
		originX = sprite.originX;
		originY = sprite.originY;
		rotation = sprite.rotation;
		scaleX = sprite.scaleX;
		scaleY = sprite.scaleY;
		color.set(sprite.color);
	}

	public void setBounds(float x, float y, float width, float height) {
		setPosition(x, y);
		setSize(width, height);
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public void setOrigin(float origin_x, float origin_y) {
		originX = origin_x;
		originY = origin_y;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void rotate(float degrees) {
		rotation += degrees;
	}

	public void setScale(float scale_xy) {
		scaleX = scaleY = scale_xy;
	}

	public void setScale(float scale_x, float scale_y) {
		scaleX = scale_x;
		scaleY = scale_y;
	}

	public void setColor(Color tint) {
		color.set(tint);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	/** The sprite's own colour object (live). */
	public Color getColor() {
		// Changes to the returned object show at the next draw here; in libGDX the sprite draws
		// from its vertex colour, so setColor must be called for a change to take effect.
		return color;
	}

	/** Draws with the sprite's colour (not the batch's). */
	public void draw(SpriteBatch batch) {
		batch.drawImage(texture, regionX, regionY, regionWidth, regionHeight, flipX, flipY, x, y, originX, originY,
				width, height, scaleX, scaleY, rotation, color);
	}

	/** Draws with the sprite's alpha times alpha_modulation. */
	public void draw(SpriteBatch batch, float alpha_modulation) {
		Color tint = new Color(color);
		tint.a *= alpha_modulation;
		batch.drawImage(texture, regionX, regionY, regionWidth, regionHeight, flipX, flipY, x, y, originX, originY,
				width, height, scaleX, scaleY, rotation, tint);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	public float getRotation() {
		return rotation;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}
}
