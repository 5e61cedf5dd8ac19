/*
 * Draws one Sprite with the actor's position, origin, scale, rotation and colour, copying them
 * onto the sprite every frame in draw. Only the one-argument constructor takes the size from the
 * sprite; setSprite swaps the image but keeps width and height. hit returns null, so the actor
 * never receives touches.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * SpriteActor 用单个Sprite来处理，对象的Sprite在创建的时候传入或在别的方法中设置。类属性
 * x、y 会在setPosition 方法中设置。
 */
public class SpriteActor extends Actor {
	protected Sprite sprite;

	public SpriteActor() {
	}

	public SpriteActor(Sprite sprite) {
		this.sprite = sprite;
		if (sprite != null) {
			width = sprite.getWidth();
			height = sprite.getHeight();
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		// The sprite is moved at once as well, so it is placed correctly even before the next
		// draw.
		this.x = x;
		this.y = y;
		if (sprite != null)
			sprite.setPosition(x, y);
	}
	
	public Sprite getSprite() {
		return this.sprite;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parentAlpha) {
		if (sprite != null) {
			sprite.setPosition(x, y);
			sprite.setOrigin(originX, originY);
			sprite.setScale(scaleX, scaleY);
			sprite.setRotation(rotation);
			// Every channel, alpha included, is multiplied by parentAlpha, so a fading parent
			// darkens the sprite as well as making it transparent.
			sprite.setColor(color.r * parentAlpha, color.g * parentAlpha,
					color.b * parentAlpha, color.a * parentAlpha);
			sprite.draw(sprite_batch);
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}

}
