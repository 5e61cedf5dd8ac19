/*
 * A button drawn from up to three sprites: normal, pressed and disabled. XClickListener, attached
 * by both constructors, sets is_touching on press, clears it on release and passes each completed
 * click through clicked to the stored ButtonActor.ButtonClickListener. draw picks a sprite first
 * by the touchable state and then by is_touching or is_downing_keep. When the pressed or disabled
 * image is missing, it falls back to the normal sprite in the touch tint. Width and height follow
 * the normal sprite's scaled size each time initWidthAndHeight runs.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * SpriteButtonActor (有按下状态的Button) 不能含有drawable 和layout 的属性，只能用sprite 几种不同的状态来表现Button
 */
public class SpriteButtonActor extends Actor {
	public int unique_id;
	
	/**
	 * These raise the lower-left limit in hit, which trims the touch area from the left and bottom
	 * only.
	 */
	private float touch_offset_x = 0;
	private float touch_offset_y = 0;
	protected Sprite normal_sprite;
	protected Sprite down_sprite;
	protected Sprite disable_sprite;
	/**
	 * Tint for the pressed look, also used for a disabled button that has no disable sprite; the
	 * defaults of 1 leave colours unchanged.
	 */
	protected float touch_r = 1;
	protected float touch_g = 1;
	protected float touch_b = 1;
	/**
	 * When set, this forces the pressed look whether or not a touch is in progress.
	 */
	public boolean is_downing_keep = false;
	public boolean is_touching = false;
	public float touch_scale = 1f;// 按下来的颜色值为touch_r/touch_g/touch_b,缩放touch_scale xy;
	/**
	 * When set, the pressed image is drawn inset by 1/50 of the size on each side, at 96% of the
	 * width and height.
	 */
	public boolean shrink = false;
	private XClickListener click_listener;
	private ButtonActor.ButtonClickListener button_click_listener;

	public void setButtonClickListener(ButtonActor.ButtonClickListener listener) {
		button_click_listener = listener;
	}

	public void clicked(float x, float y) {
		if (button_click_listener != null)
			button_click_listener.click(this, x, y);
	}

	public SpriteButtonActor(Sprite normal) {
		normal_sprite = normal;
		down_sprite = null;
		disable_sprite = null;
		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);
		initWidthAndHeight();
	}

	public SpriteButtonActor(Sprite normal, Sprite touch, Sprite disable) {
		normal_sprite = normal;
		down_sprite = touch;
		disable_sprite = disable;
		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);
		initWidthAndHeight();
	}
	
	public void setTouchOffset(float touchOffsetX,float touchOffsetY) {
		touch_offset_x = touchOffsetX;
		touch_offset_y = touchOffsetY;
	}

	public void initWidthAndHeight() {
		if (normal_sprite != null) {
			// A 100x40 sprite scaled by 0.5 gives a 50x20 button.
			width = normal_sprite.getWidth() * normal_sprite.getScaleX();
			height = normal_sprite.getHeight() * normal_sprite.getScaleY();
		}
	}

	public void setButtonRegion(Sprite normal, Sprite touch, Sprite disable) {
		normal_sprite = normal;
		down_sprite = touch;
		disable_sprite = disable;
		initWidthAndHeight();
	}

	public void setNormalSprite(Sprite sprite) {
		normal_sprite = sprite;
		// A null sprite keeps the previous width and height.
		if (normal_sprite != null)
			initWidthAndHeight();
	}
	
	public Sprite getNormalSprite() {return this.normal_sprite;}

	public void setDownSprite(Sprite sprite) {
		down_sprite = sprite;
	}
	
	public Sprite getDownSprite() { return this.down_sprite;}

	public void setDisableSprite(Sprite sprite) {
		disable_sprite = sprite;
	}

	public void setTouchColor(float r, float g, float b) {
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}

	@Override
	public void draw(SpriteBatch batch, float pa) {
		// A disabled button draws its disable sprite in the actor colour, or otherwise the normal
		// sprite in the touch tint. It then returns, so the pressed flags are ignored.
		if (touchable == Touchable.disabled) {// not touchable
			if (disable_sprite != null) {
				disable_sprite.setColor(color.r * pa, color.g * pa, color.b * pa, color.a * pa);
				disable_sprite.setPosition(x, y);
				disable_sprite.draw(batch);
			} else if (normal_sprite != null) {
				normal_sprite.setColor(touch_r * pa, touch_g * pa, touch_b * pa, color.a * pa);
				normal_sprite.setPosition(x, y);
				normal_sprite.draw(batch);
			}
			return;
		}

		if (is_touching || is_downing_keep) {
			if (down_sprite != null) {
				if (shrink) {
					down_sprite.setColor(touch_r * pa, touch_g * pa, touch_b * pa, color.a * pa);
					// For width 100 and height 50, the sprite is drawn at x + 2, y + 1 with size
					// 96x48. The down sprite keeps this size afterwards.
					down_sprite.setBounds(x + width / 50, y + height / 50, width * 24 / 25f, height * 24 / 25f);
					down_sprite.draw(batch);
				} else {
					down_sprite.setColor(touch_r * pa, touch_g * pa, touch_b * pa, color.a * pa);
					// Scale and rotation are set only when they differ from their defaults;
					// otherwise the down sprite keeps whatever values it already had.
					if (touch_scale != 1f)
						down_sprite.setScale(touch_scale);
					if (rotation != 0)
						down_sprite.setRotation(rotation);
					down_sprite.setPosition(x, y);
					down_sprite.draw(batch);
				}
			} else if (normal_sprite != null) {// 没按下要使用的图，用正常的来替代
				if (shrink) {
					// The size is saved and set back after drawing, so the inset does not carry
					// over into the unpressed look.
					float w = normal_sprite.getWidth(), h = normal_sprite.getHeight();
					normal_sprite.setColor(touch_r * pa, touch_g * pa, touch_b * pa, color.a * pa);
					normal_sprite.setBounds(x + width / 50, y + height / 50, width * 24 / 25f, height * 24/ 25f);
					normal_sprite.draw(batch);
					normal_sprite.setSize(w, h);
				} else {
					// The scale is saved and restored after drawing in the same way; the rotation
					// is left as set.
					float sx = normal_sprite.getScaleX(), sy = normal_sprite.getScaleY();
					normal_sprite.setColor(touch_r * pa, touch_g * pa, touch_b * pa, color.a * pa);
					if (touch_scale != 1f)
						normal_sprite.setScale(touch_scale);
					if (rotation != 0)
						normal_sprite.setRotation(rotation);
					normal_sprite.setPosition(x, y);
					normal_sprite.draw(batch);
					normal_sprite.setScale(sx, sy);
				}
			}
		} else {
			if (normal_sprite != null) {
				normal_sprite.setColor(color.r * pa, color.g * pa, color.b * pa, color.a * pa);
				// At the default actor scale and rotation, the sprite keeps its own scale and
				// rotation.
				if (scaleX != 1 || scaleY != 1)
					normal_sprite.setScale(scaleX, scaleY);
				if (rotation != 0)
					normal_sprite.setRotation(rotation);
				normal_sprite.setPosition(x, y);
				normal_sprite.draw(batch);
			}
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Both coordinates must be strictly above the offsets and strictly below width and height.
		// With an x offset of 10, x = 10 misses and x = 11 hits.
		return touchable && this.touchable != Touchable.disabled
				&& (x > touch_offset_x && y > touch_offset_y && x < width) && (y < height) ? this
				: null;
	}

	private static class XClickListener extends ClickListener {
		private SpriteButtonActor target;

		public void setTarget(SpriteButtonActor target) {
			this.target = target;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			super.touchDown(event, x, y, pointer, button);
			if (target != null)
				target.is_touching = true;
			// Claiming the touch makes sure touchUp arrives later to clear is_touching.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			super.touchUp(event, x, y, pointer, button);
			if (target != null)
				target.is_touching = false;
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (target != null)
				target.clicked(x, y);
		}
	}

}
